/*
 * Shows a full-screen version-upgrade prompt filled from static fields of Upgrade, which must hold
 * the title, description and download URL before this activity starts. Tapping upgrade with an SD
 * card mounted starts a FileDownloader for the URL. Its listener keeps a progress notification
 * under id 100003, cancels it on success or error, and on success opens InstallApkActivity with
 * the saved file's path. The activity finishes right after starting the download, so the
 * listener's callbacks run after the prompt has closed. Tapping the other option just closes it.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.more.entity.Upgrade;

public class VersionUpgradeActivity extends Activity implements View.OnClickListener {
	
	
	private LinearLayout upgradeLayout,noUpgradeLayout;
	private TextView titleText,contentText;
	/**
	 * Null until the first progress callback; later callbacks reuse it to update the same
	 * notification.
	 */
	private Notification.Builder notificationBuilder;
	
	private int updateFlag=0;

	
	private String placeholderText="";
	private String description="";
	private String downloadUrl="";
	private String title="";
	CustomizeDialog2 upgradeDialog =null;
	private String  apkPath="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.version_upgrade_layout);
		
		// The values are copied once here, so changes made to Upgrade later do not reach this
		// screen.
		updateFlag=Upgrade.update;
		description=Upgrade.update_desc;
		title=Upgrade.title;
		downloadUrl=Upgrade.downurl;

		upgradeLayout=(LinearLayout)findViewById(R.id.ll_upgrade);
		noUpgradeLayout=(LinearLayout)findViewById(R.id.ll_no_upgrade);
		contentText=(TextView)findViewById(R.id.tv_upgrade_content);
		titleText=(TextView)findViewById(R.id.txt_version_upgrade);
		titleText.setText(title);
		contentText.setText(description);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_upgrade:
			if (MediaManager.isSdCardMounted()) {

				FileDownloader loader = new FileDownloader(downloadUrl,
						new FileDownloader.DownloadListener() {
							@Override
							public void onProgress(final int progress) {

								// The first progress call creates the notification through the
								// helper and keeps its builder. Later calls set the text as, say,
								// "42%" and post it again under the same id, so one notification
								// is updated in place.
								if (notificationBuilder == null) {
									notificationBuilder = NotificationHelper
											.showProgressNotification("", "",
													progress);
								} else {
									notificationBuilder
											.setContentInfo(progress + "%");
									Notification notification = notificationBuilder
											.build();
									NotificationHelper
											.getNotificationManager(
													VersionUpgradeActivity.this
															.getApplication())
											.notify(
													100003,
													notification);
								}
							}

							@Override
							public void onSuccess(String filePath) {
								// The progress notification is removed before the installer opens.
								NotificationHelper
										.cancelNotification(100003);
								apkPath = filePath;
								Intent intent = new Intent(
										VersionUpgradeActivity.this,
										InstallApkActivity.class);
								// InstallApkActivity receives the downloaded file's path under
								// this key.
								intent.putExtra("m_strFileApk", apkPath);
								startActivity(intent);
							}

							@Override
							public void onError() {

								// A failed download also clears the progress notification before
								// the toast.
								NotificationHelper
										.cancelNotification(100003);
								ToastUtil.getInstance().updateText("");

							}
						},true);
				loader.start();

			} else {
				ToastUtil.getInstance().updateText("");
			}
			
			// Runs whether or not a download started, so the prompt always closes after a tap on
			// upgrade.
			this.finish();

			break;
		case R.id.ll_no_upgrade:
			this.finish();
			break;
		default:
			break;
		}
	}



	
}
