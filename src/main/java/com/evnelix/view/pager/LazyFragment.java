package com.evnelix.view.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evnelix.view.BaseFragment;

/**
 * 懒加载的Fragment：页面真正显示给用户时才通知子类 onVisibilityChanged。
 * firstCreated 为 true 的页面（ViewPager 的首页）一创建就算可见，其他页面要等 setUserVisible(true)。
 */
public abstract class LazyFragment extends BaseFragment {

    private static final String ARG_FIRST_CREATED = "lazy_first_created";

    /** 当前是否对用户可见 */
    private boolean userVisible;
    /** 是否已经有过一次可见通知 */
    private boolean visibleOnce;

    public static Fragment newInstance(Context context, Class<? extends Fragment> cls, Bundle args, boolean firstCreated) {
        Bundle arguments = args == null ? new Bundle() : args;
        arguments.putBoolean(ARG_FIRST_CREATED, firstCreated);
        return Fragment.instantiate(context, cls.getName(), arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_FIRST_CREATED, false)) {
            userVisible = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        if (userVisible) {
            onVisibilityChanged(false, false);
        }
        super.onPause();
    }

    /** 由ViewPager的适配器或父页面调用，告诉本页面是否是当前显示的页面 */
    public void setUserVisible(boolean visible) {
        if (userVisible == visible) {
            return;
        }
        userVisible = visible;
        if (isResumed()) {
            dispatchVisibility(visible);
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    private void dispatchVisibility(boolean visible) {
        boolean first = visible && !visibleOnce;
        if (visible) {
            visibleOnce = true;
        }
        onVisibilityChanged(first, visible);
    }

    /**
     * @param firstResumed 第一次对用户可见
     * @param visible 是否可见
     */
    public void onVisibilityChanged(boolean firstResumed, boolean visible) {
    }

    /** support-v4 r7 没有子Fragment管理器，嵌套的页面放在宿主Activity的管理器里 */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }
}
