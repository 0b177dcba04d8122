/*
 * Lets the user apply to become an anchor by showing the current avatar and an optional
 * verification photo, replacing either through the gallery or the camera followed by a square
 * crop, and submitting the application. Picture selection runs through chained activity results:
 * capture (request 1) or pick (request 2) leads to startCrop, whose result (request 3) uploads the
 * cropped file. The static pickMode decides whether that upload updates avatarUrl through an
 * EventDispatcher or verifyAvatarUrl through UploadAvatarTask. Background results return through
 * resultHandler messages or through onResult.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chatmatch.entity.AnchorInfo;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.task.FetchAnchorInfoTask;
import com.evnelix.view.task.SubmitAnchorInfoTask;
import com.evnelix.view.task.UploadAvatarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the TaskCallback for FetchAnchorInfoTask, SubmitAnchorInfoTask and UploadAvatarTask,
 * each of which is constructed with this activity.
 */
public class ApplyForAnchorActivity extends BaseActivity implements TaskCallback {
	
    private Button leftButton, rightButton, submitButton;
	private ImageView headImageView,editHeadView,photographView, picAuthImage;
	private RelativeLayout picAuthBox;
	/**
	 * Selects the upload target of the next crop result: 1 for the profile avatar, 2 for the
	 * verification photo. Because it is static, every instance shares it for as long as the
	 * process lives.
	 */
	public static int pickMode = 1;
	private UserInfo userInfo;
	
	/**
	 * Both paths are rebuilt from the current time in milliseconds before each capture or pick,
	 * e.g. imageDir/<millis>temp.jpg and tempDir/<millis>temp.jpg. They must still hold those
	 * values when the later results arrive.
	 */
	String cameraOutputPath = "";
	String cropOutputPath = "";
	boolean saving = false;
	
	/**
	 * avatarUrl starts as the user's current avatar and must be non-blank to submit.
	 * verifyAvatarUrl starts blank and must be filled unless avatar_verify_enable is "0".
	 */
	public String avatarUrl = "";
	public String verifyAvatarUrl = "";
	
	public static int taskUploadAvatar = 1;
	public static int taskSubmitAnchor = 2;
	public static int taskLoadAnchorInfo = 3;
	public static int taskRefreshUser = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_for_anchor);
		// An explicit UserInfo extra takes precedence over the global ApplicationBase.userInfo.
		// When both are null, setup stops with no listeners and no receiver, which the null checks
		// in the click listener, onActivityResult and onDestroy account for.
		UserInfo user = (UserInfo) this.getIntent().getSerializableExtra("UserInfo");
		userInfo = (user == null) ? ApplicationBase.userInfo:user;
		if(userInfo == null){
			return;
		}
		avatarUrl = userInfo.getAvatar();
		leftButton = (Button) this.findViewById(R.id.button_left);
        rightButton = (Button) this.findViewById(R.id.button_right);
        submitButton = (Button) this.findViewById(R.id.btn_sub);
        headImageView = (ImageView) this.findViewById(R.id.img_head);
        editHeadView = (ImageView) this.findViewById(R.id.imageView_head_bianji);
        picAuthImage = (ImageView) this.findViewById(R.id.layout_pic_authenticationInfo);
        photographView = (ImageView) this.findViewById(R.id.imageView_photograph);
        leftButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(backClickListener);
        submitButton.setOnClickListener(actionClickListener);
        headImageView.setOnClickListener(actionClickListener);
        editHeadView.setOnClickListener(actionClickListener);
        photographView.setOnClickListener(actionClickListener);
        picAuthBox = (RelativeLayout) this.findViewById(R.id.layout_pic_authenticationInfo_box);
        
        
        initTitleBar();
        
        // Keeps the audio route in step with the headset. Unplugging turns speaker mode off, and
        // on any other change speaker mode is on only while no headset is plugged in.
        AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {

			@Override
			public void onHeadsetUnplugged() {
				ApplyForAnchorActivity.applySpeakerMode(false);
			}

			@Override
			public void onHeadsetChanged() {
				if(!SoundManager.getInstance().isHeadsetPlugged()){
					ApplyForAnchorActivity.applySpeakerMode(true);
	            }else{
	            	ApplyForAnchorActivity.applySpeakerMode(false);
	            }
			}
        	
        });
        
        // Both actions are registered, but onReceive only acts on the album action.
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("com.evnelix.intent.action.OPEN_ALBLUM_ON_MYINFO");
        intfilter.addAction("com.evnelix.intent.action.OPEN_CANERA_ON_MYINFO");
        registerReceiver(openAlbumReceiver, intfilter );
        
        // The stored anchor data comes back in onResult under taskLoadAnchorInfo and may clear
        // avatarUrl or fill verifyAvatarUrl.
        new FetchAnchorInfoTask(this).start(new Void[0]);
        // Any other value, including the empty default when the key is missing, keeps the
        // verification section visible and makes the verification photo required on submit.
        if(SharedPrefsHelper.getString("avatar_verify_enable","").equals("0")){
        	findViewById(R.id.layout_pic_authenticationInfo_content).setVisibility(View.GONE);
        	findViewById(R.id.layout_pic_authenticationInfo_box).setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered once a user was available in onCreate
		if (userInfo != null) {
			unregisterReceiver(openAlbumReceiver);
		}
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);
	}
	
	/**
	 * Offers a local-picture item (id 1), plus a camera item (id 2) when the ApplicationBase
	 * device flag is false. It leaves pickMode untouched, so the upload target is whatever the
	 * last tap set.
	 */
	private BroadcastReceiver openAlbumReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, final Intent intent) {
			if(intent.getAction().equals("com.evnelix.intent.action.OPEN_ALBLUM_ON_MYINFO")){
				final MenuDialog dialog = new MenuDialog(ApplyForAnchorActivity.this);
			    List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
			    items.add(new DialogMenuItem(1, "本地图片"));
			    if(!ApplicationBase.isXiaomi)
			    	items.add(new DialogMenuItem(2, "手机拍摄"));
			    dialog.setItems(items);
			    dialog.setTitle("上传头像");
			    dialog.setItemListener(new MenuDialog.ItemSelectListener() {
					@Override
					public void onItemSelected(int menuId, MenuDialog thisDiaLogs) {
						// Item 1 opens a chooser for ACTION_PICK with request code 2, and the URI
						// it returns goes to startCrop. Item 2 starts the camera with request code
						// 1 and tells it to write the photo to cameraOutputPath.
						switch (menuId) {
						case 1:
							cameraOutputPath = StoragePaths.imageDir + "/"
									+ System.currentTimeMillis() + "temp.jpg";
							cropOutputPath = StoragePaths.tempDir + "/"
									+ System.currentTimeMillis() + "temp.jpg";
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent,
									getResources().getString(
											R.string.public_user_head_set_photo)),
									2);
							break;
						case 2:
							cameraOutputPath = StoragePaths.imageDir + "/"
									+ System.currentTimeMillis() + "temp.jpg";
							cropOutputPath = StoragePaths.tempDir + "/"
									+ System.currentTimeMillis() + "temp.jpg";
							Intent intent2 = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							intent2.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(cameraOutputPath)));
							startActivityForResult(intent2,
									1);
							
							break;

						default:
							break;
						}
					}

				});
				dialog.show();
			}
		}
	};
	
	
private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			default:
				break;
			}
		}

	};
	
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action needs a user; without one, only a network error toast is shown.
			if(userInfo == null){
				ToastUtil.getInstance().updateText("网络异常，请检查网络");
				return;
			}
			switch (v.getId()) {
			case R.id.btn_sub://提交申请
				// Submitting requires a non-blank avatar, and also the verification photo unless
				// avatar_verify_enable is "0". The outcome arrives in onResult under
				// taskSubmitAnchor.
				if(ConstellationUtils.isBlank(avatarUrl)){
					Toast.makeText(ApplyForAnchorActivity.this, "请修改你的头像", Toast.LENGTH_LONG).show();
					return;
				}
				if(!SharedPrefsHelper.getString("avatar_verify_enable","").equals("0") && ConstellationUtils.isBlank(verifyAvatarUrl)){
					Toast.makeText(ApplyForAnchorActivity.this, "请先上传认证审核头像", Toast.LENGTH_LONG).show();
					return;
				}
				new SubmitAnchorInfoTask(ApplyForAnchorActivity.this).start(new UserInfo[]{userInfo});
				break;
			 case R.id.imageView_head_bianji://更改头像
		            {
		            	// Targets the profile avatar. On the first use, as judged by the
		            	// showeduploadCommonPicdialog preference, PictureDialogActivity opens
		            	// instead of the menu, with from set to UserBaseInfoActivity.
		            	pickMode = 1;
		            	boolean showeduploadCommonPicdialog = SharePreferenceHelp.getInstance(ApplyForAnchorActivity.this).getBooleanValue("showeduploadCommonPicdialog", false);
						if (!showeduploadCommonPicdialog) {
							Intent intent = new Intent(ApplyForAnchorActivity.this, PictureDialogActivity.class);
							intent.putExtra("from", "UserBaseInfoActivity");
							startActivity(intent);
						} else {
							// Uses the same items and request codes as the menu in
							// openAlbumReceiver.
							final MenuDialog dialog = new MenuDialog(ApplyForAnchorActivity.this);
						    List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
						    items.add(new DialogMenuItem(1, "本地图片"));
						    if(!ApplicationBase.isXiaomi)
						    	items.add(new DialogMenuItem(2, "手机拍摄"));
						    dialog.setItems(items);
						    dialog.setTitle("上传头像");
						    dialog.setItemListener(new MenuDialog.ItemSelectListener() {
								@Override
								public void onItemSelected(int menuId, MenuDialog thisDiaLogs) {
									switch (menuId) {
									case 1:
										cameraOutputPath = StoragePaths.imageDir + "/"
												+ System.currentTimeMillis() + "temp.jpg";
										cropOutputPath = StoragePaths.tempDir + "/"
												+ System.currentTimeMillis() + "temp.jpg";
										Intent intent = new Intent(Intent.ACTION_PICK);
										intent.setType("image/*");
										startActivityForResult(Intent.createChooser(intent,
												getResources().getString(
														R.string.public_user_head_set_photo)),
												2);
										break;
									case 2:
										cameraOutputPath = StoragePaths.imageDir + "/"
												+ System.currentTimeMillis() + "temp.jpg";
										cropOutputPath = StoragePaths.tempDir + "/"
												+ System.currentTimeMillis() + "temp.jpg";
										Intent intent2 = new Intent(
												android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
										intent2.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(cameraOutputPath)));
										startActivityForResult(intent2,
												1);
										
										break;

									default:
										break;
									}
								}

							});
							dialog.show();
						}
		            }
		            break;
			 case R.id.imageView_photograph: //拍摄认证头像
		            {
		            	// The verification photo can only come from the camera: request 1 leads to
		            	// the crop, and because pickMode is 2, the crop result goes to
		            	// UploadAvatarTask.
		            	pickMode = 2;
		            	cameraOutputPath = StoragePaths.imageDir + "/"
								+ System.currentTimeMillis() + "temp.jpg";
						cropOutputPath = StoragePaths.tempDir + "/"
								+ System.currentTimeMillis() + "temp.jpg";
						Intent intent2 = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						intent2.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(cameraOutputPath)));
						startActivityForResult(intent2,
								1);
		            }
		            break;
		            
			 default:break;
			}
		}
	};
	
	/**
	 * Loads avatarUrl with 14 dp rounded corners, converted to pixels for this display, and shows
	 * the square default header while loading or on failure. A blank URL sets the default header
	 * as the background. This runs again after message 4 and when the stored anchor info clears
	 * the avatar.
	 */
	public void initTitleBar(){
		if (!ConstellationUtils.isBlank(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, headImageView, new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header_square)
            .showImageOnFail(R.drawable.ms_common_def_header_square)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 14.0F)))
            .build());
        } else {
        	headImageView.setBackgroundResource(R.drawable.ms_common_def_header);
        }
	}
	
	private void findContentView(){
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha.
		if(!ConstellationUtils.isBlank(verifyAvatarUrl)){
			DisplayImageOptions vipLevelImageDIO = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).
			bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(verifyAvatarUrl, picAuthImage, vipLevelImageDIO);
		}
	}
	
	/**
	 * Cancelled results do nothing, including the super call. For the others, requests 1 and 2
	 * both feed startCrop and request 3 uploads the cropped file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(userInfo == null){
			ToastUtil.getInstance().updateText("网络异常，请检查网络");
			return;
		}
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				try {
					// The camera wrote its photo to cameraOutputPath, so the crop reads that file
					// rather than the returned intent. Any exception is swallowed, which ends the
					// chain.
					startCrop(Uri.fromFile(new File(cameraOutputPath)));
				} catch (Exception e) {
				}
			}
			if (requestCode == 3) {
				// The crop writes its image to cropOutputPath, and that file is what gets
				// uploaded; the returned intent is only checked for being non-null.
				if (data != null) {
					try {
						Uri uri = Uri.fromFile(new File(cropOutputPath));
						if (uri == null)
							return;
						// The loading indicator is dismissed by resultHandler message 3 or 4 on
						// the avatar path, or by onResult for taskUploadAvatar.
						showLoading(true, true);
						if (pickMode == 1) {
							// The dispatcher receives the file path as its first event and
							// uploadCallback as both listeners. The callback uploads when the
							// event is not async and handles the outcome when it is.
							EventDispatcher headerDAgent = new EventDispatcher();
							EventArgs args = new EventArgs(cropOutputPath);
							headerDAgent.queueLogicEvent(args);
							headerDAgent.attachListeners(uploadCallback,
									uploadCallback);
							headerDAgent.startLogicThread();
						} else {
							new UploadAvatarTask(this).start(new String[]{cropOutputPath});
						}
					} catch (Exception e) {

					}
				}
			}
			if (requestCode == 2) {
				if (data != null) {
					try {
						// The gallery returns the picked image's URI in the intent data, and it is
						// cropped directly.
						startCrop(data.getData());
					} catch (Exception e) {
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Requests a 1:1 crop scaled to imgSize by imgSize pixels at quality 85. With return-data
	 * false, CropPhoto writes the result to cropOutputPath and reports request code 3. A missing
	 * crop activity is ignored, so the chain stops.
	 */
	private void startCrop(Uri sourceUri) {
		final int imgSize = ApplicationBase.getImageSize();
		try {
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(sourceUri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("quality", 85);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", imgSize);
			intent.putExtra("outputY", imgSize);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(new File(cropOutputPath)));
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {

		}
	}
	
	/**
	 * This override and the finish and onKeyDown overrides below only call the superclass.
	 */
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 上传头像
	 */
	private EventCallback uploadCallback = new EventCallback() {
		// On the non-async call it uploads the file at the sender path with
		// AccountApi.uploadAvatar and queues the returned EventArgs as a UI event. On the async
		// call, a sender equal to true means success: args[1] is the large avatar URL and args[2]
		// the avatar URL, stored on userInfo and globally before message 4. A failure with args
		// goes through postError.
		@Override
		public void onEvent(EventArgs eventObject) {
			if (eventObject.async) {
				if (eventObject.getSender().equals(true)) {
					String[] filePath = (String[]) eventObject.getArgs();
					userInfo.setAvatar_large(filePath[1]);
					userInfo.setAvatar(filePath[2]);
					avatarUrl = filePath[2];
					ApplicationBase.userInfo = userInfo;
					resultHandler.sendEmptyMessage(4);
				} else if(eventObject.getArgs()!=null){
					postError(eventObject.getArgs().toString());
				}
			} else {
				EventArgs ea = AccountApi.uploadAvatar(eventObject.getSender().toString());
				eventObject.getDispatcher().queueUiEvent(ea);
				eventObject.getDispatcher().sendDispatchMessage();
			}
		}
	};
	
	/**
	 * Created on the main thread with the activity, so its views and toasts are touched there.
	 * Message 4 follows an avatar upload, message 3 carries error text in obj, and 0 and 1 report
	 * a save outcome. Case 1 falls into default, which only breaks.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 保存成功
				
				dismissLoading();
				UserFacade uf = new UserFacade();
				uf.saveUserInfo(userInfo);
				ApplicationBase.userInfo = userInfo;
				BroadcastSender.sendUserInfoRefresh(ApplyForAnchorActivity.this, userInfo);
				saving = false;
				// finish() runs before the toast is shown, and DialogUtil is given this Activity
				// as its context.
				finish();
				DialogUtil.showToast(ApplyForAnchorActivity.this, null, "保存信息成功", 0);
				break;
			case 4://刷新头像
				// Persists the new avatar and broadcasts the refreshed user before redrawing the
				// head view; the activity stays open.
				dismissLoading();
				UserFacade uff = new UserFacade();
				uff.saveUserInfo(userInfo);
				BroadcastSender.sendUserInfoRefresh(ApplyForAnchorActivity.this, userInfo);
				initTitleBar();
				break;
			case 1:// 保存失败
				dismissLoading();
				String errorMsg = (String) msg.obj;
				Toast.makeText(ApplyForAnchorActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			default:
				break;
			case 3:
				dismissLoading();
				String error = (String) msg.obj;
				ToastUtil.getInstance().updateText(error);
				break;
			}
		}
	};
	
	/**
	 * Sends the error as message 3 so the toast and dismissLoading run on the handler's thread.
	 * The handler casts obj to String, so callers pass text.
	 */
	public void postError(Object o) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = o;
		resultHandler.sendMessage(msg);
	}

	/**
	 * Task results arrive keyed by taskID, and each task fills dataMap with its own keys.
	 */
	@Override
	public void onResult(int taskID, Map<String, Object> dataMap) {
		
		if(taskID == taskUploadAvatar){
			String avatarURL = (String) dataMap.get("avatar");
			String code = (String) dataMap.get("code");
			// A verification upload succeeds only with a non-blank URL and code "0". Otherwise the
			// server message is shown, or a generic retry text when that message is blank.
			if(!ConstellationUtils.isBlank(avatarURL)&&code.equals("0")){
				verifyAvatarUrl = avatarURL;
				findContentView();
				dismissLoading();
			}else{
				dismissLoading();
				String message = (String) dataMap.get("message");
				if(ConstellationUtils.isBlank(message)){
					ToastUtil.getInstance().updateText("上传失败,请重试");
				}else{
					ToastUtil.getInstance().updateText(message);
				}
			}
		}else if(taskID == taskLoadAnchorInfo){
			AnchorInfo anchorInfo = (AnchorInfo) dataMap.get("anchorInfo");
			if(anchorInfo != null){
				// avatar_status "0" clears avatarUrl and the head view, so submitting is refused
				// until a new avatar is uploaded. Any verify_avatar_status other than "0" reuses
				// the stored verification photo, which then satisfies the submit check.
				if(anchorInfo.avatar_status.equals("0")){
					avatarUrl = "";
					initTitleBar();
				}
				if(!anchorInfo.verify_avatar_status.equals("0")){
					verifyAvatarUrl = anchorInfo.verify_avatar;
					findContentView();
				}
			}
		}
		// This is checked independently of the chain above. The result is unboxed, so dataMap must
		// contain it. On success, avatar_verify "3" is stored in preferences and on the global
		// user, the user is saved, UPDATE_MORE_SET_ANCHOR_ENTER is broadcast and the activity
		// closes. On failure it stays open for another attempt.
		if(taskID == taskSubmitAnchor){
			dismissLoading();
			boolean isCertificated = (Boolean) dataMap.get("result");
			if (isCertificated) {
				Toast.makeText(this, "提交成功,请等待审核", Toast.LENGTH_LONG).show();
				//使用本地数据存储
				SharedPrefsHelper.saveString("avatar_verify", "3");
				ApplicationBase.userInfo.setAvatar_verify("3");
				UserFacade uff = new UserFacade();
				uff.saveUserInfo(userInfo);
				Intent intent = new Intent("UPDATE_MORE_SET_ANCHOR_ENTER");
				sendBroadcast(intent);
				finish();
				
			}else{
				Toast.makeText(this, "提交审核失败", Toast.LENGTH_LONG).show();
			}
		}
	}	
}
