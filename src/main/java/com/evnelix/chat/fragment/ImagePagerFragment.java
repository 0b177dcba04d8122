/*
 * Shows a swipeable full-screen gallery of images loaded from URLs. Callers set the URL list and
 * the start index before the view is created. onCreate builds the shared loading options, and
 * onCreateView gives the list to a pager adapter and jumps to the index. Each page downloads its
 * image through Universal Image Loader, shows a spinner while loading and a toast on failure.
 * Tapping an image finishes the host activity.
 */
package com.evnelix.chat.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.view.ScaleImageView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.view.BaseFragment;

import java.util.ArrayList;

public class ImagePagerFragment extends BaseFragment {
	
	/**
	 * The caller's list is kept by reference and read by getCount; an empty list gives a pager
	 * with no pages.
	 */
	private ArrayList<String> imageUrls               = new ArrayList<String>();

	private int               currentIndex         = 0;
	
	private DisplayImageOptions displayOptions;
	
	public final void setImageUrls(ArrayList<String> imageUrlList) {
		// A null list is ignored, so the previous list (empty by default) stays in use.
		if (imageUrlList != null)
			imageUrls = imageUrlList;
	}
	
	/**
	 * Only read in onCreateView, so it must be set before the view is created; ViewPager clamps an
	 * out-of-range index into the page range.
	 */
	public final void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
	private final class PagerImageAdapter extends PagerAdapter {
		
		private LayoutInflater inflater;
		
		PagerImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public final int getCount() {
			return imageUrls.size();
		}
		
		@Override
		public final Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching because the page is added to the container explicitly at
			// index 0 further down.
			View imageLayout = inflater.inflate(R.layout.chat_item_pager_image, view, false);
			assert imageLayout != null;
			ScaleImageView siv_image = (ScaleImageView)imageLayout.findViewById(R.id.siv_image);
			siv_image.setOnImageClickListener(new ScaleImageView.OnImageClickListener() {
				@Override
				public final boolean onImageClick() {
					getActivity().finish();
					return true;
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			// displayOptions must already exist here; onCreate builds it before onCreateView
			// creates this adapter.
			ImageLoader.getInstance().displayImage(imageUrls.get(position), siv_image, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public final void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "图片不能解码";
							break;
						case NETWORK_DENIED:
							message = "下载失败";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					// The toast uses the application-wide instance rather than the activity as its
					// context.
					Toast.makeText(ApplicationBase.instance, message, Toast.LENGTH_SHORT).show();
					
					spinner.setVisibility(View.GONE);
				}
				
				@Override
				public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			
			// The returned layout is itself the page key: isViewFromObject compares against it and
			// destroyItem removes it.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		
		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public final void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		/**
		 * Returning null means the adapter saves no state across recreation, and restoreState is
		 * empty to match.
		 */
		@Override
		public final Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// transparency, and EXIF orientation is applied when decoding.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View rootView = inflater.inflate(R.layout.chat_fragment_image_pager, container, false);
		 ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		 pager.setAdapter(new PagerImageAdapter());
		 // Applied right after the adapter is set, so the pager's first layout shows the chosen
		 // page.
		 pager.setCurrentItem(currentIndex);
		 return rootView;
	}
}
