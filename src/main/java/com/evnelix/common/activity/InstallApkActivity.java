package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.tools.AppLogs;
import com.evnotor.ubk.sdk.util.ApkFileProvider;

import java.io.File;

/**
 * 新版本下载完成后询问是否安装（m_strFileApk 为 apk 路径），确定后交给系统安装器
 */
public class InstallApkActivity extends Activity implements View.OnClickListener {

	private String apkPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog_layout);
		apkPath = getIntent().getStringExtra("m_strFileApk");

		((TextView) findViewById(R.id.control_customize_dialog_title)).setText(R.string.diao_title_string);
		((TextView) findViewById(R.id.control_customize_dialog_view_switch)).setText(R.string.install_apk_text);
		TextView okButton = (TextView) findViewById(R.id.control_customize_dialog_button_ok);
		okButton.setText(R.string.install_apk_ok);
		okButton.setOnClickListener(this);
		findViewById(R.id.control_customize_dialog_button_cancel_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.control_customize_dialog_button_ok && apkPath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(ApkFileProvider.uriFor(this, new File(apkPath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				AppLogs.logException(e);
			}
		}
		finish();
	}
}
