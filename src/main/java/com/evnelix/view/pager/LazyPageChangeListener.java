package com.evnelix.view.pager;

import android.support.v4.view.ViewPager;

/** 翻页时把选中的页面告诉适配器，让它切换各页面的可见状态 */
public class LazyPageChangeListener implements ViewPager.OnPageChangeListener {

    private final LazyFragmentPagerAdapter adapter;

    public LazyPageChangeListener(LazyFragmentPagerAdapter adapter) {
        this(adapter, 0);
    }

    public LazyPageChangeListener(LazyFragmentPagerAdapter adapter, int startIndex) {
        this.adapter = adapter;
        adapter.setSelectedPosition(startIndex);
    }

    @Override
    public void onPageSelected(int position) {
        adapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
