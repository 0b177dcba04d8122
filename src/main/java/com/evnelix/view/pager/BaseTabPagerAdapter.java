package com.evnelix.view.pager;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** LazyFragmentPagerAdapter，数据用 setItems 设置，页面由 createFragment、标题由 getTabTitle 给出 */
public abstract class BaseTabPagerAdapter extends LazyFragmentPagerAdapter {

    public BaseTabPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @SuppressWarnings("rawtypes")
    public void setItems(List items) {
        setPageParams(items);
    }

    @Override
    public final Fragment getItem(int position, Object item) {
        return createFragment(position, item);
    }

    @Override
    public final CharSequence getPageTitle(Object item) {
        return getTabTitle(item);
    }

    public abstract CharSequence getTabTitle(Object item);

    public abstract Fragment createFragment(int position, Object item);
}
