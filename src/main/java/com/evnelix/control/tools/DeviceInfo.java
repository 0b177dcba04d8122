/*
 * Static helpers that gather device and build facts from android.os.Build and the package manager
 * for reports such as the crash upload, plus one helper that attaches an XML animation to a view.
 * Lookups that fail return an empty string, 0 or null rather than throwing.
 */
package com.evnelix.control.tools;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evnelix.control.init.AppHolder;

public final class DeviceInfo {

	public static String getPackageName(){
		
		// Returns a fixed string, not the runtime package name that readVersionName asks
		// AppHolder.app for.
		return "com.evnelix";
	}
	
	private static String cachedValue = null;
	/**
	 * Builds "MANUFACTURER:MODEL", using BOARD when MODEL is null or empty and removing hyphens
	 * from the model; e.g. manufacturer "Acme" and model "X-1" give "Acme:X1".
	 */
	public static StringBuilder getDeviceModel() {

		StringBuilder deviceInfo = new StringBuilder();
		String manufString = Build.MANUFACTURER;

		deviceInfo.append(manufString);
		String modelString = Build.MODEL;
		if (modelString == null || modelString.equals("")) {
			modelString = Build.BOARD;
		}
		modelString = modelString.replace("-", "");

		deviceInfo.append(":").append(modelString);

		return deviceInfo;

	}

	public static String getVersionName() {
		return readVersionName(false);
	}
	
	public static String getPlatformVersionName() {
		return readVersionName(true);
	}
	
	/**
	 * Reads versionName for the running package, keeping "" if the lookup throws; with the flag
	 * set the result is wrapped, so "1.2.3" becomes "android(1.2.3)" and a failed lookup becomes
	 * "android()".
	 */
	private static String readVersionName(boolean GetPlatormName) {
		String versionname = "";
		try {
			versionname = AppHolder.app.getPackageManager().getPackageInfo(
					AppHolder.app.getPackageName(), 0).versionName;

		} catch (Exception e) {

		}
		if (GetPlatormName) {
			versionname ="android("+versionname+ ")";
		}
		return versionname;
	}
	/**
	 * Returns 0 when the package lookup throws.
	 */
	public static int getVersionCode() {
		int nVersionCode = 0;
		try {
			nVersionCode = AppHolder.app.getPackageManager().getPackageInfo(
					AppHolder.app.getPackageName(), 0).versionCode;

		} catch (Exception e) {

		}

		return nVersionCode;
	}

	// 执行动画
	/**
	 * 
	 * @param AnimationView
	 *            需要动画的视图
	 * @param AnimationResId
	 *            动画XML的ID
	 * @return the animation 返回加载或者执行的Animation
	 */
	public static Animation startAnimation(Context context,
			View AnimationView, int AnimationResId) {
		Animation OldAnimation = null;
		try {
			OldAnimation = AnimationUtils.loadAnimation(context,
					AnimationResId);
			// The animation is attached to the view and the view made visible; on any failure,
			// e.g. a bad resource id, the exception is logged and null is returned.
			AnimationView.setAnimation(OldAnimation);
			AnimationView.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			AppLogs.logException(ex);
			OldAnimation = null;
		}
		return OldAnimation;
	}


	/**
	 * Builds "MANUFACTURER-p:PRODUCT-m:MODEL", with BOARD replacing an empty product or model and
	 * hyphens stripped from both; e.g. "Acme", "prod-x", "X-1" give "Acme-p:prodx-m:X1". The
	 * caller gets a mutable builder, which CrashReporter prefixes and appends to.
	 */
	public static StringBuilder getDeviceDetails() {

		StringBuilder deviceDetail = new StringBuilder();
		String manufString = Build.MANUFACTURER;

		deviceDetail.append(manufString);
		String productString = Build.PRODUCT;
		if(productString ==  null ||productString.equals("")){
			productString = Build.BOARD;
		}
		productString = productString.replace("-", "");
		deviceDetail.append("-p:").append(productString);

		String modelString  = Build.MODEL;
		if (modelString == null || modelString.equals("")) {
			modelString = Build.BOARD;
		}
		modelString = modelString.replace("-", "");
		deviceDetail.append("-m:").append(modelString);

		String display = Build.DISPLAY;
		if(display == null || display.equals("")){
			display  = Build.ID;
		}
		
		return deviceDetail;

	}
}
