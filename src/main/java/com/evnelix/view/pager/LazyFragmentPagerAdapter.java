package com.evnelix.view.pager;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按数据列表生成页面的Fragment适配器。每个数据项一页，页面由子类的 getItem(int,Object) 创建，
 * 标题由 getPageTitle(Object) 给出。当前选中的页面收到 setUserVisible(true)，其他页面收到 false。
 */
public abstract class LazyFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final List<Object> pageParams = new ArrayList<Object>();
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private int selectedPosition = -1;

    public LazyFragmentPagerAdapter(FragmentActivity activity) {
        this(activity, activity.getSupportFragmentManager());
    }

    public LazyFragmentPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setPageParams(List params) {
        pageParams.clear();
        fragments.clear();
        if (params != null) {
            pageParams.addAll(params);
        }
        notifyDataSetChanged();
    }

    public Object getPageParam(int position) {
        return pageParams.get(position);
    }

    @Override
    public int getCount() {
        return pageParams.size();
    }

    /** 返回该位置已经建好的页面，没有时新建 */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = getItem(position, pageParams.get(position));
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 嵌套在页面里的ViewPager和外层的id相同时（页面都在宿主的FragmentManager里），
        // 换一个唯一的id，页面才会放进这个ViewPager
        if (activity.findViewById(container.getId()) != container) {
            container.setId(View.generateViewId());
        }
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        if (fragment instanceof LazyFragment && selectedPosition >= 0) {
            ((LazyFragment) fragment).setUserVisible(position == selectedPosition);
        }
        return fragment;
    }

    /** 数据重设后，旧数据的页面已不在 fragments 里，ViewPager 要销毁它们并按新数据新建 */
    @Override
    public int getItemPosition(Object object) {
        return fragments.indexOfValue((Fragment) object) >= 0 ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments.get(position) != object) {
            // 旧数据的页面从FragmentManager里移除，同一位置才不会取回它
            fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            return;
        }
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != selectedPosition) {
            setSelectedPosition(position);
        }
    }

    /** 切换当前页：新页面可见，其余页面不可见 */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment instanceof LazyFragment) {
                ((LazyFragment) fragment).setUserVisible(fragments.keyAt(i) == position);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageTitle(pageParams.get(position));
    }

    public abstract Fragment getItem(int position, Object pageParam);

    public abstract CharSequence getPageTitle(Object pageParam);
}
