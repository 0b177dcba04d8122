package com.evnelix.control.init;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.evnelix.R;
import com.evnelix.control.tools.AppLogs;

/**
 * 通知开关：主界面启动时检查本应用的通知是否开启，关闭时提示用户去系统设置里开启
 * （提示框 from 为本类的类名，确定后 prepare + start 打开设置页）
 */
public final class FeatureTask {

	/**
	 * Created lazily on first getInstance; synchronized so two threads cannot each create one.
	 */
	private static FeatureTask instance = null;

	/**
	 * Built once by prepare and reused by every later start.
	 */
	private static Intent settingsIntent = null;

	public static synchronized FeatureTask getInstance() {
		if (instance == null) {
			instance = new FeatureTask();
		}
		return instance;
	}

	public static boolean isOpen(Context context) {
		// areNotificationsEnabled exists only from API 24, so older systems always count as
		// enabled and never see the prompt.
		if (Build.VERSION.SDK_INT < 24) {
			return true;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing NotificationManager also counts as enabled.
		return manager == null || manager.areNotificationsEnabled();
	}

	/**
	 * 通知已关闭：提示用户去开启
	 */
	public static void close(Context context) {
		ActivityLauncher.showAlertDialog(context, context.getString(R.string.feature_notify_title),
				context.getString(R.string.feature_notify_ok), context.getString(R.string.feature_notify_cancel),
				context.getString(R.string.feature_notify_content), FeatureTask.class.getCanonicalName(), "");
	}

	/**
	 * 准备本应用的通知设置页，低版本系统用应用详情页
	 */
	public static void prepare() {
		Context context = ApplicationBase.instance;
		// The per-app notification page and EXTRA_APP_PACKAGE exist from API 26; before that the
		// app details page is opened with a package: URI.
		if (Build.VERSION.SDK_INT >= 26) {
			settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
	}

	public static void start(Activity activity) {
		// Lets start work even when prepare was never called.
		if (settingsIntent == null) {
			prepare();
		}
		// A system without a matching settings screen throws here; the error is logged and nothing
		// opens.
		try {
			activity.startActivity(settingsIntent);
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}
}
