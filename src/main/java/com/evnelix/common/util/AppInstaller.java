package com.evnelix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnotor.ubk.sdk.util.ApkFileProvider;

import java.io.File;

/**
 * 检查应用是否安装，调起系统安装界面
 */
public final class AppInstaller {

	public static boolean isAppInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ApplicationBase.instance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 文件不存在时什么都不做
	 */
	public static void installApk(String apkPath, Context context) {
		File file = new File(apkPath);
		if (!file.isFile()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkFileProvider.uriFor(context, file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}
}
