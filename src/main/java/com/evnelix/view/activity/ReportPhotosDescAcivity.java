package com.evnelix.view.activity;

import java.util.Map;

import org.json.JSONObject;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnelix.R;
import com.evnelix.control.util.BitmapUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.task.UserActionTask;
import com.evnelix.view.BaseActivity;

/**
 * 举报说明：填写举报内容，可附一张截图，提交到 report.php（UserActionTask，结果 1）。
 * extra：userid 被举报的用户，reportType 举报原因（1-5）。
 */
public class ReportPhotosDescAcivity extends BaseActivity implements TaskCallback {

	private static final int REQUEST_PICK = 1;

	private String userId;
	private int reportType;
	private String attachmentPath;
	private EditText descEdit;
	private ImageView attachmentImage;
	private Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_photos_desc);
		userId = getIntent().getStringExtra("userid");
		// The report type defaults to 1 when the extra is missing.
		reportType = getIntent().getIntExtra("reportType", 1);

		descEdit = (EditText) findViewById(R.id.et_report_desc);
		attachmentImage = (ImageView) findViewById(R.id.img_report_photo);
		submitButton = (Button) findViewById(R.id.button_right);
		findViewById(R.id.button_left).setOnClickListener(clickListener);
		attachmentImage.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.img_report_photo: // 添加截图
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK);
				break;
			case R.id.button_right: // 提交
				// The button is disabled to stop a second submit; onResult re-enables it.
				submitButton.setEnabled(false);
				// The argument order is userid, report type, trimmed description, attachment path.
				// An empty path means no screenshot.
				new UserActionTask(ReportPhotosDescAcivity.this).execute(new String[] { userId,
						String.valueOf(reportType), descEdit.getText().toString().trim(),
						attachmentPath == null ? "" : attachmentPath });
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a uri, keeps the previous attachment.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			// A uri that cannot be resolved to a path also leaves the previous attachment in
			// place.
			if (path != null) {
				attachmentPath = path;
				attachmentImage.setImageBitmap(BitmapUtils.decodeFile(path));
			}
		}
	}

	/**
	 * A file: uri gives its path directly. Other uris are resolved through the MediaStore DATA
	 * column, which yields null when there is no cursor or no row.
	 */
	private String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed in finally so it is released even if reading the row throws.
			cursor.close();
		}
	}

	@Override
	public void onResult(int taskType, Map<String, Object> result) {
		// Only task type 1, the report, is handled here.
		if (taskType != 1) {
			return;
		}
		// Re-enabling comes first so every outcome below, errors included, allows another try.
		submitButton.setEnabled(true);
		String resultStr = (String) result.get("result");
		// A null result is shown as a network error.
		if (resultStr == null) {
			ToastUtil.getInstance().show(getString(R.string.http_network_error));
			return;
		}
		try {
			JSONObject json = new JSONObject(resultStr);
			int errno = json.optInt("errno", -1);
			if (errno == 0) {
				ToastUtil.getInstance().show("举报成功");
				finish();
			} else {
				ToastUtil.getInstance().show(json.optString("content", "举报失败"));
			}
		} catch (Exception e) {
			ToastUtil.getInstance().show("举报失败");
		}
	}
}
