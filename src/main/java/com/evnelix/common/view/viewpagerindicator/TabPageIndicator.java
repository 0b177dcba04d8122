package com.evnelix.common.view.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evnelix.common.view.SimpleTabPageIndicator;
import com.evnelix.view.pager.TabIndicatorAdapter;

/**
 * 与 ViewPager 联动的标签栏：每页一个标签，点击标签切换页面，翻页时选中对应标签。
 * 标签数目和标题取自 TabIndicatorAdapter，未设置时取自 ViewPager 的适配器（getPageTitle）。
 */
public class TabPageIndicator extends SimpleTabPageIndicator implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TabIndicatorAdapter tabAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		// Same pager again: the tabs are not rebuilt.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Detach from the old pager so its page changes stop moving these tabs.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setTabAdapter(TabIndicatorAdapter adapter) {
		tabAdapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * 翻页事件先由本标签栏处理，再转给 listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * 按当前的页数和标题重建标签
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (viewPager == null) {
			return;
		}
		PagerAdapter pagerAdapter = viewPager.getAdapter();
		int count;
		// The tab adapter wins over the pager adapter for both count and titles.
		if (tabAdapter != null) {
			count = tabAdapter.getCount();
		} else {
			count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
		}
		for (int i = 0; i < count; i++) {
			// pagerAdapter can only be null here when count is 0, so getPageTitle is never reached
			// on null.
			addTab(i, tabAdapter != null ? tabAdapter.getTitle(i) : pagerAdapter.getPageTitle(i));
		}
		// super.selectItem, not the override, so rebuilding does not push the page back into the
		// pager.
		super.selectItem(viewPager.getCurrentItem());
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(item);
		// super.selectItem, because the pager was already moved on the line above.
		super.selectItem(item);
	}

	/**
	 * 点击标签时切到对应页面
	 */
	@Override
	public void selectItem(int index) {
		super.selectItem(index);
		// Skipped when the pager already shows this page.
		if (viewPager != null && viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// super.selectItem, so a page change is not sent back to the pager that reported it.
		super.selectItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
