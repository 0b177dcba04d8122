/*
 * Shows the user's avatar beside a candidate verification photo whose local path arrives as the
 * "path" extra, and uploads that photo on request. The avatar is reloaded from userInfo on every
 * resume. The verification button calls initTitleBar, which shows a WaitDialog, records the local
 * path under "AuthPhotoPath" and starts an EventDispatcher. uploadListener uploads through
 * AccountApi.uploadImage and reports to handler19 with code 0 and a message on success, or code 1
 * on failure. handler19 then closes the dialog, and on success it also marks the verification
 * state and finishes.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.util.BitmapUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.view.BaseActivity;

public class ShowYourPhotoActivity extends BaseActivity {

	private Button leftButton;
	private ImageView headImage; 
	private ImageView authHeadImage;
	private Button authPhotoButton;
	private Button editHeadButton;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; every use goes through isBlank.
	 */
	private String photoPath = "";
	
	Bitmap bitmap = null; 
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
			.build();
	WaitDialog uploadDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_yourseft);
		
		photoPath = getIntent().getStringExtra("path");
		headImage = (ImageView) findViewById(R.id.img_of_my_head);
		authHeadImage = (ImageView) findViewById(R.id.img_of_my_auth_head);
		leftButton = (Button) findViewById(R.id.button_left);
		leftButton.setOnClickListener(clickListener);
		authPhotoButton = (Button) findViewById(R.id.btn_Auth_photo);
		authPhotoButton.setOnClickListener(clickListener);
		editHeadButton = (Button) findViewById(R.id.btn_edit_head);
		editHeadButton.setOnClickListener(clickListener);
		if(!ConstellationUtils.isBlank(photoPath))
		authHeadImage.setImageBitmap(BitmapUtils.decodeFile(photoPath));
	}
	 
	@Override
	protected void onResume() {
		// Runs on every resume, so an avatar changed while this screen was hidden, for example in
		// UserBaseInfoActivity, shows on return.
		if(!ConstellationUtils.isBlank(ApplicationBase.userInfo.getAvatar()))
			ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), headImage, displayOptions);
		super.onResume();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_left:
					finish();
					break;
					
				case R.id.btn_Auth_photo:
					initTitleBar();
					break;
					
				case R.id.btn_edit_head:
					Intent intent = new Intent(ShowYourPhotoActivity.this,UserBaseInfoActivity.class);
					startActivity(intent);
					break;

				default:
					break;
			}
		}
		
	};
	
	
	public final void initTitleBar(){
		// Without a local photo nothing is uploaded and no dialog appears.
		if(ConstellationUtils.isBlank(photoPath))
			return;

		uploadDialog = new WaitDialog(ShowYourPhotoActivity.this);
		uploadDialog.shrinkToSquare();
		uploadDialog.show();

		EventDispatcher headerDAgent=new EventDispatcher();
		headerDAgent.queueLogicEvent(new EventArgs(photoPath));
		headerDAgent.attachListeners(uploadListener,uploadListener);
		headerDAgent.startLogicThread();
		// The local path is saved before the upload result is known. A successful upload
		// overwrites it with the returned location, while a failure leaves the local path, which
		// ShowAuthPhotoActivity then decodes as a file.
		SharePreferenceHelp.getInstance(this).setStringValue("AuthPhotoPath", photoPath);
	}
	
	EventCallback uploadListener = new EventCallback() {
		@Override
		public void onEvent(EventArgs eventObject) {
			String [] arges = AccountApi.uploadImage(eventObject.getSender().toString());
			
			// Status "0" counts as success: the second element replaces the stored path and the
			// third is the message shown to the user.
			if(arges[0].equals("0")){
				SharePreferenceHelp.getInstance(ShowYourPhotoActivity.this).setStringValue("AuthPhotoPath", arges[1]);
				postResult(arges[2]);
			} else {
				handler19.sendEmptyMessage(1);
			}
		}
	};
	
	public final void postResult(Object obj){ 
		Message msg = new Message();
		msg.what = 0;
		msg.obj = obj;
		handler19.sendMessage(msg);
	}
	
	/**
	 * This handler closes the wait dialog on success and on failure.
	 */
	private Handler handler19 = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The local userInfo gets verification state "3" before the screen closes.
				ApplicationBase.userInfo.setAvatar_verify("3");
				ToastUtil.getInstance().show((String)msg.obj);
				uploadDialog.dismiss();
				finish();
				break;
			case 1:
				uploadDialog.dismiss();
				break;
			}
		};

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
