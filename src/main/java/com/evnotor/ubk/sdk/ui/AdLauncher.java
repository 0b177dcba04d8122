/*
 * Bridges an ad screen's actions to the SDK. It records present events, opens a package or else
 * starts its download, and answers install and readiness checks. It keeps the SDK context, the
 * host activity and the ad request, whose tag goes with each event and each download request.
 */
package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.widget.Toast;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.EventTracker;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.LogUtil;

public class AdLauncher {

	private AdSdkContext core;
	private Activity activity;
	private AdRequest adRequest;

	public AdLauncher(AdSdkContext core, Activity activity, AdRequest adRequest) {
		this.core = core;
		this.activity = activity;
		this.adRequest = adRequest;
	}


	/**
	 * Shows a short toast, then asks the SDK instance for the application context to download the
	 * ad under the request's tag.
	 */
	private void startDownload(AdBean bean) {
		Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
		AdSdkContext.getInstance(activity.getApplicationContext()).requestDownload(bean, adRequest.getAdTag());
	}

	public void callToPresent(int adid, int to_appid) {
		LogUtil.debug("UBKH5JsBridge", "callToPresent adid = " + adid + " ,to_appid = " + to_appid + " ,adTag = " + adRequest.getAdTag());
		// Records an event linking this app to to_appid; its fourth and fifth arguments are 1 and
		// 1 here, against 1 and 0 in presentAd.
		EventTracker.recordEvent(activity, DeviceInfoUtil.getAppId(activity), to_appid, 1, 1, adid, 4, adRequest.getAdTag());
	}

	public void callToDownload(int appid, int adid, String down_url, String defdown_url, String pkg_name) {
		AdBean bean = new AdBean(appid, adid, 4, pkg_name, down_url, defdown_url);
		LogUtil.debug("UBKH5JsBridge", "callToDownload appid=" + appid);
		// The download starts only when openApp returns false, so a package that opens is not
		// fetched again.
		boolean result = DeviceInfoUtil.openApp(core.getContext(), bean.getPkgName());
		if (!result) {
			startDownload(bean);
		}
	}

	public void presentAd(AdBean bean, int to_appid, int adid) {
		EventTracker.recordEvent(core.getContext(), DeviceInfoUtil.getAppId(core.getContext()), to_appid, 1, 0, adid, 4, adRequest.getAdTag());
	}

	public boolean isApkReady(AdBean bean) {
		// An empty downUrl falls back to defDownUrl. For example, downUrl "" builds
		// getDownloadUrl() + "/" + getFileName(defDownUrl); otherwise the path takes the same form
		// with downUrl.
		String apkPath = bean.getDownUrl().isEmpty() ? ServerConfig.getDownloadUrl() + "/" + FileUtils.getFileName(bean.getDefDownUrl())
				: ServerConfig.getDownloadUrl() + "/" + FileUtils.getFileName(bean.getDownUrl());
		return FileUtils.isFileOrBlank(apkPath);
	}

	public boolean isAllowed(String url) {
		return core.getCacheModule().isAllowed(url);
	}

	public boolean isInstalled(String pkgName) {
		boolean found = DeviceInfoUtil.isPackageInstalled(core.getContext(), pkgName);
		LogUtil.debug("UBKH5JsBridge", "isInstallPackage pkgName=" + pkgName + " found=" + found);
		return found;
	}

	public void installApk(String apkPath) {
		DeviceInfoUtil.installApk(core.getContext(), apkPath);
	}

	public void launchApp(String pkgName) {
		DeviceInfoUtil.openApp(core.getContext(), pkgName);
	}

	public boolean isPackageAvailable(String pkgName) {
		return DeviceInfoUtil.openApp(core.getContext(), pkgName);
	}

}
