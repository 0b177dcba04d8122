package com.evnelix.model.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.AppHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 全局常量: third-party app ids, the release channel and shared image options.
 */
public final class AppConstants {

	// 第三方平台 (ids of the app registered with each platform)
	public static String wxAppId = "WX_APP_ID_PLACEHOLDER";
	public static String wxAppSecret = "WX_APP_SECRET_PLACEHOLDER";
	public static String qqAppId = "QQ_APP_ID_PLACEHOLDER";
	/**
	 * Copied from wxAppId when the class loads; reassigning wxAppId later does not change it.
	 */
	public static String defaultShareAppId = wxAppId;
	// QQ登录授权范围
	public static String allFilter = "all";

	// 渠道号, from the manifest meta-data UMENG_CHANNEL
	public static String placeholderId = "";
	/**
	 * Set to the same value as placeholderId; both stay "" when the manifest has no UMENG_CHANNEL.
	 */
	public static String channelId = "";

	// 每页条数
	public static int pageSize = 20;

	public static DisplayImageOptions headerOptions;
	public static DisplayImageOptions roundedOptions;

	/**
	 * Called by AppHolder.init once the application is set.
	 */
	public static void init() {
		// A missing package leaves both ids empty while the image options below are still built.
		try {
			ApplicationInfo info = AppHolder.app.getPackageManager().getApplicationInfo(
					AppHolder.app.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf, because a numeric meta-data value comes back as an Integer.
				placeholderId = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
				channelId = placeholderId;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Both options stay null until init runs, and they need AppHolder.app to be set.
		headerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new ImageDisplayer()).build();
		// The corner radius is 5 dp converted to pixels for this device.
		roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(AppHolder.app, 5))).build();
	}
}
