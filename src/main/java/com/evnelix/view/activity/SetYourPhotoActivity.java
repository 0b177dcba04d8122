package com.evnelix.view.activity;

import java.io.File;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.evnelix.R;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.view.BaseActivity;

/**
 * 拍摄认证照片：拍照后把照片路径交给 ShowYourPhotoActivity（extra "path"）去上传。
 */
public class SetYourPhotoActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;

	private String cameraOutputPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_your_photo);
		// The activity may be recreated while the camera is in front. Without the restored path,
		// the camera result would be dropped.
		if (savedInstanceState != null) {
			cameraOutputPath = savedInstanceState.getString("cameraOutputPath");
		}
		Button leftButton = (Button) findViewById(R.id.button_left);
		leftButton.setOnClickListener(clickListener);
		Button takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraOutputPath", cameraOutputPath);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.btn_take_photo: // 拍摄认证照片
				// The millisecond prefix gives each shot a new file name, such as
				// <millis>auth.jpg.
				cameraOutputPath = StoragePaths.imageDir + "/" + System.currentTimeMillis() + "auth.jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraOutputPath)));
				startActivityForResult(intent, REQUEST_CAMERA);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flow moves on only when the camera actually wrote the file; otherwise the user stays
		// here to try again.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraOutputPath != null
				&& new File(cameraOutputPath).exists()) {
			Intent intent = new Intent(this, ShowYourPhotoActivity.class);
			intent.putExtra("path", cameraOutputPath);
			startActivity(intent);
			// Finishing here makes back from ShowYourPhotoActivity skip this page.
			finish();
		}
	}
}
