/*
 * Displays the current user's verification photo under a title built from their nickname. onCreate
 * reads the saved "AuthPhotoPath" preference. When it is blank, a background EventDispatcher runs
 * uploadListener, which asks AccountApi.fetchAvatarStatus for the photo, saves the returned
 * location to the same preference and passes it to handler18 for display. A saved value starting
 * with "http" is loaded through ImageLoader, and any other value is decoded as a local file. The
 * right button opens SetYourPhotoActivity to submit a new photo.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.util.BitmapUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.view.BaseActivity;

public class ShowAuthPhotoActivity extends BaseActivity {

	private TextView titleCenterText;
	private Button leftButton;
	private Button rightButton;
	private ImageView authPhotoImage;
	
	/**
	 * Caches in memory and on disk, so later visits can reuse the downloaded image.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_auth_photo);
		authPhotoImage = (ImageView) this.findViewById(R.id.my_auth_photo_img);
		titleCenterText = (TextView) findViewById(R.id.tv_title_center);
		leftButton = (Button) this.findViewById(R.id.button_left);
		leftButton.setOnClickListener(clickListener);
		
		rightButton = (Button) this.findViewById(R.id.button_right);
		rightButton.setOnClickListener(clickListener);
		
		titleCenterText.setText(ApplicationBase.userInfo.getNickname()+"的认证");
		
		String photoPath = SharePreferenceHelp.getInstance(this).getStringValue("AuthPhotoPath");
		if(ConstellationUtils.isBlank(photoPath)){
			EventDispatcher authDAgent=new EventDispatcher();
			authDAgent.queueLogicEvent(new EventArgs());
			authDAgent.attachLogicListener(uploadListener);
			authDAgent.startLogicThread();
			
		}else{
			// The prefix decides between a remote URL and a local file path; a local path is what
			// ShowYourPhotoActivity saves before its upload finishes.
			if(photoPath.startsWith("http")){
				ImageLoader.getInstance().displayImage(photoPath, authPhotoImage, displayOptions);
			}else{
				authPhotoImage.setImageBitmap(BitmapUtils.decodeFile(photoPath));
			}
			
		}
	}
	EventCallback uploadListener = new EventCallback() {
		@Override
		public void onEvent(EventArgs eventObject) {
			// The code treats a first element of "0" as success, with the photo location in the
			// second; any other status leaves the image empty and saves nothing.
			String [] arges = AccountApi.fetchAvatarStatus();
			
			if(arges[0].equals("0")){
				SharePreferenceHelp.getInstance(ShowAuthPhotoActivity.this).setStringValue("AuthPhotoPath", arges[1]);
				showPhoto(arges[1]);
			}
		}
	};
	
	/**
	 * Hands the location to handler18, which was created with the activity on the UI thread, so
	 * the ImageView is only touched there.
	 */
	public final void showPhoto(Object obj){ 
		Message msg = new Message();
		msg.what = 0;
		msg.obj = obj;
		handler18.sendMessage(msg);
	}
	
	private Handler handler18 = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String avater = (String)msg.obj;
				// A blank location is ignored.
				if(!ConstellationUtils.isBlank(avater))
					ImageLoader.getInstance().displayImage(avater, authPhotoImage, displayOptions);
				break;
			}
		};

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_left:
					finish();
					break;
					
				case R.id.button_right: //跳转到上传认证页
					Intent intent3 = new Intent(ShowAuthPhotoActivity.this,SetYourPhotoActivity.class);
					startActivityWithAnim(intent3);
					break;
	
				default:
					break;
			}
		}
	};
	

}
