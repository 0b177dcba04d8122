package com.evnelix.view.pager;

import java.util.List;

import android.support.v4.app.FragmentActivity;

/** LazyFragmentPagerAdapter，数据用 setData 设置 */
public abstract class TabFragmentAdapter extends LazyFragmentPagerAdapter {

    public TabFragmentAdapter(FragmentActivity activity) {
        super(activity);
    }

    @SuppressWarnings("rawtypes")
    public void setData(List data) {
        setPageParams(data);
    }
}
