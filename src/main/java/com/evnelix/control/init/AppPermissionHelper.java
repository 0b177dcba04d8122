package com.evnelix.control.init;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0 及以上的运行时权限：一次申请下面列出的、尚未授予的权限，全部授予时回调 CODE_MULTI_PERMISSION（100）。
 */
public final class AppPermissionHelper {

	public static final int CODE_MULTI_PERMISSION = 100;

	public static final String[] PERMISSIONS = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public interface PermissionCallback {
		void onPermissionResult(int requestCode);
	}

	/**
	 * 已全部授予（或系统低于 6.0）时直接回调 100，否则弹出系统的申请框
	 */
	@TargetApi(23)
	public static void requestPermissions(Activity activity, PermissionCallback callback) {
		// Below 23 permissions are granted at install, so the callback follows at once.
		if (Build.VERSION.SDK_INT < 23) {
			callback.onPermissionResult(CODE_MULTI_PERMISSION);
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			// Only permissions not yet granted are asked for.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			callback.onPermissionResult(CODE_MULTI_PERMISSION);
		} else {
			// The callback comes later, through onRequestPermissionsResult.
			activity.requestPermissions(denied.toArray(new String[denied.size()]), CODE_MULTI_PERMISSION);
		}
	}

	/**
	 * 在 Activity.onRequestPermissionsResult 中调用：申请的权限都被授予时回调请求码
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults, PermissionCallback callback) {
		// An empty result, e.g. a cancelled dialog, gives no callback.
		if (requestCode != CODE_MULTI_PERMISSION || grantResults == null || grantResults.length == 0) {
			return;
		}
		// One refusal means no callback at all; the caller gets no denial signal.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		callback.onPermissionResult(requestCode);
	}
}
