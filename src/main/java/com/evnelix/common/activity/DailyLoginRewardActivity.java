/*
 * Shows a full-screen daily-login reward popup whose three images reflect the day count in the
 * "daily" intent extra, then blanks the stored "daily" preference. The confirm button plays a
 * sound, switches the images to their claimed state and closes the screen 1.5 seconds later, with
 * the rewarded flag allowing this once. The cancel button acts as share: it loads the first share
 * entry's image into an off-screen view, and both the success and failure callbacks send the same
 * moments share. The screen finishes as soon as that load has started.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.ShareManager;

import java.util.List;

/**
 * 
 * 描述：每日登陆有礼弹窗
 */
public class DailyLoginRewardActivity extends Activity implements OnClickListener {
	
	private ImageView dailyOneView;
	private ImageView dailyTwoView;
	private ImageView dailyThreeView;
	private ImageView shareImageView;//分享图片加载期间保持强引用
	/**
	 * Day count from the intent, matched as the strings "1" to "3" and otherwise parsed as an int
	 * for the greater-than-3 case.
	 */
	private String dailyType="";
	/**
	 * Shared SoundManager instance, used to silence sounds on open and to play sound 35 on claim.
	 */
	SoundManager statistics = SoundManager.getInstance();
	/**
	 * Created with the activity on the main thread, so the delayed finish below runs there too.
	 */
	Handler handler = new Handler();
	boolean rewarded = false;//是否已经领取过
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.customize_login_award_bg);
		statistics.stopSound();
		dailyType = getIntent().getStringExtra("daily");
		dailyOneView = (ImageView) findViewById(R.id.iv_daily_one);
		dailyTwoView = (ImageView) findViewById(R.id.iv_daily_two);
		dailyThreeView = (ImageView) findViewById(R.id.iv_daily_three);
		
		// Picks unclaimed images by day. For example, "5" matches none of the strings, parses to 5
		// > 3 and gets the same images as day 3. Any value matching no branch keeps the layout's
		// own backgrounds.
		if (dailyType.equals("1")) {
			dailyOneView.setBackgroundResource(R.drawable.ms1_1);
			dailyTwoView.setBackgroundResource(R.drawable.ms2_1);
			dailyThreeView.setBackgroundResource(R.drawable.ms3_1);
		}else if(dailyType.equals("2")){
			dailyOneView.setBackgroundResource(R.drawable.ms1_2);
			dailyTwoView.setBackgroundResource(R.drawable.ms2_2);
			dailyThreeView.setBackgroundResource(R.drawable.ms3_1);
		}else if(dailyType.equals("3")){
			dailyOneView.setBackgroundResource(R.drawable.ms1_2);
			dailyTwoView.setBackgroundResource(R.drawable.ms2_3);
			dailyThreeView.setBackgroundResource(R.drawable.ms3_2);
		}else if (ConstellationUtils.safeParseInt(dailyType)>3) {
			dailyOneView.setBackgroundResource(R.drawable.ms1_2);
			dailyTwoView.setBackgroundResource(R.drawable.ms2_3);
			dailyThreeView.setBackgroundResource(R.drawable.ms3_2);
		}
		// commit() writes the blank value synchronously before onCreate returns.
		ApplicationBase.defaultPrefs.edit().putString("daily", "")
		.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_customize_dialog_button_ok_layout:
			//避免重复点击领取多次奖励
			if (rewarded) {
				return;
			}
			// Set before the delay, so taps during the 1500 ms wait also return early.
			rewarded=true;
			EventTracker.trackEvent(65);
			statistics.stopSound();
			statistics.playSound(35);
			// Claimed images differ from onCreate only in the current day's slot. Day 1's first
			// image goes from ms1_1 to ms1_2, and day 2's second image goes from ms2_1 to ms2_3.
			// Day 3 and above are unchanged.
			if (dailyType.equals("1")) {
				dailyOneView.setBackgroundResource(R.drawable.ms1_2);
				dailyTwoView.setBackgroundResource(R.drawable.ms2_1);
				dailyThreeView.setBackgroundResource(R.drawable.ms3_1);
			}else if(dailyType.equals("2")){
				dailyOneView.setBackgroundResource(R.drawable.ms1_2);
				dailyTwoView.setBackgroundResource(R.drawable.ms2_3);
				dailyThreeView.setBackgroundResource(R.drawable.ms3_1);
			}else if(dailyType.equals("3")){
				dailyOneView.setBackgroundResource(R.drawable.ms1_2);
				dailyTwoView.setBackgroundResource(R.drawable.ms2_3);
				dailyThreeView.setBackgroundResource(R.drawable.ms3_2);
			}else if(ConstellationUtils.safeParseInt(dailyType) >3){
				dailyOneView.setBackgroundResource(R.drawable.ms1_2);
				dailyTwoView.setBackgroundResource(R.drawable.ms2_3);
				dailyThreeView.setBackgroundResource(R.drawable.ms3_2);
			}
			// Leaves the claimed images visible for 1500 ms before closing.
			handler.postDelayed( new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		case R.id.control_customize_dialog_button_cancel_layout:
			EventTracker.trackEvent(66);//分享
			statistics.stopSound();
			List<ShareEntity> arrayList = ShareManager.getShareEntities();
			new ShareEntity();
			// With no share entries nothing is shared, and the screen only closes.
			if(arrayList.size()>0 ){
				final ShareEntity body = arrayList.get(0);
				// The same icon stands in while loading, for an empty URI and on failure, so the
				// view always holds a drawable when a callback runs.
				DisplayImageOptions options = new DisplayImageOptions.Builder() 
						.cacheInMemory(true)  
						.cacheOnDisk(true) 
						.imageScaleType(ImageScaleType.NONE)
						.showImageOnLoading(R.drawable.obdario_icon) //下载中加载图
						.showImageForEmptyUri(R.drawable.obdario_icon)  
						.showImageOnFail(R.drawable.obdario_icon)  
						.build();
				shareImageView = new ImageView(DailyLoginRewardActivity.this);
				// Only the entry's URL, title and body reach the share call, with an empty string
				// as the last argument.
				ImageLoader.getInstance().displayImage(body.getImgurl(), shareImageView,options, new SimpleImageLoadingListener(){
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap bitmap = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
						String url = body.getUrl();
						// A blank title falls back to the fixed text; for example, a title of ""
						// is shared as "如此之快你敢试吗？".
						String title = ConstellationUtils.isBlank(body.getTitle()) ? "如此之快你敢试吗？":body.getTitle();
						if(ConstellationUtils.isBlank(body.getTitle())==false){
							body.getTitle();
						}
						// A blank body is shared as an empty string.
						String body2 = ConstellationUtils.isBlank(body.getBody()) ? "":body.getBody();
						if(ConstellationUtils.isBlank(body.getBody())==false){
							body.getBody();
						}
						String appId = ConstellationUtils.isBlank(body.getAppid()) ? AppConstants.wxAppId:body.getAppid();
						ShareManager.shareToPlugMoments(DailyLoginRewardActivity.this,url, title, body2, "");
					}
					// Repeats the success path, so the share goes out whether or not the image
					// loaded.
					public void onLoadingFailed(String imageUri, View view,FailReason failReason){
							Bitmap bitmap = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
							String url = body.getUrl();
							String title = ConstellationUtils.isBlank(body.getTitle()) ? "如此之快你敢试吗？":body.getTitle();
							if(ConstellationUtils.isBlank(body.getTitle())==false){
								body.getTitle();
							}
							String body2 = ConstellationUtils.isBlank(body.getBody()) ? "":body.getBody();
							if(ConstellationUtils.isBlank(body.getBody())==false){
								body.getBody();
							}
							String appId = ConstellationUtils.isBlank(body.getAppid()) ? AppConstants.wxAppId:body.getAppid();
							ShareManager.shareToPlugMoments(DailyLoginRewardActivity.this,url, title, body2, "");
					}
				});
			}
			// Runs right after the load starts, without waiting for either callback.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		// Delegates to Activity.finish with no extra work.
		super.finish();
	}
}
