/*
 * Builds a banner ad view from an ad image, a close button and, for request type 2, a strip below
 * the image. Callers set the ad bean, image loader and request, then call layoutViews, which sizes
 * the children against a 720x1280 reference screen and starts the main image download. The banner
 * image reports back through onResult: true loads the close and strip images, and either result
 * shows the layout and tells the SDK's ad listener. A failed download reports false to the
 * BannerListener through onError. Each child click reports a close to the ad listener, then goes
 * to the click listener.
 */
package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnotor.ubk.sdk.api.AdListener;
import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.base.net.ImageLoader2;
import com.evnotor.ubk.sdk.base.net.ubk.BooleanCallback;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;
import com.evnotor.ubk.sdk.config.ImageUrls;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.LogUtil;

public class AdBannerLayout extends RelativeLayout implements View.OnClickListener, BooleanCallback {

    private AdBean adInfo;
    private ImageLoader2  imageLoader;
    private BannerListener bannerListener;
    private View.OnClickListener clickListener;
    private AdRequest adRequest;
    /**
     * mBanner and closeButton are made in init; mBottom is made only by layoutViews for type 2
     * requests, so it stays null otherwise.
     */
    private CornerRadiusImageView mBanner=null,closeButton=null,mBottom=null;
    /**
     * Scales only the close button's drawing size, not its layout size.
     */
    private float heightScale=1f;
    private Context context=null;
    /**
     * Set through setLayoutParams(int, int); in layoutViews a value of 0 means wrap content, and
     * both are ignored for type 2 requests.
     */
    private int fixedWidth;
    private int fixedHeight;
    
	public AdBannerLayout(Context context) {
		super(context);
		init(context);
	}
	
	public AdBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
	}
	
	public AdBannerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context=context;
		mBanner=new CornerRadiusImageView(this.context);
		closeButton=new CornerRadiusImageView(this.context);
	}
	
	public void layoutViews () {
        // The casts require this layout to be built with an Activity context; adInfo must also be
        // set before this call, since its URL is read without a check.
        int w = ContextIdHelper.getScreenWidth((Activity)context);
        int h = ContextIdHelper.getScreenHeight((Activity)context);

        // Sizes scale from a 720x1280 reference: on a 1080x1920 screen both scales are 1.5, so the
        // type 2 banner becomes 960x1020 px and its strip 198 px high.
        float scaleWidth= (float)w/720;
        float scaleHeight= (float)h/1280;
        RelativeLayout.LayoutParams  mBannerParams = null;
        
        // -2 is the value of LayoutParams.WRAP_CONTENT.
        int width=-2;
        int height=-2;
        // Type 2 uses a banner of 640x680 reference units with a 132-unit strip beneath it.
        if (adRequest != null && adRequest.getType() == 2) {
           width=(int)(640f * scaleWidth);
           height=(int)(680f * scaleHeight);
			mBottom=new CornerRadiusImageView(context);
			// Ids 10 (banner), 11 (close) and 12 (strip) are what the BELOW and ALIGN rules point
			// at and what AdScreenActivity.onClick tests.
			mBottom.setId(12);
			mBottom.setLayoutParams(new LayoutParams((int)width, (int)(132f * scaleHeight)));
			mBottom.getLayoutParams().width=width;
			mBottom.getLayoutParams().height=(int)(132f * scaleHeight);
			((LayoutParams)mBottom.getLayoutParams()).addRule(BELOW,10);
			((LayoutParams)mBottom.getLayoutParams()).addRule(CENTER_HORIZONTAL, 10);
			mBottom.setMetric(width, (int)(132f * scaleHeight));
			
			mBottom.setRadiusBottomLeft(8f * scaleWidth);
			mBottom.setRadiusBottomRight(8f * scaleWidth);
		
			mBottom.setScaleType(ImageView.ScaleType.FIT_XY);
			
			mBottom.setOnClickListener(this);
			
			// The banner rounds its top corners and the strip its bottom ones, so the stacked pair
			// draws as one rounded shape.
			mBanner.setRadiusTopLeft(8f * scaleWidth);
			mBanner.setRadiusTopRight(8f * scaleWidth);
        }
		else {
			if (fixedWidth == 0)
				width = LayoutParams.WRAP_CONTENT;
			else
				width = fixedWidth;
			if (fixedHeight == 0)
				height = LayoutParams.WRAP_CONTENT;
			else
				height = fixedHeight;
		}
        
		mBannerParams = new RelativeLayout.LayoutParams(
                (int)width, (int)height); 
		
		 if (adRequest != null && adRequest.getType() == 2) {
			 // Centers banner plus strip (680 + 132 = 812 units) vertically: at 1920 px high with
			 // scale 1.5 the margin is (1920 - 1218) / 2 = 351 px.
			 mBannerParams.topMargin=(ContextIdHelper.getScreenHeight((Activity)context) - (int)(812 * scaleHeight)) / 2;
		}
		 
		 mBannerParams.addRule(CENTER_HORIZONTAL);
    	 
    	mBanner.setMetric(width, height);
        mBanner.setLayoutParams(mBannerParams);
        
        mBanner.setOnClickListener(this);
        mBanner.setId(10);
        
        mBanner.setScaleType(ImageView.ScaleType.FIT_XY);
       
        mBanner.setmImageDownFinish(this);
     
        // Starts the main download; its result arrives at onResult or onError through the hook
        // registered just before.
        mBanner.setImageUrl(adInfo.getUrl(), imageLoader);
    
        // The layout size is 36 divided by scaleWidth, in dp: with scaleWidth 1.5 that is
        // dpToPx(24), so the button gets smaller in dp on wider screens. Its drawing size below
        // uses heightScale instead.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(  
                ContextIdHelper.dpToPx(context,(int)(36/scaleWidth)), ContextIdHelper.dpToPx(context,(int)(36/scaleWidth)));
    	 
    	closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 10);
    	closeParams.addRule(ALIGN_TOP, 10);
    	closeButton.setLayoutParams(closeParams);
        closeButton.setMetric( ContextIdHelper.dpToPx(context,(int)(36f * heightScale)),  ContextIdHelper.dpToPx(context,(int)(36f * heightScale)));
        closeButton.setOnClickListener(this);
        closeButton.setId(11);
        
        // Clearing first lets layoutViews run again without duplicating children. The close button
        // is added last so it draws on top of the banner and strip.
        removeAllViews();
        addView(mBanner);
        if (adRequest != null && adRequest.getType() == 2) {
            addView(mBottom);
        }
        addView(closeButton);
	}

	@Override
	public void onError(NetworkException h) {
		LogUtil.error("AdBannerLayout", "AdBannerLayout --> load image fail");
		
		if (bannerListener != null) {
			bannerListener.onResult(false);
		}
	}

	
	/**
	 * Close and strip images are fetched only after the main image has loaded; the layout is shown
	 * whatever the result.
	 */
	@Override
	public void onResult(Boolean aBoolean) {
		if (aBoolean) {
			     if (adRequest != null && adRequest.getType() == 2) {
			   			 closeButton.setImageUrl(  ImageUrls.closeButtonHalf, imageLoader);		
						 closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
						 // A raw 8 px radius, unlike the corners in layoutViews, which are scaled
						 // by screen width.
						 closeButton.setRadiusTopRight(8f);
					     mBottom.setImageUrl(ImageUrls.halfBottomImage,imageLoader);
					 }
				 else {			 		  
					  closeButton.setImageUrl(ImageUrls.closeIcon, imageLoader);		
				 }		
				 
		}
		show();
	}

	/**
	 * Reports the request's ad type and banner position to the listener.
	 */
	public void show() {
    	this.setVisibility(VISIBLE);
    	AdListener listener = AdSdkContext.getInstance(context).getAdListener();
    	
        if (listener != null && adRequest != null) {
        	listener.onBannerShow(adRequest, adRequest.getType(), adRequest.getBannerType());
        }
        
        if (adRequest != null && adRequest.getType() == 2) {
				// Type 2 gets a black backdrop at alpha 160 of 255, dimming what lies behind the
				// banner.
				setBackgroundColor(Color.BLACK);
				getBackground().setAlpha(160);
		         	
		}
	}

	public void hide() {
    	this.setVisibility(GONE);
    }
	
    /**
     * Hides the layout, then drops all children; a later layoutViews call rebuilds them.
     */
    public void destroy() {
    	hide();
    	this.removeAllViews();
    }

	public float getHeightScale() {
		return heightScale;
	}

	public ImageLoader2 getImageLoader() {
		return imageLoader;
	}
	
	public CornerRadiusImageView getmBanner() {
		return mBanner;
	}
	
	public CornerRadiusImageView getmBottom() {
		return mBottom;
	}
	
	@Override
	public void onClick(View view) {
		// Each click on any child, the banner image included, is reported as onBannerClose before
		// being forwarded.
		AdListener listener = AdSdkContext.getInstance(context).getAdListener();
	
		if (listener != null && adRequest != null) {
			listener.onBannerClose(adRequest, adRequest.getType(), adRequest.getBannerType());
		}

		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}
    public void setAdInfoBean(final AdBean adInfo) {
    	this.adInfo = adInfo;
    }

	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}
	
	public void setHeightScale(float heightScale) {
		this.heightScale = heightScale;
	}
	
	public void setImageLoader(ImageLoader2 imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Only stores a size for layoutViews; it does not change this view's own LayoutParams.
	 */
	public void setLayoutParams(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
	}
	
	public void setListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setmAdBannerListener (BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}
	public void setmBanner(CornerRadiusImageView mBanner) {
		this.mBanner = mBanner;
	}
	
	public void setmBottom(CornerRadiusImageView mBottom) {
		this.mBottom = mBottom;
	}

}
