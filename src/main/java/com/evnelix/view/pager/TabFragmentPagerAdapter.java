package com.evnelix.view.pager;

import java.util.List;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/** LazyFragmentPagerAdapter，页面放在给定的FragmentManager里，数据用 setItems 设置 */
public abstract class TabFragmentPagerAdapter extends LazyFragmentPagerAdapter {

    public TabFragmentPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
        super(activity, fragmentManager);
    }

    @SuppressWarnings("rawtypes")
    public void setItems(List items) {
        setPageParams(items);
    }
}
