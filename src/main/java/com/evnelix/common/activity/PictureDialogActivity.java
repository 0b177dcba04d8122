/*
 * Shows a full-screen, title-less confirmation dialog whose message and button action depend on
 * who opened it, as named by the "from" intent extra. onCreate reads the "from" and "opentype"
 * extras, turning a missing value into an empty string, then picks the message and hides the
 * checkbox for some callers. The confirm layout's listener then runs the step for that caller: it
 * may store a "shown" flag in shared preferences, send a broadcast, open a page or show a picker,
 * and it always closes the dialog. The static photoPicker is set from outside and must be in place
 * before either album-manager caller confirms. It is cleared only when the activity really
 * finishes.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.photo.UserPhotoView;

public class PictureDialogActivity extends Activity {

	private LinearLayout confirmButtonLayout;
	private TextView contactText;
	private ImageView headImage;
	private CheckBox confirmCheckBox;
	/**
	 * Never null after onCreate, so every equals check here and in the click handler can run on it
	 * directly.
	 */
	private String fromSource = "";
	public static UserPhotoView photoPicker = null;
	/**
	 * Read only for the "NewChatActivity" caller: "1" broadcasts the album action, "2" the camera
	 * action, and any other value broadcasts nothing.
	 */
	private  String openType="";

	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sendpic_dialog_layout);
		confirmButtonLayout = (LinearLayout) findViewById(R.id.layout_btn2);
		confirmButtonLayout.setOnClickListener(buttonClickListener);
		contactText = (TextView) findViewById(R.id.txt_gurad_contact);
		confirmCheckBox = (CheckBox) findViewById(R.id.confirm_cb);
		headImage = (ImageView) findViewById(R.id.img_guard_head);
		fromSource = getIntent().getStringExtra("from");
		if (fromSource == null) {
			fromSource = "";
		}
		openType=getIntent().getStringExtra("opentype");
        if(openType==null){
		openType="";
         }


		// The lookup with an empty id only decides whether the fixed head drawable is set; when it
		// returns null the layout's own image stays.
		UserFacade uf = new UserFacade();
		userInfo = uf.getUserDetail("");
		if (userInfo != null) {

			headImage.setImageResource(R.drawable.xiaomishu);

		}

		if (fromSource.equals("View_UserAlbumManager_private")) {
			contactText.setText("注意：私照必须是本人且露出漂亮的脸蛋，黄图将一律删除。别人解锁查看后你将获得积分。");
			// The warning is shown in red (an empty colour string throws).
			contactText.setTextColor(Color
					.parseColor("#FF4444"));
		}

		// For this caller the checkbox is hidden, so the confirm handler below records no "shown"
		// flag.
		if (fromSource.equals("MainTabActivity")) {
			confirmCheckBox.setVisibility(View.GONE);
			contactText.setText("亲!请认真阅读聊吧赚钱攻略,可以让您轻轻松松赚钱!也可以从\"我\"-\"我的钱包\"里面去阅读。");

		}
		if(fromSource.equals("NewChatActivity_popedExtraCoinTip")){
			confirmCheckBox.setVisibility(View.GONE);
			// Gender "1" and "2" pick different saved tips, and any other value leaves the
			// layout's text. When no tip was saved, the empty default blanks the text.
			if(ApplicationBase.loginInfo.getGender().equals("1")){
				String tip=SharedPrefsHelper.getString("sendmsg_tips", "");
				 contactText.setText(tip);
			}
			if(ApplicationBase.loginInfo.getGender().equals("2")){
				String tip= SharedPrefsHelper.getString("sendmsg_tips_female", "");
				contactText.setText(tip);
			}
			
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the confirm layout is given this listener, so layout_btn2 is the only id
			// handled.
			switch (v.getId()) {
			case R.id.layout_btn2:
				if (fromSource.equals("NewChatActivity")) {
					// A ticked box records that this dialog was shown, under a key for each dialog
					// kind. "View_UserAlbumManager" and "UserBaseInfoActivity" share the
					// common-upload key, so ticking it in one marks both.
					if (confirmCheckBox.isChecked()) {
						SharePreferenceHelp.getInstance(
								PictureDialogActivity.this).setBooleanValue(
								"showedsendpicdialog", true);
					}
				    if(openType.equals("1")){
				    	ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.OPEN_ALBLUM_ON_NEWCHAT"));
				    }
				    if(openType.equals("2")){
				    	ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.OPEN_CAMERA_ON_NEWCHAT"));
				    }
				} 
				else if (fromSource.equals("MainTabActivity")) {
					ActivityLauncher.openSetHelp(PictureDialogActivity.this,
							"makemoneystrategy", null, null);
				} else if (fromSource.equals("NewChatActivity_private")) {
					if (confirmCheckBox.isChecked()) {
						SharePreferenceHelp.getInstance(
								PictureDialogActivity.this).setBooleanValue(
								"showedsendpicdialog", true);
					}
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"));
				} else if (fromSource.equals("View_UserAlbumManager")) {
					if (confirmCheckBox.isChecked()) {
						SharePreferenceHelp.getInstance(
								PictureDialogActivity.this).setBooleanValue(
								"showeduploadCommonPicdialog", true);
					}
					// The picker comes from the static field, which the caller that launched this
					// dialog must have set.
					PictureDialogActivity.photoPicker.showPickDialog();
				} else if (fromSource.equals("View_UserAlbumManager_private")) {
					if (confirmCheckBox.isChecked()) {
						SharePreferenceHelp.getInstance(
								PictureDialogActivity.this).setBooleanValue(
								"showeduploadPrivatePicdialog", true);
					}
					PictureDialogActivity.photoPicker.showPickDialog();
				}
				
				else if(fromSource.equals("NewChatActivity_popedExtraCoinTip")){
					// only closes the dialog
				}
				else if(fromSource.equals("UserBaseInfoActivity"))
				{
					if (confirmCheckBox.isChecked()) {
						SharePreferenceHelp.getInstance(
								PictureDialogActivity.this).setBooleanValue(
								"showeduploadCommonPicdialog", true);
					}
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.OPEN_ALBLUM_ON_MYINFO"));
				}
				// Every caller, including an unknown "from" value, ends by closing the dialog.
				finish();
				break;
			}
		}
	};

	protected void onDestroy() {
		// kept while the dialog is only recreated, e.g. turned
		if (isFinishing()) photoPicker=null;
		super.onDestroy();
	}

}
