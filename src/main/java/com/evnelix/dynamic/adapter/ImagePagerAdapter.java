/*
 * Pages through album images in zoomable PhotoViews, each page showing a loading indicator until
 * its image arrives. The mode chosen at construction selects the loader: modes 2 and 3 use
 * Universal Image Loader with a configuration applied in the constructor, and the other modes use
 * xUtils. sourceType picks which field of DragUserAlbumInfo supplies each page's path. Taps on a
 * page go to the ResultListener, and getItemPosition makes the pager rebuild every page whenever
 * the data set changes.
 */
package com.evnelix.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.more.view.photo.PhotoView;
import com.evnelix.more.view.photo.PhotoViewAttacher;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public final class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Held by reference rather than copied, so getCount and instantiateItem read the caller's
	 * current list.
	 */
	private ArrayList<DragUserAlbumInfo> images = null;
	private LayoutInflater inflater;
	private ImageOptions imageOptions = null;
	private int sourceType = 0; // 0: local file, 1: thumbnail url, 2: full image url

	private int mode = 0;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private ResultListener listener;
	private DisplayImageOptions displayOptions;

	/**
	 * Uses sourceType 0, so pages load from local files.
	 */
	public ImagePagerAdapter(Activity context, ArrayList<DragUserAlbumInfo> images, int mode,ResultListener listener) {
		this(context, images, 0, mode, listener);
	}

	public ImagePagerAdapter(Context context, ArrayList<DragUserAlbumInfo> images, int sourceType, int mode, ResultListener listener) {
		this.images = images;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		if( mode == 2 || mode ==3){
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			displayOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(100)).build();
			
			// Three loader threads run two steps below normal priority, cached images are limited
			// to 336x336 in memory and on disk, and a frequency-limited memory cache of 6 MB is
			// used.
			com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.threadPoolSize(3)
					.memoryCacheExtraOptions(336, 336)
					.diskCacheExtraOptions(336, 336, null)
					.memoryCache(new UsingFreqLimitedMemoryCache(6 * 1024 * 1024))
					.memoryCacheSize(16 * 1024 * 1024).build();
			imageLoader.init(config);
		}else{
			// xUtils options are built only for modes other than 2 and 3: mode 1 uses FIT_CENTER,
			// the rest use CENTER_INSIDE, and the memory cache is on.
			ImageOptions.Builder builder = new ImageOptions.Builder();
			if( mode == 1){
				builder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
			}else{
				builder.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			imageOptions = builder.setUseMemCache(true).build();
		}
		this.mode = mode;
		this.sourceType = sourceType;
		this.listener = listener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added and returned as the page key.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		DragUserAlbumInfo dragUserAlbumInfo = images.get(position);
		View imageLayout = inflater.inflate(R.layout.layout_dynamic_pic_look, view, false);
		final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ImageView loading = (ImageView) imageLayout.findViewById(R.id.loading);
		String path = "";
		if(sourceType == 2){
			path = dragUserAlbumInfo.m_imageNetWorkUrl;
		}else if(sourceType == 1){
			path = dragUserAlbumInfo.m_icoNetWorkUrl;
		}else{
			path =  "file:///" + dragUserAlbumInfo.m_saveName;
		}
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap() {
				if(listener != null){
					// Reports code 4 when mode is 0 and code 3 otherwise, with the page position
					// as the payload.
					listener.onResult(mode == 0? 4: 3, position);
				}
			}
		});
		// Modes 0 and 3 fit the whole image; every other mode crops it to fill the view.
		if(mode == 0 ||  mode == 3){
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else{
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// A blank path starts no load, so the page stays empty and the indicator keeps whatever
		// visibility the layout gives it.
		if(!ConstellationUtils.isBlank(path)){
			if( mode == 2 || mode ==3){
				// loadImage hands over a Bitmap instead of binding the view, so onLoadingComplete
				// sets the image on the PhotoView itself.
				imageLoader.loadImage(path,displayOptions, new ImageLoadingListener() {
							public void onLoadingStarted(String arg0, View arg1) {
								loading.setVisibility(View.VISIBLE);
							};

							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
							};

							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
								try {
									// A null or recycled bitmap is skipped, and the page is left
									// without an image.
									if (arg2 != null) {
										if (!arg2.isRecycled()) {
											if(mode == 2 ){
												Bitmap Bitmap = toSquareBitmap(arg2);// 将加载的图片调用转成正方形的方法
												if(Bitmap != null){
													photoView.setImageBitmap(Bitmap);
												}
											}else{
												photoView.setImageBitmap(arg2);
											}
										}
									}
								} catch (Exception e) {
									// Any failure while cropping or setting the image is only
									// logged; the page stays blank.
									AppLogs.logError("===LoadingComplete===e==" + e.getMessage());
								}
							};

							public void onLoadingCancelled(String arg0, View arg1) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
							}
						});
			}else{
				// xUtils binds the image to the view directly; the callback only shows and hides
				// the loading indicator.
				x.image().bind(photoView, path, imageOptions,new LoadingCallback(loading));
			}
		}
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	/**
	 * Crops a square as wide as the shorter side. Landscape 400x300 starts at x = 200 - 150 = 50
	 * and gives 300x300 from the middle, while portrait 300x400 keeps the top 300x300. A null
	 * input returns null.
	 */
	public Bitmap toSquareBitmap(Bitmap arg2) {
		Bitmap dstBmp = null;// x,y,width,height
		if (arg2 != null) {
		int bmpWidth = arg2.getWidth();
		int bmpHeight = arg2.getHeight();
		if(bmpWidth >= bmpHeight){
			dstBmp = Bitmap.createBitmap(arg2,bmpWidth/2-bmpHeight/2,0,bmpHeight,bmpHeight);
		}else{
			dstBmp = Bitmap.createBitmap(arg2,0,0,bmpWidth,bmpWidth);
		}
		}
		return dstBmp;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own inflated layout, which instantiateItem returns.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
		// changes to the list always show.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * Shows the indicator while a load is waiting, starting or in progress, and hides it and stops
	 * its animation on success, error, cancellation or finish.
	 */
	public final class LoadingCallback implements Callback.ProgressCallback<Drawable>{
		
		private ImageView loadingIndicator;

		public LoadingCallback(ImageView holder){
			loadingIndicator = holder;
		}
		@Override
		public void onWaiting() {
			loadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStarted() {
			loadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			loadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(Drawable result) {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.clearAnimation();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.clearAnimation();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.clearAnimation();
		}

		@Override
		public void onFinished() {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.clearAnimation();
		}
		
	}

}
