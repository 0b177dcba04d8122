/*
 * Provides a base Activity whose subclasses share lifecycle, dialog, key, sound and animation
 * helpers. performCreate runs from onCreate: it applies window flags and registers a receiver that
 * overlays gift animations, and onDestroy later unregisters it. The setContentView overrides
 * record the root content view and set up status bar tinting. onResume and onStop track whether
 * the app went to the background and broadcast that change. A wake lock, a headset receiver,
 * loading and index dialogs and result and key listeners are held per activity and released in
 * onStop or onDestroy.
 */
package com.evnelix.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.R;
import com.evnelix.chat.view.ChatGiftAnimation;
import com.evnelix.chat.view.FallingBitmapView;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.common.view.StatusBarTintManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.toast.CustomizeDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.toast.ListDialog;
import com.evnelix.control.toast.ProgressDialog;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.account.BroadcastSender;

import java.io.File;
import java.util.List;

public class BaseActivity  extends Activity {
	/**
	 * Reset to false in performCreate; nothing shown here sets it to true.
	 */
	public Boolean isInitialized = false;
	DialogUtil toastHelper = null;
	CustomizeDialog dialogF = null;
	ProgressDialog bottomDialog = null;
	WaitDialog indexDialog = null;
	ListDialog dialogI = null;
	private WaitDialog loadingDialog ;

	/**
	 * Closes any loading dialog still showing before creating a new one, so only one is tracked;
	 * cancelable governs the back key and closeLoading governs touches outside the dialog.
	 */
	public final void showLoading(boolean cancelable,boolean closeLoading) {
		if (loadingDialog != null) dismissLoading();
		loadingDialog = new WaitDialog(this);
		loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(closeLoading);
		loadingDialog.shrinkToSquare();
		loadingDialog.show();
	}

    /**
     * The field is cleared only when the dialog was showing; showLoading replaces it in either
     * case.
     */
    public final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
		    loadingDialog = null;
		}
	}

	private EventCallback resultListener = null;
	private EventCallback keyDownListener = null;
	private int[] keyCodes = null;
	
	public String titleText = "";
	private ActivityManager activityManager;

	
	/**
	 * True between onResume and onPause or onStop; the gift receiver ignores broadcasts while it
	 * is false.
	 */
	private boolean isResumed;
	
	@Override
	protected void onResume() {
		super.onResume();
		/*友盟*/
		MobclickAgent.onResume(this);
		
		// The static flag marks an active session, so only the first activity resumed after the
		// app returns from the background sends the background-on broadcast.
		if (!ApplicationBase.sessionFlag) {
			ApplicationBase.sessionFlag = true;
			BroadcastSender.sendBackgroundOn(this);
		}
		isResumed = true;

	}

	private StatusBarTintManager titleBar;
	public final StatusBarTintManager getTitleBar() {
		return titleBar;
	}

	/**
	 * 获得状态栏高度
	 * 
	 * @param context
	 * @return
	 */

	public static int getStatusBarHeight(Context context) {

		// Stays 0 when the platform does not define a status_bar_height dimension.
		int result = 0;

		int resourceId = context.getResources().getIdentifier(

				"status_bar_height", "dimen", "android");

		if (resourceId > 0) {

			result = context.getResources().getDimensionPixelSize(resourceId);

		}

		return result;

	}

	/**
	 * Tints the status bar with the title_state_bg color; run from setContentView, so getTitleBar
	 * returns null until a layout is set.
	 */
	private void initTitleBar() {
		titleBar = new StatusBarTintManager(this);
		titleBar.setStatusBarTintEnabled(true);
		titleBar.setStatusBarTintResource(R.color.title_state_bg);

	}

	/**
	 * Takes the first child of the window's content frame, which is the layout passed to
	 * setContentView.
	 */
	private void findContentView() {
		ViewGroup contentParent = (ViewGroup) getWindow().findViewById(
				android.R.id.content);
		contentView = contentParent.getChildAt(0);
	}

	private View contentView;

	public final View getContentView() {
		return contentView;
	}

	@TargetApi(14)
	public final void setContentFitsSystemWindows(boolean fitSystemWindows) {
		// Uses contentView, so it must run after findContentView, and it does nothing below API
		// 14.
		if (DeviceUtils.isAtLeastIcs()) {
			contentView.setFitsSystemWindows(fitSystemWindows);
		}
	}
	
	/**
	 * Only adds the hardware-acceleration flag to the window attributes; no other flag is changed.
	 */
	public final void setFullScreenFlag() {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.flags |= android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		win.setAttributes(winParams);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/*友盟*/
		MobclickAgent.onPause(this);
		
		isResumed = false;

	}
	
	@Override
	protected void onStop() {
		// Lets go of any wake lock held for audio playback once the activity is no longer visible.
		releaseWakeLock();
		super.onStop();
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runTaskInfo = activityManager.getRunningTasks(1);
		// The app counts as backgrounded when the top activity of the running task belongs to a
		// package other than the literal "com.evnelix"; an empty task list counts as foreground.
		boolean isBackground = runTaskInfo.isEmpty() || runTaskInfo.get(0).topActivity.getPackageName().equals("com.evnelix") ? false : true;
		
		if (isBackground) {
			// Clearing the flag lets the next onResume send the background-on broadcast again.
			ApplicationBase.sessionFlag = false;
			BroadcastSender.sendBackgroundOff(this);
		}
		
		isResumed = false;
	}
	
	
	private View giftAnimationView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		performCreate(savedInstanceState);
	}  
	
	private BroadcastReceiver giftReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {
        	// Responds only to the gift-animation action, and only while this activity is resumed,
        	// so just the foreground activity draws the overlay.
        	String action = intent == null ? null : intent.getAction();
        	if ("com.evnelix.intent.action.SHOW_GIFT_ANIMATION".equals(action)) {
				if (isResumed) {
					String urlString = intent.getStringExtra("gift_image_url");
					if (!TextUtils.isEmpty(urlString)) {
						// Decodes the gift image from the image loader's disk cache only; if it is
						// not cached or fails to decode, nothing is drawn.
						File image = CommonHelper.imageLoader.getDiskCache().get(urlString);
						if (image != null && image.exists()) {
							Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
							if (bmp != null) {
								// Removes any overlay still running so that at most one gift view
								// is attached at a time.
								removeGiftView();
								String giftNumber = intent.getStringExtra("gift_number");			//礼物数量
								if (TextUtils.isEmpty(giftNumber)) giftNumber = "1";
								// isFrontCamera is true when the "type" extra is 1 or absent, and
								// is handed to the chosen animation.
								boolean isFrontCamera = intent.getIntExtra("type", 1) == 1;
								
								AppLogs.logWarnWithTag(BaseActivity.this.getClass().getSimpleName(), "gift_image_url: " + urlString + "------gift_number: " + giftNumber + "------send: " + isFrontCamera);
								// A count of 1 or less, including an empty extra defaulted to "1",
								// plays the single-gift animation; for example "5" drops five
								// falling bitmaps instead.
								if (ConstellationUtils.safeParseInt(giftNumber) <= 1) {
									final ChatGiftAnimation giftAnimation = new ChatGiftAnimation(BaseActivity.this);
									giftAnimation.setGiftBitmap(bmp);
									giftAnimation.callback = new ValueCallback() {
										
										@Override
										public void onResult(int result, Object obj) {
											if (result == 1) //动画结束
												removeGiftView();
										}
									};
									// Starts the animation in a posted runnable, which runs after
									// the full-screen view is attached by addContentView below.
									giftAnimation.post(new Runnable() {

										@Override
										public void run() {
											giftAnimation.startGiftAnimation(isFrontCamera);
										}
									});
									giftAnimationView = giftAnimation;
									addContentView(giftAnimation, new FrameLayout.LayoutParams(-1, -1));
								}else {
									final FallingBitmapView fallingView = new FallingBitmapView(BaseActivity.this, bmp, ConstellationUtils.safeParseInt(giftNumber), isFrontCamera);
									fallingView.setAnimationListener(new FallingBitmapView.OnAnimationEndListener() {
										
										@Override
										public void onAnimationEnd2() {
											removeGiftView();
										}
									});
									fallingView.post(new Runnable() {

										@Override
										public void run() {
											fallingView.startFalling();
										}
									});
									giftAnimationView = fallingView;
									addContentView(fallingView, new FrameLayout.LayoutParams(-1, -1));
								}
							}
						}
					}
	        		// Aborts even when no image was shown; for an ordered broadcast this stops
	        		// lower-priority receivers from also handling the gift.
	        		abortBroadcast();
				}
        	}        	
        }
    };
    
	/**
	 * Detaches the callback or listener before removing the view, so a late animation-end event
	 * cannot call back into this method; any view that is not a ChatGiftAnimation is cast to
	 * FallingBitmapView.
	 */
	private void removeGiftView() {
		if (giftAnimationView != null) {
			if (giftAnimationView instanceof ChatGiftAnimation) {
				((ChatGiftAnimation)giftAnimationView).callback = null;
			}else {
				((FallingBitmapView)giftAnimationView).setAnimationListener(null);
			}
			((ViewGroup)getWindow().findViewById(android.R.id.content)).removeView(giftAnimationView);
			giftAnimationView = null;
		}
	}
	
	/**
	 * Set by releaseResources so its cleanup runs only once.
	 */
	private boolean isDestroyed = false;
	/**
	 * Does the work of onCreate, calling super.onCreate itself, so subclasses that override
	 * onCreate and call this method still get the base setup.
	 */
	public final void performCreate(Bundle savedInstanceState) {
		ScreenUtil.initScreenMetrics();

		isInitialized = false;
		super.onCreate(savedInstanceState);
		
		AppLogs.logWarnWithTag(this.getClass().getSimpleName(), "onCreate");
		
		
        // The translucent status flag needs API 19, the level this check tests for.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(params);
            
        }

		//注册礼物动画广播接收器
        IntentFilter gfilter = new IntentFilter();
        gfilter.addAction("com.evnelix.intent.action.SHOW_GIFT_ANIMATION");
        // Registered on every create and matched by unregisterReceiver in onDestroy.
        registerReceiver(giftReceiver, gfilter);
    } 

    @Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Finding the content view has to come first, because the next call reads contentView.
		findContentView();
		setContentFitsSystemWindows(true);
		initTitleBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		findContentView();
		setContentFitsSystemWindows(true);
		initTitleBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		findContentView();
		setContentFitsSystemWindows(true);
		initTitleBar();
	}

	public final void setResultListener(EventCallback listener) {
		resultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener sees every result before the default handling, and only the most recently
		// set listener is called.
		if (resultListener != null)
			resultListener.onEvent(new EventArgs(data, requestCode, resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only keys listed in keyCodes are consumed and sent to the listener; any other key falls
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyDownListener != null && CheckKeyCodeInEvent(keyCode)) {
				keyDownListener.onEvent(new EventArgs(keyCode, event));
				return true;
			}
		} else if (keyCode == 25 || keyCode == 24) {				//监听音量键变化
			if (keyDownListener != null && CheckKeyCodeInEvent(keyCode)) {
				keyDownListener.onEvent(new EventArgs(keyCode, event));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns false when no key codes are set, so no key is consumed before setKeyDownListener
	 * runs.
	 */
	public boolean CheckKeyCodeInEvent(int keyCode) {
		boolean result = false;
		if (keyCodes != null && keyCodes.length > 0) {
			for (int i : keyCodes) {
				if (i == keyCode) {
					return true;
				}
			}
		}
		return result;
	}

	public final void setKeyDownListener(EventCallback listener) {
		// Whatever listener is given, the watched keys are replaced with just the back key.
		int[] arrkeyCodes={KeyEvent.KEYCODE_BACK};
		keyDownListener = listener;
		keyCodes = arrkeyCodes; //监听KEYCODE_BACK事件
	}

	/**
	 * Keeps one DialogUtil per activity and rebuilds it, cancelling the old one, when the
	 * system-toast mode asked for differs from the current one.
	 */
	public final DialogUtil getToastHelper(Boolean isSystem) {
		if (toastHelper == null) {
			toastHelper = new DialogUtil(this, isSystem);
		} else if (toastHelper.isRunSystemToast() != isSystem)
		{
			toastHelper.cancel();
			toastHelper = new DialogUtil(this, isSystem);
			
		}
		return toastHelper;
	}
		
	/**
	 * @param speakerOn
	 */
	public static void applySpeakerMode(boolean speakerOn) {
		// A plugged headset always turns the speaker off in both audio layers, whatever speakerOn
		// is; otherwise both layers follow the argument.
		if(SoundManager.getInstance().isHeadsetPlugged()){  //在插入耳机情况下
			DorrerelInterface.setSpeakerOn(false);
			MyAudioMng.setSpeakerOn(false);
		}else{
			if(speakerOn){
				DorrerelInterface.setSpeakerOn(true);
				MyAudioMng.setSpeakerOn(true);
			}else{
				DorrerelInterface.setSpeakerOn(false);
				MyAudioMng.setSpeakerOn(false);
			}
		}
	}
	
	private PowerManager.WakeLock wakeLock = null;
	public Boolean isSpeakerOn = false;

	/**
	 * 0 means never acquired, 1 means held, and 2 means released; only state 1 leads to a release.
	 */
	private int wakeLockState = 0;

	public final ProgressDialog getBottomDialog (){
		if(bottomDialog == null){
			bottomDialog = new ProgressDialog(this);
		}
		
		return bottomDialog;
	}
	
	/**
	 * Type 0 shows the shared index dialog, creating it when needed, and type 1 dismisses and
	 * drops it; any other value does nothing.
	 */
	public final void showIndexDialog(int type){
		if (type == 0){
			if(indexDialog == null){
				indexDialog = new WaitDialog(this);
			}
			indexDialog.shrinkToSquare();
			indexDialog.show();
		}else if(type ==1){
			if (indexDialog != null) {
				indexDialog.dismiss();
				indexDialog = null;
			}
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogs.logWarnWithTag(this.getClass().getSimpleName(), "onDestroy");
		releaseResources();
		// The handler is static, so this clears every pending runnable posted through
		// postRunnable, including those queued by other activities.
		handler.removeCallbacksAndMessages(null);
		removeGiftView();
		unregisterReceiver(giftReceiver);		//销毁礼物广播接收器
	}
	
	/**
	 * Shared by all subclasses; postRunnable adds a fixed 200 ms delay.
	 */
	private static final Handler handler = new Handler();
	public static void postRunnable(Runnable runnable) {
		postRunnableDelayed(runnable, 200);
	}
	
	public static void postRunnableDelayed(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}
	
	/**
	 * Every finish plays the fade-out and left-to-right exit animation; finishActivity skips it.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_fade_out,
				R.anim.activity_left_to_right);
	}

	public final void finishActivity() {
		super.finish();
	}

	public void SetActivityBackBound(View rootView) {
		if (rootView == null) {
			getWindow().setBackgroundDrawableResource(R.drawable.activity_list_bg);
		} else {
			rootView.setBackgroundResource(R.drawable.activity_list_bg);
		}
	}

	/**
	 * Dismisses and clears the toast helper, dialogs and listeners once; later calls do nothing
	 * because isDestroyed stays true.
	 */
	public final void releaseResources() {
		if (!isDestroyed) {
			releaseWakeLock();
			if (toastHelper != null) {
				toastHelper.cancel();
				toastHelper = null;
			}
			if (dialogF != null) {
				dialogF.dismiss();
				dialogF = null;
			}
			if (bottomDialog != null) {
				bottomDialog.dismiss();
				bottomDialog = null;
			}
			if (dialogI != null) {
				dialogI.dismiss();
				dialogI = null;
			}
			resultListener = null;
			keyDownListener = null;
			isDestroyed = true;
		}
	}

	private void releaseWakeLock() {
		// Runs only when a lock was acquired; nulling the field lets onPageSelectedHelper acquire
		// a new lock later, and isSpeakerOn is reset even if the lock is already gone.
		if (wakeLockState == 1) {
			if (wakeLock != null) {
                wakeLock.release();
                wakeLockState = 2;
                wakeLock = null;
            }
            isSpeakerOn = false;
        }
	}

	/**
	 * Holds a screen wake lock while a page plays audio; stopHelper() lets it go again.
	 */
	protected final void onPageSelectedHelper() {
		// A lock that is already held is not acquired a second time, so one releaseWakeLock call
		// is always enough to free it.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getSimpleName());
			wakeLock.acquire();
			wakeLockState = 1;
		}
	}

	protected final void stopHelper() {
		releaseWakeLock();
	}

	public final void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right_to_left,
				R.anim.fade_out);
	}

	public final void startActivityForResultWithAnim(Intent intent,
			int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right_to_left,
				R.anim.fade_out);
	}

	protected void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}

	}

	protected void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}

	}

	public final void showToastResId(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public final void showToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * A "state" of 0 turns the speaker on and 1 turns it off, each time notifying the app event
	 * hub; an intent without a "state" extra is ignored.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {		//拔出耳机
					DorrerelInterface.setSpeakerOn(true);
					AppEventHub.getInstance().onHeadsetUnplugged();
				} else if (intent.getIntExtra("state", 0) == 1) { //插入耳机
					DorrerelInterface.setSpeakerOn(false);
					AppEventHub.getInstance().onHeadsetPlugged();
				}
			}						
		}
	}
	
	/**
	 * Each call creates a new receiver and replaces the field, so only the last one registered can
	 * be unregistered.
	 */
	public final void registerHeadsetReceiver() {
	    headsetPlugReceiver = new HeadsetPlugReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	    registerReceiver(headsetPlugReceiver, intentFilter);
	}
	
	public final void unregisterHeadsetReceiver() {
		// Any exception during unregistering is swallowed, and the field is then left set.
		try {
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
			}
		} catch (Exception e) {
		}
	}
	
	public final boolean showFirstPlayTip() {
    	final SharePreferenceHelp helper = SharePreferenceHelp.getInstance(this);
		// The preference is written as soon as the tip starts, so only the first call across app
		// runs returns true.
		boolean isFirst = !helper.getBooleanValue("FirstPlay");
		if (isFirst) {
			final Toast toast = Toast.makeText(this, "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// A background thread shows the toast five times, one second apart, so the long toast
			// stays on screen for about five seconds and is then cancelled.
			new Thread(new Runnable() {
				int count = 5;
				int index = 0;
				
				@Override
				public void run() {
					for (index = 0; index < count; index++) {
						toast.show();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					toast.cancel();
				}
			}).start();
			helper.setBooleanValue("FirstPlay", true);
		}
		return isFirst;
	}

}
