package com.evnelix.view.pager;

/** 给 TabPageIndicator 提供标签：数目和每个标签的标题，都取自页面适配器 */
public class TabIndicatorAdapter {

    private final LazyFragmentPagerAdapter adapter;

    public TabIndicatorAdapter(LazyFragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getCount() {
        return adapter.getCount();
    }

    public CharSequence getTitle(int position) {
        return adapter.getPageTitle(position);
    }
}
