package com.evnelix.control.init;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.CrashReporter;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.model.entity.RaisePriceList;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserLoginInfo;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用入口: holds the process-wide state (login, own profile, default prefs, location) and does
 * the start-up every other class relies on.
 */
public class ApplicationBase extends Application {

	public static ApplicationBase instance;

	public static UserLoginInfo loginInfo;
	public static UserInfo userInfo;
	public static SharedPreferences defaultPrefs;

	/** Set while one of the app's screens is in front (BaseActivity and friends). */
	public static boolean sessionFlag = false;
	/** Xiaomi's camera does not return the picture to the crop step: the camera option is hidden. */
	public static boolean isXiaomi = false;
	public static int screenHeight;
	/** 加价列表 of the current call match. */
	public static RaisePriceList appInfo = new RaisePriceList();

	/**
	 * 0, 0 until the first setLocation.
	 */
	private static Double[] location = new Double[] { Double.valueOf(0), Double.valueOf(0) };

	private static final String PLUG_PACKAGE = "com.liaoba.liaobaplug";

	@Override
	public void onCreate() {
		super.onCreate();
		// DisplayUtils, SoundManager and WakeLockManager read these as soon as they load.
		instance = this;
		Constants.setApplication(this);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Case-insensitive match on the manufacturer name.
		isXiaomi = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;

		AppHolder.init(this);
		x.Ext.init(this);
		MediaManager.init();
		StoragePaths.getInstance().initDirectories(this);
		CommonHelper.initImageLoader(this);
		CrashReporter.getInstance().init(this);

		// 上次登录的账号
		String userId = SharePreferenceHelp.getInstance(this).getStringValue("userid");
		// Only a non-empty saved id restores the login; userInfo stays null when no login info is
		// found.
		if (!"".equals(userId)) {
			loginInfo = UserLoginService.getLoginInfo();
			if (loginInfo != null) {
				userInfo = UserFacade.getUserDetail(loginInfo.getUserid());
			}
		}
	}

	/**
	 * [0] = latitude, [1] = longitude of the last fix (0 before the first one).
	 */
	public static Double[] getLocation() {
		// The array itself; setLocation replaces it rather than filling it, so a held array keeps
		// the old fix.
		return location;
	}

	public static void setLocation(double latitude, double longitude) {
		location = new Double[] { Double.valueOf(latitude), Double.valueOf(longitude) };
	}

	/**
	 * Side in pixels of the square crop of an uploaded picture: the screen's short side, at most 640.
	 */
	public static int getImageSize() {
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		// E.g. 1080x1920 gives 640; 480x800 gives 480.
		return Math.min(640, Math.min(dm.widthPixels, dm.heightPixels));
	}

	/**
	 * "MANUFACTURER-p:PRODUCT-m:MODEL", sent (encrypted) at registration and third-party login.
	 */
	public static String getDeviceInfo() {
		return DeviceInfo.getDeviceDetails().toString();
	}

	public static String getAppName() {
		return instance.getApplicationInfo().loadLabel(instance.getPackageManager()).toString();
	}

	/**
	 * Copies the share plug-in bundled in the assets to StoragePaths.tempDir/plug.apk, where
	 * ShareManager installs it from.
	 */
	public void copyPlugApk() {
		// Returns at once; the file may not be there yet when this returns.
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(StoragePaths.tempDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					InputStream in = getAssets().open("plug.apk");
					// Overwrites any earlier plug.apk.
					OutputStream out = new FileOutputStream(new File(dir, "plug.apk"));
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					AppLogs.logException(e);
				}
			}
		}.start();
	}

	/**
	 * Starts the share plug-in app, which then receives the share broadcast.
	 */
	public void openPlugApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(PLUG_PACKAGE);
		// Null when the plug-in app is not installed; then nothing happens.
		if (intent != null) {
			// Needed to start an activity from the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void showToastMessage(final String message) {
		// Posted to the main looper so it can be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ApplicationBase.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
