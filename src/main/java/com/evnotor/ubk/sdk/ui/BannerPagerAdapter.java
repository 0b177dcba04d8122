/*
 * Pager adapter that shows one page per entry in the AdPagerView's ad list and keeps built pages
 * in the pager's pageViews by position. instantiateItem has the pager inflate a fresh page, stores
 * and adds it, fills its logo, content and button state, and then wires the action button (id 8)
 * to a BannerActionListener.
 */
package com.evnotor.ubk.sdk.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * @hide
 */
class BannerPagerAdapter extends PagerAdapter {

    final AdPagerView pager;

    public BannerPagerAdapter(final AdPagerView sender) {
        pager = sender;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pager.pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pager.adList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // inflatePageView replaces the pager's shared pageView, so each later call that reads
        // pageView here must finish before another page is built.
        pager.inflatePageView();

        pager.pageViews.append(position, pager.pageView);
        container.addView(pager.pageViews.get(position), 0);
  
        pager.logoView.setImageUrl(pager.adList.get(position).getLogo() , pager.imageLoader);

        pager.updatePage(position);
        
        pager.bindPageViews();       
        pager.refreshPage(position);
        pager.updateButtonState(position);

        pager.pageView.findViewById(8).setOnClickListener(
                new BannerActionListener(this));
        
        return pager.pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
