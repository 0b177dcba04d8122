package com.evnelix.chat.view.viewflow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.chat.entity.ResItem;
import com.evnelix.chat.view.FaceListView;
import com.evnelix.chat.view.MediaMenuListView;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.control.task.ValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页滑块：把表情（faceItems）或功能菜单（mediaItems）按每页 numPerScreen 个分成多页网格，
 * 点击项通过 eventCallback.onResult(类型码, 项) 交出
 */
public class MyViewFlows extends ViewPager {

	/** 页面切换回调 */
	public interface ViewFlowCallback {
	}

	public ValueCallback eventCallback = null;
	public MyViewFlowsType flowsType = MyViewFlowsType.NONE;
	public List<GifItem> faceItems = null;
	public List<ResItem> mediaItems = null;

	private int numPerScreen = 18;
	private CircleFlowsIndicator indicator = null;
	private final List<View> pages = new ArrayList<View>();

	/**
	 * The adapter serves the prebuilt pages list. POSITION_NONE makes notifyDataSetChanged
	 * recreate every page after bindFlows replaces the list.
	 */
	private final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built once in bindFlows. destroyItem only detaches it, so it stays
			// in pages and is added again here.
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	/**
	 * @param mode 显示模式（FaceListControl 传 1）
	 */
	public MyViewFlows(Context context, int mode) {
		super(context);
		setAdapter(pagerAdapter);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (indicator != null) {
					indicator.setCurrent(position);
				}
			}
		});
	}

	public void setIndicator(CircleFlowsIndicator indicator) {
		this.indicator = indicator;
		indicator.setFlowsCount(pages.size());
		indicator.setCurrent(getCurrentItem());
	}

	public void setNumPerScreen(int numPerScreen) {
		// At least one item per page, so the paging loop in bindFlows always advances. The new
		// value takes effect on the next bindFlows.
		this.numPerScreen = Math.max(1, numPerScreen);
	}

	/**
	 * 按类型重建所有页面
	 */
	public void bindFlows(MyViewFlowsType type) {
		flowsType = type;
		pages.clear();
		// eventCallback is read at click time, so setting it after binding still works, and a null
		// callback drops the click.
		ValueCallback clickCallback = new ValueCallback() {
			@Override
			public void onResult(int status, Object data) {
				if (eventCallback != null) {
					eventCallback.onResult(status, data);
				}
			}
		};
		// Menu types page mediaItems and all other types page faceItems. A null list gives no
		// pages.
		List<?> items = isMenuType(type) ? mediaItems : faceItems;
		int total = items != null ? items.size() : 0;
		// Example: 40 faces at 18 per page give pages of 18, 18 and 4 items.
		for (int start = 0; start < total; start += numPerScreen) {
			int end = Math.min(total, start + numPerScreen);
			ViewFlowPanel panel = new ViewFlowPanel(getContext());
			panel.setItemClickCallback(clickCallback);
			panel.setViewFlowsType(type);
			View grid = panel.getOrCreateView();
			if (grid instanceof FaceListView) {
				((FaceListView) grid).setData(new ArrayList<GifItem>(faceItems.subList(start, end)), type);
			} else if (grid instanceof MediaMenuListView) {
				((MediaMenuListView) grid).setData(new ArrayList<ResItem>(mediaItems.subList(start, end)));
			} else {
				// A panel that yields neither grid type adds no page.
				continue;
			}
			pages.add(grid);
		}
		pagerAdapter.notifyDataSetChanged();
		// The indicator is updated after the adapter so its dot count matches the new pages.
		if (indicator != null) {
			indicator.setFlowsCount(pages.size());
			indicator.setCurrent(getCurrentItem());
		}
	}

	private static boolean isMenuType(MyViewFlowsType type) {
		switch (type) {
			case ChatMenu_Full:
			case ChatMenu_Base:
			case ChatMenu_CutGift:
			case ChatMenu_CutVideo_Voice:
			case ChatMenu_CutVideoOnly:
				return true;
			default:
				return false;
		}
	}
}
