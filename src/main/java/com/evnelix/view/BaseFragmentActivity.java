/*
 * Base activity for fragment screens. It sets a translucent status bar with a tint, reports resume
 * and pause to the analytics agent, and tracks whether the app is in the foreground through
 * ApplicationBase.sessionFlag with matching broadcasts. While resumed, it overlays a gift
 * animation when a gift broadcast arrives. It also routes activity results and chosen key presses
 * to listeners, and releases dialogs and the wake lock. The giftReceiver registered in onCreate is
 * unregistered in onDestroy. Subclasses must use the setContentView overloads here, because those
 * set contentRoot and tintManager, which later calls depend on.
 */
package com.evnelix.view;

import android.annotation.TargetApi;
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorrerel.interfaces.DorrerelInterface;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.R;
import com.evnelix.chat.view.ChatGiftAnimation;
import com.evnelix.chat.view.FallingBitmapView;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.common.view.StatusBarTintManager;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.toast.CustomizeDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.toast.ListDialog;
import com.evnelix.control.toast.ProgressDialog;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.account.BroadcastSender;

import java.io.File;
import java.util.List;

/**
 * Activity基类
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Static, so every instance shares it; removeCallbacksAndMessages(null) in onDestroy drops
	 * anything any instance has posted to it.
	 */
	private static final Handler mainHandler = new Handler();
	/**
	 * 仅当初始化加载完后，此值为True
	 */
	public Boolean initialized = false;
	/**
	 * The four dialog references are dismissed or cancelled and set to null by releaseResources.
	 */
	DialogUtil dialog = null;
	CustomizeDialog progressDialog = null;
	ProgressDialog alertDialog = null;
	ListDialog popupDialog = null;

	/**
	 * Gets each onActivityResult as an EventArgs before the superclass handles it; cleared by
	 * releaseResources.
	 */
	private EventCallback resultListener = null;

	/**
	 * Only receives key codes listed in keyCodes; see CheckKeyCodeInEvent.
	 */
	private EventCallback keyListener = null;

	private int[] keyCodes = null;
	/**
	 * Root view of the current layout, that is, the first child of android.R.id.content; null
	 * until a setContentView overload runs.
	 */
	private View contentRoot;
	public String currentTag = "";

	/**
	 * Null until a setContentView overload has run; each of those calls replaces it with a new
	 * manager.
	 */
	private StatusBarTintManager tintManager;
	
	public final StatusBarTintManager getTintManager() {
		return tintManager;
	}

	// 得到状态栏的高度
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks the system dimension up by name; getIdentifier returns 0 when it is absent, and
		// the method then returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// sessionFlag is cleared by onStop when another package takes the top task, so only the
		// first activity resumed after that sends the foreground broadcast.
		if(!ApplicationBase.sessionFlag){
			ApplicationBase.sessionFlag = true;
			BroadcastSender.sendBackgroundOn(this);
		}
		// resumed gates giftReceiver, so gift animations appear only on the activity in the
		// foreground.
		resumed = true;

	}
	
	/**
	 * 初始化状态栏颜色
	 */
	private void initStatusBarTint() {
		// The tint color is the title_state_bg resource, drawn behind the translucent status bar
		// set in onCreate.
		tintManager = new StatusBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_state_bg);
	}

	/**
	 * 清除状态栏全透明样式
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void clearTranslucentFlag() {
		if (DeviceUtils.hasKitKat()) {
			// Undoes the FLAG_TRANSLUCENT_STATUS that onCreate sets on API 19 and up.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 设置Content View
	 */
	private void initContentRoot() {
		ViewGroup generalView = (ViewGroup) getWindow().findViewById(android.R.id.content);
		// Child 0 of the content frame is the view passed to setContentView; gift overlays are
		// added after it, so they never take this slot.
		contentRoot = generalView.getChildAt(0);
	}
	
	/**
	 * 设置系统跟布局是否根据systemWindows参数适应
	 * 
	 * @param systemWindows
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void setFitSystemWindows(boolean systemWindows) {
		if (DeviceUtils.isAtLeastIcs()) {
			// contentRoot must already be set, so this works only after a setContentView overload
			// has run.
			contentRoot.setFitsSystemWindows(systemWindows);
		}
	}

	/**
	 * Activity不在前台时的统计处理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// From here on, incoming gift broadcasts are ignored and not aborted.
		resumed = false;
	}
	
	/**
	 * 退到后台时释放唤醒锁，栈顶已不是本应用时发送后台广播
	 * 
	 */
	protected void onStop() {
		// The wake lock is released whenever the activity leaves the screen, even if the app stays
		// in front.
		releaseWakeLock();
		super.onStop();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Boolean sessionFlag = false;
		// Checks the top activity of the top running task. If it belongs to a package other than
		// "com.evnelix", the app is treated as backgrounded: the flag is cleared and the
		// background-off broadcast is sent. A switch between two of the app's own activities sends
		// nothing.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = (List<ActivityManager.RunningTaskInfo>) activityManager.getRunningTasks(1);
		if (!runningTaskInfos.isEmpty()) {
			if (!runningTaskInfos.get(0).topActivity.getPackageName().equals("com.evnelix")) {
				sessionFlag = true;
			}
		}
		if (sessionFlag) {
			ApplicationBase.sessionFlag = false;
			BroadcastSender.sendBackgroundOff(this);
		}
		resumed = false;
	}
	
	private boolean resumed;

	private ActivityManager activityManager;
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Metrics are read before anything else so that dpToPx has a density; initScreenMetrics
		// reads them only while a size is still 0 or less.
		ScreenUtil.initScreenMetrics();
		initialized = false;
		super.onCreate(bundle);
		
		AppLogs.log(getClass().getSimpleName(), "onCreate");
		
		// 4.4及以上设置状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			// OR-ing into the existing flags keeps the other window flags while making the status
			// bar translucent.
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.intent.action.SHOW_GIFT_ANIMATION");
		// Each instance registers its own receiver, and onDestroy unregisters it, so the two calls
		// must stay paired.
		registerReceiver(giftReceiver, filter);

	}
	
	/**
	 * The single gift overlay now attached to the content frame, or null.
	 */
	private View giftView;
	// 前台时收到礼物广播则显示礼物动画
	private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			if ("com.evnelix.intent.action.SHOW_GIFT_ANIMATION".equals(action)) {
				// A receiver that is not resumed returns before abortBroadcast, so an ordered
				// broadcast passes on to an activity that is resumed.
				if (!resumed)
					return;
				String gift_image_url = intent.getStringExtra("gift_image_url");
				if (!TextUtils.isEmpty(gift_image_url)) {
					// The image must already be in the image loader's disk cache; nothing is
					// downloaded here. A missing or undecodable file shows no animation, but the
					// broadcast is still aborted.
					File imageFile = CommonHelper.imageLoader.getDiskCache().get(gift_image_url);
					if (imageFile != null && imageFile.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
						if (bitmap != null) {
							removeGiftView();
							String gift_number = intent.getStringExtra("gift_number");
							if (TextUtils.isEmpty(gift_number)) {
								gift_number = "1";
							}
							// A missing "type" extra counts as 1, so send is true; any other value
							// makes it false.
							final boolean send = intent.getIntExtra("type", 1) == 1;
							AppLogs.log(BaseFragmentActivity.this.getClass().getSimpleName(), "gift_image_url: " + gift_image_url + "------gift_number: " + gift_number+"------send: "+send);
							// Example: "1" plays the single ChatGiftAnimation, and "5" makes a
							// FallingBitmapView that drops 5 bitmaps.
							if (ConstellationUtils.safeParseInt(gift_number) <= 1) {// 单个礼物显示
								final ChatGiftAnimation animation = new ChatGiftAnimation(BaseFragmentActivity.this);
								animation.setGiftBitmap(bitmap);
								animation.callback = new ValueCallback() {
									@Override
									public final void onResult(int response, Object data2) {
										// Response 1 marks the end of the animation, and the
										// overlay then removes itself.
										if (response == 1) {// 礼物显示动画结束
											removeGiftView();
										}
									}
								};
								// Posting defers the start until after addContentView below has
								// attached the view.
								animation.post(new Runnable() {

									@Override
									public final void run() {
										animation.startGiftAnimation(send);
									}
								});
								// Only one gift view is tracked; a gift arriving during an
								// animation first removes the earlier view.
								giftView = animation;
								addContentView(animation, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
							} else {
								final FallingBitmapView fallingView = new FallingBitmapView(BaseFragmentActivity.this, bitmap, ConstellationUtils.safeParseInt(gift_number), send);
								fallingView.setAnimationListener(new FallingBitmapView.OnAnimationEndListener() {

									@Override
									public final void onAnimationEnd2() {
										removeGiftView();
									}
								});
								fallingView.post(new Runnable() {
									@Override
									public final void run() {
										fallingView.startFalling();
									}
								});
								giftView = fallingView;
								addContentView(fallingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
							}
						}
					}
				}
				// This has effect only on an ordered broadcast; there it keeps receivers later in
				// the order from also showing the gift.
				abortBroadcast();
			}
		}
	};
	
	/**
	 * Listeners are cleared before the view is removed, so a late end callback from an old overlay
	 * cannot remove a newer one. Any view that is not a ChatGiftAnimation is cast to
	 * FallingBitmapView, since those are the only two kinds assigned.
	 */
	private void removeGiftView() {
		if (giftView != null) {
			if (giftView instanceof ChatGiftAnimation) {
				((ChatGiftAnimation) giftView).callback = null;
			} else {
				((FallingBitmapView) giftView).setAnimationListener(null);
			}
			((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(giftView);
			giftView = null;
		}
	}
	
	/**
	 * 设置内容视图
	 */
	public void setContentView(int resId) {
		// The order matters: super must place the layout before initContentRoot can read it, and
		// setFitSystemWindows needs contentRoot set.
		super.setContentView(resId);
		initContentRoot();
		setFitSystemWindows(true);
		// 初始化状态栏颜色
		initStatusBarTint();
	}
	
	/**
	 * 设置内容视图
	 */
	public void setContentView(View view) {
		super.setContentView(view);
		
		initContentRoot();
		setFitSystemWindows(true);
		// 初始化状态栏颜色
		initStatusBarTint();
	}
	
	/**
	 * 设置内容视图
	 */
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		

		initContentRoot();
		setFitSystemWindows(true);
		// 初始化状态栏颜色
		initStatusBarTint();
	}

	/**
	 * 处理activity回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultListener != null)
			resultListener.onEvent(new EventArgs(data, requestCode, resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key listed in keyCodes is passed to keyListener and consumed (returns true). The
		// second branch applies the same test to volume keys whose event action is not
		// ACTION_DOWN. Everything else falls through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyListener != null) {
				if (CheckKeyCodeInEvent(keyCode)) {
					keyListener.onEvent(new EventArgs(keyCode, event));
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyListener != null) {
				if (CheckKeyCodeInEvent(keyCode)) {
					keyListener.onEvent(new EventArgs(keyCode, event));
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 校验按键事件
	 */
	public boolean CheckKeyCodeInEvent(int KeyCode) {
		// A null or empty array matches no key; otherwise it is a linear scan for an exact match.
		if (keyCodes == null)
			return false;
		if (keyCodes.length <= 0)
			return false;
		for (int keyCode : keyCodes) {
			if (keyCode == KeyCode)
				return true;
		}
		return false;
	}

	/**
	 * 应用扬声器状态
	 * 
	 * @param autoIn
	 *            是否内放
	 */
	public static void applySpeakerState(boolean autoIn) {
		// A plugged headset forces the speaker off whatever autoIn is. Without one, the speaker
		// follows autoIn. Both audio layers always get the same value.
		if (SoundManager.getInstance().isHeadsetPlugged()) {
			DorrerelInterface.setSpeakerOn(false);
			MyAudioMng.setSpeakerOn(false);
		} else {

			if (autoIn) {
				DorrerelInterface.setSpeakerOn(true);
				MyAudioMng.setSpeakerOn(true);
			} else {
				DorrerelInterface.setSpeakerOn(false);
				MyAudioMng.setSpeakerOn(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogs.log(getClass().getSimpleName(), "onDestroy");
		// releaseResources is guarded by destroyed, so it does nothing here if
		// finishWithDispose(false) already ran it.
		releaseResources();
		mainHandler.removeCallbacksAndMessages(null);
		removeGiftView();
		// Matches the registration in onCreate.
		unregisterReceiver(giftReceiver);
	}

	/**
	 * activity退出
	 */
	public void finish() {
		super.finish();
		// Applies this app's exit transition. finishWithDispose calls super.finish directly and so
		// finishes without it.
		overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_left_to_right);
	}

	/**
	 * activity退出
	 */
	public void finishWithDispose(boolean DelayDispost) {
		// With true, the release is left to onDestroy.
		if (!DelayDispost) {
			releaseResources();
		}
		super.finish();
	}

	/**
	 * 设置Activity背景
	 * 
	 * @param activitRoot
	 */
	public void SetActivityBackBound(View activitRoot) {
		// With no root view, the background goes on the window instead.
		if (activitRoot == null) {
			getWindow().setBackgroundDrawableResource(R.drawable.activity_list_bg);
		} else {
			activitRoot.setBackgroundResource(R.drawable.activity_list_bg);
		}
	}

	/**
	 * Set once releaseResources has run, so dialogs and listeners are released at most once.
	 */
	private boolean destroyed = false;

	private PowerManager.WakeLock wakeLock = null;

	public Boolean wakeLockHeld = false;

	private int wakeLockState = 0; // 0--未定义状态; 1--WakeLock状态; 2--非WakeLock状态

	/**
	 * 释放资源
	 */
	private void releaseResources() {
		if (!destroyed) {
			releaseWakeLock();
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
			resultListener = null;
			keyListener = null;
			destroyed = true;
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// Acts only in state 1. If the lock reference is already null, only wakeLockHeld is
		// cleared and the state stays 1.
		if (wakeLockState == 1) {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLockState = 2;
				wakeLock = null;
			}
			wakeLockHeld = false;
		}
	}

	/**
	 * 显示视图
	 * 
	 * @param view
	 *            视图
	 */
	protected void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏视图
	 * 
	 * @param view
	 *            视图
	 */
	protected void hideView(View view) {
		if (view != null) {
			// INVISIBLE keeps the view's layout space, unlike GONE.
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示资源文件
	 * 
	 * @param rid
	 *            窗口内容文件ID
	 */
	public void showToast(int rid) {
		Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示指定内容
	 * 
	 * @param text
	 *            窗口内容
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 头戴式耳机监听
	 * 
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a "state" extra are ignored. State 0 turns the speaker on and
			// state 1 turns it off, each followed by the matching AppEventHub event; any other
			// value does nothing. Only DorrerelInterface is switched here, not MyAudioMng.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) { // 头戴式耳机拔掉
					DorrerelInterface.setSpeakerOn(true);

					AppEventHub.getInstance().onHeadsetUnplugged();
				} else if (intent.getIntExtra("state", 0) == 1) { // 头戴式耳机插入
					DorrerelInterface.setSpeakerOn(false);
					AppEventHub.getInstance().onHeadsetPlugged();
				}
			}
		}

	}

	private HeadsetPlugReceiver headsetReceiver;

	/**
	 * 注册耳机插拔广播
	 */
	public final void registerHeadsetReceiver() {
		// Pair each call with unregisterHeadsetReceiver; a second call overwrites the stored
		// receiver reference.
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, intentFilter);
	}

	/**
	 * 反注册耳机插拔广播
	 */
	public final void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			// Clearing the reference makes a repeated unregister call do nothing.
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}
}
