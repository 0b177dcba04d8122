/*
 * Pages through a fixed list of prepared views, one view per page. instantiateItem attaches the
 * view for a position to the pager and returns that same view as the page key. isViewFromObject
 * matches pages by identity, and destroyItem detaches the view again. The constructor also builds
 * image display options with a shared placeholder.
 */
package com.evnelix.anchors.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evnelix.R;
import com.evnelix.ad.entity.BannerInfo;

import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Context context;
	private DisplayImageOptions displayOptions = null;
	private List<BannerInfo> banners = null;

	public BannerPagerAdapter(Context context, List<View> views,
			List<BannerInfo> bDatas) {
		super();
		this.context = context;
		this.views = views;
		this.banners = bDatas;
		// Loading, empty-URI and failed images all show the same square placeholder; RGB_565 uses
		// half the per-pixel memory of ARGB_8888, and images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ms_common_def_square_rightangle)
				.showImageOnLoading(R.drawable.ms_common_def_square_rightangle)
				.showImageOnFail(R.drawable.ms_common_def_square_rightangle)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));
		views.size();
		// Returning the view makes it the key that destroyItem later receives.
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets it be added again when the page is revisited; adding a view that
		// is still attached would throw.
		container.removeView((View) object);
	}

}
