package com.evnelix.view.pager;

/** 同 TabIndicatorAdapter（RankingPagerFragment 用这个名字） */
public class AdapterPageListener extends TabIndicatorAdapter {

    public AdapterPageListener(LazyFragmentPagerAdapter adapter) {
        super(adapter);
    }
}
