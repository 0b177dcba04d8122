/*
 * Collects a new user's nickname, birthday, gender and avatar, uploads the avatar, and submits the
 * profile before moving on to the main screen. Avatar selection goes through the gallery or the
 * camera, then a crop screen that writes into photoPath, then an upload on an EventDispatcher
 * logic thread whose result sets avatarUrl. The finish button validates the fields and starts a
 * second logic thread running saveInfoCallback. Both background paths report back through
 * messageHandler, which dismisses the wait dialogs, shows toasts, and on success copies the
 * profile into ApplicationBase.userInfo and local storage. releaseWakeLock is called after each
 * field change to enable the finish button.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.BitmapLoader;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.common.SessionCache;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.dao.UserLoginDao;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {

	public Boolean registerFlag = false;

	/**
	 * Temporary JPEG path shared by the camera capture and the crop output; it is set when the
	 * avatar icon is tapped and cleared to empty when a gallery pick returns no data.
	 */
	String photoPath=null;

	/**
	 * Remote large-avatar address, set only by a successful upload and reset to empty by a failed
	 * one; submission is refused while it is empty.
	 */
	private String avatarUrl=null;

	/**
	 * 是否已显示性别提示框
	 */
	private boolean isShowDialog = false;
	/**
	 * 性别 1为男 2为女
	 */
	int gender = 0;

	private Button backButton;

	/**
	 * 完成按钮
	 */
	private Button nextButton;

	private RelativeLayout manLayout;
	private RelativeLayout womanLayout;

	private EditText nicknameEdit;
	private TextView birthdayText;
	/**
	 * Birthday string sent to the server, filled either from the stored profile or from the date
	 * picker in unpadded year-month-day form.
	 */
	private String birthdayValue = "";

	private EditText spareEditOne = null;
	private EditText spareEditTwo = null;

	private Button spareButtonOne = null;
	private Button spareButtonTwo = null;

	private TextView manText;
	private TextView womanText;

	private ImageView avatarImage;

	private EditText inviteCodeEdit;//邀请码

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressWarnings("deprecation")

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

	/**
	 * Wait dialog shown during the avatar upload; messages 3 and 4 dismiss it.
	 */
	private WaitDialog uploadDialog;
	/**
	 * Wait dialog shown while the profile is submitted; messages 0, 1, 3 and 4 dismiss it.
	 */
	private WaitDialog loadingDialog12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_detail);

		// Each image gets one of its six decorative drawables at random on every creation.
		ImageView imageView1 = (ImageView)findViewById(R.id.image1);
		ImageView imageView2 = (ImageView)findViewById(R.id.image2);
		ArrayList<Integer> sbs1 = new ArrayList<>();
		sbs1.add(R.drawable.sb1);
		sbs1.add(R.drawable.sb3);
		sbs1.add(R.drawable.sb5);
		sbs1.add(R.drawable.sb7);
		sbs1.add(R.drawable.sb9);
		sbs1.add(R.drawable.sb11);

		ArrayList<Integer> sbs2 = new ArrayList<>();
		sbs2.add(R.drawable.sb2);
		sbs2.add(R.drawable.sb4);
		sbs2.add(R.drawable.sb6);
		sbs2.add(R.drawable.sb8);
		sbs2.add(R.drawable.sb10);
		sbs2.add(R.drawable.sb12);
		Random random = new Random();
		imageView1.setBackgroundResource(sbs1.get(random.nextInt(sbs1.size())));
		imageView2.setBackgroundResource(sbs2.get(random.nextInt(sbs2.size())));

		backButton = (Button) this.findViewById(R.id.bt_back);
		// Coming from registration hides the back button, so the user cannot return to login from
		// here.
		if(getIntent().getBooleanExtra("isRegister", false)){
			backButton.setVisibility(View.GONE);
		}

		nextButton = (Button) this.findViewById(R.id.next_button);
		manLayout = (RelativeLayout) this.findViewById(R.id.ll_man);
		womanLayout = (RelativeLayout) this.findViewById(R.id.ll_women);

		nicknameEdit = (EditText) this.findViewById(R.id.et_nickname);
		birthdayText = (TextView) this.findViewById(R.id.et_birthday);

		manText = (TextView) this.findViewById(R.id.tv_man);
		womanText = (TextView) this.findViewById(R.id.tv_woman);

		avatarImage = (ImageView) this.findViewById(R.id.imIcon);

		inviteCodeEdit= (EditText) this.findViewById(R.id.et_invitecode);


		birthdayText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		avatarImage.setOnClickListener(clickListener);
		manLayout.setOnClickListener(clickListener);
		womanLayout.setOnClickListener(clickListener);
		nicknameEdit.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		// Limits the nickname by encoded byte length; see nicknameFilter.
		nicknameEdit.setFilters(new InputFilter[] { nicknameFilter });

		nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				releaseWakeLock();
			}
		});
		birthdayText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				releaseWakeLock();
			}
		});


		// The session cache is applied first and the stored profile below overrides it, so when
		// ApplicationBase.userInfo exists, its nickname wins, and so does its gender when that
		// gender is 1 or 2.
		if (!ConstellationUtils.isBlank(SessionCache.cachedUserId)) {
			nicknameEdit.setText(SessionCache.cachedUserId);
			releaseWakeLock();
		}
		// The cached value is matched against gender codes: m, 1 or 男 select male, and f, 2 or 女
		// select female. Anything else leaves gender at 0.
		if (!ConstellationUtils.isBlank(SessionCache.cachedNickname)) {
			if (SessionCache.cachedNickname.equals("m")
					|| SessionCache.cachedNickname.equals("1")
					|| SessionCache.cachedNickname.equals("男")) {
				applyMaleStyle();
			} else if (SessionCache.cachedNickname.equals("f")
					|| SessionCache.cachedNickname.equals("2")
					|| SessionCache.cachedNickname.equals("女")) {
				applyFemaleStyle();
			}
		}
		if (ApplicationBase.userInfo != null) {// 已有用户资料
			nicknameEdit.setText(ApplicationBase.userInfo.getNickname());
			if ("2".equals(ApplicationBase.userInfo.getGender())) {
				applyFemaleStyle();
			} else if ("1".equals(ApplicationBase.userInfo.getGender())) {
				applyMaleStyle();
			}

			birthdayValue = ApplicationBase.userInfo.getBirthday();
			birthdayText.setText(birthdayValue);
		}
		SharePreferenceHelp.getInstance(this).getStringValue("preGender", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap; message 4 checks isRecycled before showing it.
		if (this.avatarBitmap != null) {
			this.avatarBitmap.recycle();
			this.avatarBitmap = null;
		}
	}

	/**
	 * Enables the finish button. The actual checks on nickname, birthday, gender and avatar happen
	 * in the click handler, which shows a toast for the first missing field.
	 */
	final void releaseWakeLock() {
		boolean nickname = !"".equals(birthdayText.getText())
				&& !"".equals(nicknameEdit.getText().toString().replace("+", ""));
		boolean pic = !TextUtils.isEmpty(this.avatarUrl);
		nextButton.setEnabled(true);
	}

	/**
	 * Handles a tap on the male option: it shows the one-time gender warning, then marks male.
	 */
	public final void initTitleBar() {
		showGenderNotice();
		applyMaleStyle();
	}

	/**
	 * Highlights the male layout, greys the female one and sets gender to 1.
	 */
	private void applyMaleStyle() {
		manLayout.setBackgroundResource(R.drawable.ms_gender_male_pressed);
		womanLayout.setBackgroundResource(R.drawable.ms_gender_normal);
		manText.setTextColor(this.getResources().getColor(R.color.blug_delault));
		womanText.setTextColor(this.getResources().getColor(R.color.defaultcolor));
		gender = 1;
		releaseWakeLock();
	}

	/**
	 * The warning is shown at most once per activity instance, because isShowDialog is set before
	 * the dialog appears; later gender taps switch without it.
	 */
	private void showGenderNotice() {
		if (!isShowDialog) {
			isShowDialog = true;
			CustomizeDialog2 customizeDialog = new CustomizeDialog2(this);
			customizeDialog.setMessageLeft("注册完成后不能修改性别");
			customizeDialog.configureButtons(
					CustomzieHelp.DialogType.ok,
					new CustomizeDialog2.OnPickListener() {

						@Override
						public void onPick(
								CustomzieHelp.DialogPick paramPick,
								CustomizeDialog2 paramCustomizeDialog) {
							if (CustomzieHelp.DialogPick.ok.equals(paramPick)) {
								paramCustomizeDialog.cancel();
							}
						}
					});
			customizeDialog.setButtonTexts("确定", "", "");
			customizeDialog.show();
		}
	}

	/**
	 * Handles a tap on the female option: it shows the one-time gender warning, then marks female.
	 */
	public final void findContentView() {
		showGenderNotice();
		applyFemaleStyle();
	}

	/**
	 * Mirror of applyMaleStyle with gender 2.
	 */
	private void applyFemaleStyle() {
		manLayout.setBackgroundResource(R.drawable.ms_gender_normal);
		womanLayout.setBackgroundResource(R.drawable.ms_gender_female_pressed);
		manText.setTextColor(this.getResources().getColor(R.color.defaultcolor));
		womanText.setTextColor(this.getResources().getColor(R.color.redTxt_default));
		gender = 2;
		releaseWakeLock();
	}

	/**
	 * Shared by the back button, birthday text, avatar, both gender layouts, nickname field and
	 * finish button.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			// Dispatches each registered view by id; the nickname field is registered but falls to
			// default.
			switch (v.getId()) {
			case R.id.bt_back:// 返回
				ActivityLauncher.openLogin(UserDetailActivity.this);
				UserDetailActivity.this.finish();
				break;
			case R.id.ll_man: {
				initTitleBar();
				break;
			}
			case R.id.ll_women: {
				findContentView();
				break;
			}
			case R.id.et_birthday:
				// Managed dialog id 0, which is built in onCreateDialog.
				showDialog(0);

				break;
			case R.id.imIcon: {
				// Nothing happens without storage permission. A fresh temp file is created before
				// the menu so that both the camera and the crop have a target.
				if (AppTool.verifyStoragePermissions(UserDetailActivity.this)){
					photoPath = MediaManager.newTempJpgPath();
					FileUtils.createFile(photoPath);
					MenuDialog dialog=new MenuDialog(UserDetailActivity.this);
					List<DialogMenuItem> itemList=new ArrayList<>();
					itemList.add(new DialogMenuItem(1, "本地图片"));
					// The camera option is left out when isXiaomi is set, leaving only the
					// gallery.
					if(!ApplicationBase.isXiaomi){
						itemList.add(new DialogMenuItem(2, "手机拍摄"));
					}
					dialog.setItems(itemList);
					dialog.setTitle("请选择上传头像方式");
					dialog.setItemListener(new MenuDialog.ItemSelectListener() {
						@Override
						public void onItemSelected(int menuId, MenuDialog thisDiaLogs) {
							Intent localIntent ;
							switch (menuId){
								// Request code 2: the gallery returns a content Uri that
								// onActivityResult then sends to the crop screen.
								case 1:
									localIntent = new Intent("android.intent.action.PICK");
									localIntent.setType("image/*");
									UserDetailActivity.this.startActivityForResult(Intent.createChooser(localIntent,UserDetailActivity.this.getResources().getString(
											R.string.public_user_head_set_photo)), 2);
									break;
								// Request code 1: the camera writes to photoPath, which
								// onActivityResult then crops.
								case 2:
									localIntent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									localIntent.putExtra("output", Uri.fromFile(new File(photoPath)));
									UserDetailActivity.this.startActivityForResult(localIntent, 1);
									break;
							}
						}
					});
					dialog.show();
				}


			}
				break;
			// Checks run in this order and stop at the first failure with a toast: network,
			// trimmed nickname, birthday text, gender not 0, uploaded avatar, then invite code.
			case R.id.next_button: // 完成
				EventTracker.trackEvent(6);
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtil.getInstance().show("网络异常，请检查网络");
					break;
				}

				if (ConstellationUtils.isBlank(nicknameEdit.getText()
						.toString().trim())) {
					ToastUtil.getInstance().show("昵称不能为空");
					break;
				}

				if (ConstellationUtils.isBlank(birthdayText
						.getText().toString())) {
					ToastUtil.getInstance().show("请选择生日");
					break;
				}

				if (gender == 0) {
					ToastUtil.getInstance().show("请选择性别");
					break;
				}
				if (TextUtils.isEmpty(avatarUrl)) {
					ToastUtil.getInstance().show("请上传头像");
					break;
				}

				// An empty invite code is allowed; otherwise its length must be 6 to 9 characters,
				// so 5 characters is rejected and 9 accepted.
				if(!ConstellationUtils.isBlank(inviteCodeEdit.getText().toString())){
					if(inviteCodeEdit.getText().toString().length() < 6 || inviteCodeEdit.getText().toString().length() >9){
						ToastUtil.getInstance().show("请输入6－9位数字的邀请码");
						break;
					}
				}


				// messageHandler dismisses this dialog when saveInfoCallback posts its result.
				loadingDialog12 = new WaitDialog(
						UserDetailActivity.this);
				loadingDialog12.shrinkToSquare();
				loadingDialog12.show();
				removeGiftView();// 提交资料

				break;
			default:
				break;
			}
		}
	};
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so index 0 becomes 1. Parts are not zero-padded,
			// so day 5 is written as 5, not 05.
			monthOfYear++;
			birthdayValue = year + "-" + monthOfYear + "-" + dayOfMonth;

			birthdayText.setText(birthdayValue);
		}

	};

	/**
	 * Runs on the logic thread started by removeGiftView, and only the non-async event with sender
	 * 0 is handled. It rebuilds a UserInfo from the screen fields, calls updateUserInfo
	 * synchronously and maps the JSON reply to messages: errno 0 gives 0, errno 303 gives 1 with
	 * the server content text, and anything else, a blank body, a failed call or a parse exception
	 * gives 3.
	 */
	private EventCallback saveInfoCallback = new EventCallback() {

		@Override
		public void onEvent(EventArgs eventObject) {
			UserInfo userInfo = new UserInfo();
			userInfo.setNickname(nicknameEdit.getText().toString());
			userInfo.setBirthday(birthdayValue);
			userInfo.setGender(String.valueOf(gender));
			if (ConstellationUtils.isBlank(avatarUrl)) {
				userInfo.setAvatar_large("");
			} else {
				userInfo.setAvatar_large(avatarUrl);
			}
			if (!eventObject.async) {// logic
				switch ((Integer) eventObject.getSender()) {
				case 0:
					EventArgs args = AccountApi.updateUserInfo(userInfo);
					// The returned EventArgs carries the success flag as sender and the raw
					// response body as args.
					boolean success = (Boolean) args.getSender();
					if (success) {
						String userInfoRespStr = (String) args.getArgs();
						try {
							if (ConstellationUtils.isBlank(userInfoRespStr)) {
								postMessage(3, "网络异常");
								return;
							}
							JSONObject json = JsonHelper
									.parseObject(userInfoRespStr);
							String content = JsonHelper.optString(json, "content", null);

							if (JsonHelper.optInt(json, "errno",
									-1) == 0) {

								messageHandler.sendEmptyMessage(0);

							} else if (JsonHelper
									.optInt(json, "errno", -1) == 303) {
								postMessage(1, content);

							} else {
								postMessage(3, "网络异常");
							}
						} catch (Exception e) {
							postMessage(3, "网络异常");
						}
					} else {
						postMessage(3, "网络异常");
					}
					break;
				}
			}
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so messages posted from the
	 * logic threads are handled on the UI thread. Codes: 0 profile saved, 1 profile rejected by
	 * the server, 3 error, 4 avatar uploaded.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingDialog12 != null) {
					loadingDialog12.dismiss();
					loadingDialog12 = null;
				}

				// Writes isblank as 0 and copies the submitted fields into the shared profile,
				// keeping its user id in step with loginInfo.
				ApplicationBase.defaultPrefs.edit()
				.putInt("isblank", 0).commit();// 保存修改资料
				ApplicationBase.userInfo.setUserid(ApplicationBase.loginInfo
						.getUserid());

				ApplicationBase.userInfo.setNickname(nicknameEdit.getText()
						.toString());
				ApplicationBase.userInfo.setBirthday(birthdayValue);

				ApplicationBase.userInfo.setGender(String.valueOf(gender));
				ApplicationBase.loginInfo.setGender(String.valueOf(gender));
				// isGirl is true for any gender other than 1.
				SharedPrefsHelper.saveBoolean("isGirl",
						gender == 1 ? false : true);
				if (ApplicationBase.loginInfo != null) {
					ApplicationBase.loginInfo.setGender(String.valueOf(gender));
				}
				// 设置用户所在界面的性别
				if (String.valueOf(gender).equals("1")) {
					// The opposite gender is stored as the nearby filter: a male user gets 2 and a
					// female user gets 1.
					SharedPrefsHelper.saveInt("selectSex_near", 2);
				} else if (String.valueOf(gender).equals("2")) {
					SharedPrefsHelper.saveInt("selectSex_near", 1);
				}
				// Persists the profile, then updates the gender stored in the login record keyed
				// by the userid preference.
				new UserFacade();
				UserFacade.saveUserInfo(ApplicationBase.userInfo);
				new UserLoginService();
				String genderValue = String.valueOf(gender);
				String userId = SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue("userid");
				UserLoginDao loginDao = UserLoginDao.getInstance(
						SharePreferenceHelp.getInstance(
								ApplicationBase.instance).getStringValue(
								"userid"));
				if (loginDao != null) {
					loginDao.updateGender(genderValue, userId);
				}

				// Opens the main tab and then the VIP rights screen before closing this one.
				ActivityLauncher.openMainTab(UserDetailActivity.this, false);
				ActivityLauncher.openVipRightsSettings(UserDetailActivity.this);

				finish();
				break;
			case 1:
				if (loadingDialog12 != null) {
					loadingDialog12.dismiss();
					loadingDialog12 = null;
				}

				// This string is the server's content text for errno 303.
				String content = (String) msg.obj;
				ToastUtil.getInstance().show(content);
				break;
			case 3:// 错误提示

				if (uploadDialog != null) {
					uploadDialog.dismiss();
					uploadDialog = null;
				}
				if (loadingDialog12 != null) {
					loadingDialog12.dismiss();
					loadingDialog12 = null;
				}
				String content1 = (String) msg.obj;
				ToastUtil.getInstance().show(content1);

				break;
			case 4:
				if (uploadDialog != null) {
					uploadDialog.dismiss();
					uploadDialog = null;
				}
				if (loadingDialog12 != null) {
					loadingDialog12.dismiss();
					loadingDialog12 = null;
				}

				// The preview is replaced only if the bitmap is still usable and the upload
				// produced an address.
				if (avatarBitmap != null
						&& !avatarBitmap.isRecycled()
						&& !TextUtils.isEmpty(avatarUrl)) {
					avatarImage.setImageBitmap(avatarBitmap);
				}
				releaseWakeLock();

				break;
			}
		}
	};

	/**
	 * Attached as both the logic and the UI listener. On the logic pass (async false) it uploads
	 * the file whose path is carried as sender and queues the result as a UI event; on the UI pass
	 * the success flag decides the outcome.
	 */
	EventCallback uploadCallback = new EventCallback() {

		@Override
		public void onEvent(EventArgs e) {
			if (!e.async) {// Logic
				EventArgs args = AccountApi.uploadAvatar(e.getSender().toString());
				EventDispatcher delegate = e.getDispatcher();
				delegate.queueUiEvent(args);
				delegate.sendDispatchMessage();
			} else {// UI
				if (e.getSender().equals(true)) {
					// Index 1 holds the large avatar address and index 2 the normal one; both are
					// stored, and the large one becomes avatarUrl.
					String[] avatars = (String[]) e.getArgs();

					ApplicationBase.userInfo.setAvatar_large(avatars[1]);
					ApplicationBase.userInfo.setAvatar(avatars[2]);
					avatarUrl=avatars[1];
					ApplicationBase.userInfo
							.setUserid(ApplicationBase.loginInfo.getUserid());
					new UserFacade();
					UserFacade.saveUserInfo(ApplicationBase.userInfo);

					messageHandler.sendEmptyMessage(4);
				} else {// 上传头像失败
					// Clearing avatarUrl makes the finish button refuse submission until a new
					// upload succeeds; the error text is shown only when the result carries one.
					avatarUrl="";
					if (e.getArgs() != null) {
						postMessage(3, e.getArgs().toString());
					}

				}
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			Date date = new Date();
			int preYear = date.getYear() - 16;
			int preMonth = date.getMonth();
			int preDay = date.getDate();

			dialog = new DatePickerDialog(this, dateSetListener, 1990,
					date.getMonth(), date.getDate());
			android.widget.DatePicker datePicker = ((DatePickerDialog) dialog)
					.getDatePicker();
			java.util.Date mydate = new java.util.Date(preYear, preMonth,
					preDay);
			datePicker.setMaxDate(mydate.getTime());
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Rejects an edit whenever the current text plus the inserted text exceeds 20 bytes in
	 * GB18030, where ASCII takes one byte and common Chinese characters two, so 10 Chinese or 20
	 * Latin characters fill the field. The whole current text is counted even when part of it is
	 * being replaced, and an insertion that would cross the limit is dropped entirely rather than
	 * trimmed.
	 */
	private InputFilter nicknameFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				if (dest.toString().getBytes("GB18030").length
						+ source.toString().getBytes("GB18030").length > 20) {

					source = "";
				} else {
					// An empty source means a deletion. The whole removed range is deleted.
					if (source.length() <= 0) {
						if (dend - dstart > 0) {
							source = "";
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the charset is unavailable, every insertion is refused.
				source = "";
			}

			return source;
		}
	};

	/**
	 * Starts a logic thread that runs saveInfoCallback with sender 0; the result arrives later
	 * through messageHandler.
	 */
	public final void removeGiftView(){
		EventDispatcher delegateAgent = new EventDispatcher();
		delegateAgent.queueLogicEvent(new EventArgs(0));
		delegateAgent.attachLogicListener(saveInfoCallback);
		delegateAgent.startLogicThread();
	}

	/**
	 * Lets background callbacks hand a code and a payload to the UI thread.
	 */
	public final void postMessage(int type, Object msg) {
		Message m = new Message();
		m.what = type;
		m.obj = msg;
		messageHandler.sendMessage(m);
	}

	/**
	 * Launches CropPhoto on the given image under request code 3, asking for a square 1:1 output
	 * of ApplicationBase.getImageSize pixels per side. The output is written to photoPath instead
	 * of being returned in the intent. If no activity can handle the intent, the exception is
	 * caught and nothing further happens.
	 */
	private void startCrop(Uri paramUri) {
		int mImageWidthAndHeight = ApplicationBase.getImageSize();
		int quity = 85;
		try {
			Intent localIntent = new Intent(UserDetailActivity.this,
					CropPhoto.class);
			localIntent.setDataAndType(paramUri, "image/*");
			localIntent.putExtra("crop", true);
			localIntent.putExtra("quality",
					quity == -1 ? quity : quity);
			localIntent.putExtra("aspectX", 1);
			localIntent.putExtra("aspectY", 1);
			localIntent.putExtra("outputX", mImageWidthAndHeight);
			localIntent.putExtra("outputY", mImageWidthAndHeight);
			localIntent.putExtra("scale", true);

			localIntent.putExtra("return-data", false);
			localIntent.putExtra("output", Uri.fromFile(new File(photoPath)));
			this.startActivityForResult(localIntent, 3);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Preview of the cropped avatar, shown after a successful upload and recycled in onDestroy.
	 */
	private Bitmap avatarBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		// Only results with a nonzero code are handled, since 0 is RESULT_CANCELED. Request 1 is
		// the camera, 2 the gallery and 3 the crop.
		if (resultCode != 0) {
			if (requestCode == 1) {
				try {
					startCrop(Uri.fromFile(new File(photoPath)));
				} catch (Exception e) {
					AppLogs.printException("janedoe", e);
				}
			} else if (requestCode == 3) { // 裁剪返回
				// 上传头像
				try {
					if (paramIntent != null) {
						if(!ConstellationUtils.isBlank(photoPath)){
							Uri filepath = Uri.fromFile(new File(photoPath));

							if (filepath == null)
								return;
							// Shows the upload dialog and loads a preview of the cropped file
							// bounded by 500dp, then uploads the same file on a logic thread.
							uploadDialog = new WaitDialog(this);
							uploadDialog.shrinkToSquare();
							uploadDialog.show();
							releaseWakeLock();

							avatarBitmap = BitmapLoader.loadBitmap(
									UserDetailActivity.this,
									filepath,
									DisplayUtils.dpToPx(UserDetailActivity.this,
											500.0F));

							EventDispatcher headerDAgent = new EventDispatcher();
							headerDAgent.queueLogicEvent(new EventArgs(photoPath));
							headerDAgent.attachListeners(uploadCallback, uploadCallback);
							headerDAgent.startLogicThread();
						}
					}
				} catch (Exception e) {
					AppLogs.printException("janedoe", e);
				}
			} else if (requestCode == 2) {
				try {
					// A gallery result without data starts no crop and clears photoPath.
					if (paramIntent != null && paramIntent.getData() != null) {

						startCrop(paramIntent.getData());
					} else {
						photoPath = "";
					}
				} catch (Exception e) {
					AppLogs.printException("janedoe", e);
				}
			}

			super.onActivityResult(requestCode, resultCode, paramIntent);
		}
	}

}
