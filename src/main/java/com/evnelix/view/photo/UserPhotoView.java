/*
 * Shows a user's photo album as a four-column grid and, for the signed-in user's own album, lets
 * them upload, reorder, make private and delete photos. Each time the view is shown, a logic
 * thread reads the album from AlbumDao and passes it to the Handler, which replaces the list that
 * the adapter shares. Uploads go from the pick dialog to the camera or a picker, then through a
 * crop screen back into the container's result listener, and finally to a worker thread. Worker
 * threads report back through numbered Handler messages, so list changes and dialog updates happen
 * on the Handler's thread.
 */
package com.evnelix.view.photo;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.dynamic.view.Dynamic_Multipic_Activity;
import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.dao.AlbumDao;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.AlbumImageRequests;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.BaseView;
import com.evnelix.view.Container_Activity;
import com.evnelix.view.ScreenUtil;
import com.evnelix.view.adapter.UserAlbumGridAdapter;
import com.evnelix.view.custom.GragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosted by a Container_Activity, which forwards activity results, key presses and receiver
 * registration to this view through the listeners set in the constructor.
 */
public final class UserPhotoView extends BaseView {

	/**
	 * Request codes passed to startActivityForResult and matched in the result listener; the
	 * result listener also handles code 6, which is not one of these constants.
	 */
	private final int sourceCamera = 1;
	private final int sourceLocal = 2;
	private final int sourceCrop = 3;

	/**
	 * When the adapter is in drag mode and this is set, a successful delete appends it back to the
	 * list and turns drag mode off.
	 */
	private DragUserAlbumInfo pendingAddInfo;

	/**
	 * Field initializers, including openUploadOnStart, run after super returns and before this
	 * body, so getIntent must already work at that point.
	 */
	public UserPhotoView(Context context, Container_Activity baseWindows) {
		super(context, baseWindows);
		this.context4 = context;
		this.inflateLayout(R.layout.view_user_photo_gridview);
		userId = this.getIntent().getStringExtra("userid");
		this.userNickname = this.getIntent().getStringExtra("userNickname");
		// If the "userid" extra is missing, userId is null, equals returns false and the album is
		// treated as another user's.
		if (!ApplicationBase.loginInfo.getUserid().equals(this.userId)) {
			isOtherUser = true;
		}
		this.albumInfos = new ArrayList<DragUserAlbumInfo>();
		this.boyDescLayout = (LinearLayout) this.findView(R.id.layout_boy_desc);
		this.girlDescLayout = (LinearLayout) this.findView(R.id.layout_girl_desc);
		this.addPictureLayout = (RelativeLayout) this.findView(R.id.layout_add_picture);
		this.lookFriendButton = (Button) this.findView(R.id.look_friend_callback_button_user_photot);
		this.addFriendButton = (Button) this.findView(R.id.add_friend_button_user_photot);
		this.uploadManButton = (Button) this.findView(R.id.btn_upload_picture_man);
		this.uploadMeButton = (Button) this.findView(R.id.btn_upload_picture_me);
		this.uploadButton = (Button) this.findView(R.id.btn_upload_picture);
		this.titleText = (TextView) this.findView(R.id.look_friend_show_title_user_photot);
		// On another user's album the upload and description areas are hidden, and the title
		// becomes the nickname plus a suffix when the nickname is not blank.
		if (this.isOtherUser) {
			this.addFriendButton.setVisibility(View.GONE);
			this.boyDescLayout.setVisibility(View.GONE);
			this.girlDescLayout.setVisibility(View.GONE);
			this.addPictureLayout.setVisibility(View.GONE);
			if (!ConstellationUtils.isBlank(this.userNickname) && this.titleText != null) {
				this.titleText.setText(this.userNickname + "的相册");
			}
		} else {
			// The "isGirl" preference defaults to true; a girl keeps the public and private upload
			// buttons, while a boy sees only uploadManButton.
			if (SharedPrefsHelper.getBoolean("isGirl", true)) {
				this.girlDescLayout.setVisibility(View.VISIBLE);
				this.boyDescLayout.setVisibility(View.GONE);
				this.uploadManButton.setVisibility(View.GONE);
			} else {
				this.boyDescLayout.setVisibility(View.VISIBLE);
				this.girlDescLayout.setVisibility(View.GONE);
				this.uploadMeButton.setVisibility(View.GONE);
				this.uploadButton.setVisibility(View.GONE);
				this.uploadManButton.setVisibility(View.VISIBLE);
			}
		}

		// The adapter gets the same albumInfos instance, so changing albumInfos and then calling
		// notifyDataSetChanged redraws the grid.
		this.photoGridView = (GragGridView) this.findView(R.id.user_photo_gridview);
		this.photoAdapter = new UserAlbumGridAdapter(this.context4, this.albumInfos, this.isOtherUser);
		this.photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.photoGridView.setAdapter(this.photoAdapter);
		this.photoGridView.init();
		this.photoGridView.setNumColumns(4);
		this.photoAdapter.isDragMode = false;
		// The adapter reports item actions with what 1 and an Integer position, which
		// deleteListener turns into a delete confirmation.
		this.photoAdapter.itemActionListener = this.deleteListener;

		// The container packs the result into EventArgs: sender is the data Intent, args is the
		// request code and other is the result code. Only "-1" (RESULT_OK) with a non-zero code is
		// handled. For example, camera code 1 crops cameraImagePath, crop code 3 uploads, and
		// local code 2 crops the returned data URI.
		this.getContainer().setResultListener(new EventCallback() {

			@Override
			public void onEvent(EventArgs eventObject) {
				Intent datas = (Intent) eventObject.getSender();
				// args must print as an integer, otherwise Integer.valueOf throws a
				// NumberFormatException inside this callback.
				int code = Integer.valueOf(String.valueOf(eventObject.getArgs()));
				String resultCode = String.valueOf(eventObject.getOther());
				if ("-1".equals(resultCode) && code != 0) {
					// 拍照
					if (code == sourceCamera) {
						try {
							startCrop(Uri.fromFile(new File(cameraImagePath)));
						} catch (final Exception e) {
							AppLogs.logException(e);
						}

					} else if (code == sourceCrop) {
						uploadPhoto();
					} else if (code == sourceLocal) {
						if (datas != null) {
							try {
								startCrop(datas.getData());
							} catch (final Exception e) {
								AppLogs.logException(e);
							}
						}
					} else if (code == 6) {
						DragUserAlbumInfo dragmessage = new DragUserAlbumInfo();
						dragmessage.m_id = datas.getLongExtra("id", 0);
						dragmessage.m_icoNetWorkUrl = datas.getStringExtra("m_icoNetWorkUrl");
						dragmessage.m_imageNetWorkUrl = datas.getStringExtra("m_imageNetWorkUrl");
						albumChanged = true;
						albumInfos.add(0, dragmessage);
						photoAdapter.notifyDataSetChanged();
					}
					
				}
			}
		});

		// If the "showeduploadCommonPicdialog" preference is still false, PictureDialogActivity
		// opens with this view stored in its static photoPicker field. Otherwise the pick menu
		// appears at once.
		this.uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadPrivate = false;
				if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
					PictureDialogActivity.photoPicker = UserPhotoView.this;
					Intent intent = new Intent(getContext(), PictureDialogActivity.class);
					intent.putExtra("from", "View_UserAlbumManager");
					getContext().startActivity(intent);
				} else {
					showPickDialog();
				}
			}
		});

		// Same flow as uploadButton, for the button shown to boys; both mark the upload as public.
		this.uploadManButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadPrivate = false;
				if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
					PictureDialogActivity.photoPicker = UserPhotoView.this;
					Intent intent = new Intent(getContext(), PictureDialogActivity.class);
					intent.putExtra("from", "View_UserAlbumManager");
					getContext().startActivity(intent);
				} else {
					showPickDialog();
				}
			}
		});

		// Private upload: sets uploadPrivate and checks its own preference key and "from" tag
		// before falling back to the pick menu.
		this.uploadMeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadPrivate = true;
				if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadPrivatePicdialog", false)) {
					PictureDialogActivity.photoPicker = UserPhotoView.this;
					Intent intent = new Intent(getContext(), PictureDialogActivity.class);
					intent.putExtra("from", "View_UserAlbumManager_private");
					getContext().startActivity(intent);
				} else {
					showPickDialog();
				}
			}
		});

		this.lookFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserPhotoView.this.getContainer().finish();
			}
		});
		this.addFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPickDialog();
			}
		});
		// Drag sorting and the long-press menu are wired only for the user's own album;
		// tap-to-view works for everyone.
		if (!this.isOtherUser) {
			this.photoAdapter.listener = this.syncListener;
			this.photoGridView.setOnItemLongClickListener(this.itemLongClickListener);
		}
		this.photoGridView.setOnItemClickListener(this.itemClickListener);

		// Any key event forwarded by the container closes it.
		this.getContainer().setKeyDownListener(new EventCallback() {

			@Override
			public void onEvent(EventArgs eventObject) {
				UserPhotoView.this.getContainer().finish();
			}
		});

		// The "showDialog" extra opens the public upload flow immediately, with uploadPrivate left
		// at its default of false.
		if (this.openUploadOnStart) {
			if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
				PictureDialogActivity.photoPicker = UserPhotoView.this;
				Intent intent = new Intent(getContext(), PictureDialogActivity.class);
				intent.putExtra("from", "View_UserAlbumManager");
				getContext().startActivity(intent);
			} else {
				showPickDialog();
			}
		}
		this.uploadReceiver = new UploadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evnelix.view.photo.uploaded.action");
		// Registered on the container; releaseView must unregister it.
		this.getContainer().registerReceiver(this.uploadReceiver, intentFilter);
	}

	public void showPickDialog() {
		// A blank "max_pictrues" value becomes -1, and because the album size is never -1 there is
		// then no limit. With a value of "8" and 8 photos, a toast shows the limit and no menu
		// opens.
		String maxCount = SharePreferenceHelp.getInstance(this.getContext()).getStringValue("max_pictrues");
		maxPicCount = ConstellationUtils.safeParseInt(ConstellationUtils.isBlank(maxCount) ? "-1" : maxCount);
		if (this.albumInfos.size() == this.maxPicCount) {
			DialogUtil.showToast(this.getContext(), null, "最多允许上传" + maxCount + "张照片", 1);
			return;
		}
		// Fresh temp paths are made for every menu. cameraImagePath receives both the camera shot
		// and the crop output, and uploadPhoto reads it later.
		this.cameraImagePath = MediaManager.newTempJpgPath();
		this.cropImagePath = MediaManager.newTempJpgPath();
		FileUtils.createFile(cropImagePath);
		MenuDialog menu = new MenuDialog(context4);
		final List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
		items.add(new DialogMenuItem(1, "本地图片"));
		// When ApplicationBase.isXiaomi is set, only the local-pictures item appears.
		if (!ApplicationBase.isXiaomi) {
			items.add(new DialogMenuItem(2, "手机拍摄"));
		}
		menu.setItems(items);
		menu.setTitle("上传照片");
		menu.setItemListener(new MenuDialog.ItemSelectListener() {

			@Override
			public void onItemSelected(int itemId, MenuDialog thisDiaLogs) {
				switch (itemId) {
				case 1:
					openMultiPicPreview();
					break;
				case 2:
					takePhoto();
					break;
				}
			}
		});
		menu.show();
	}

	@Override
	public void onShow() {
		Object market_uid = new Object();
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.attachLogicListener(albumEventListener);
		dispatcher.queueLogicEvent(new EventArgs("", market_uid.hashCode()));
		dispatcher.startLogicThread();
	}

	/**
	 * Requires showPickDialog to have set cameraImagePath, since new File(null) throws a
	 * NullPointerException. The camera writes the full image there and returns through request
	 * code 1.
	 */
	public void takePhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		this.getContainer().startActivityForResult(cameraIntent, sourceCamera);
	}

	/**
	 * Passes the current grid count, the limit read by showPickDialog and the private flag. It
	 * uses startActivity, so no request code comes back from it.
	 */
	public void openMultiPicPreview() {
		Intent intent = new Intent(getContainer(), Dynamic_Multipic_Activity.class);
		intent.putExtra("tempindex", 1);
		intent.putExtra("tempcount", this.photoAdapter.getCount());
		intent.putExtra("maxpics", maxPicCount);
		intent.putExtra("onleForMe", this.uploadPrivate);
		this.getContainer().startActivity(intent);
	}

	public void startCrop(Uri original) {
		// Side length is the shorter screen side clamped to 960..1280: a 720x1280 screen gives
		// 960, 1080x1920 gives 1080, and 1440x2560 gives 1280.
		int sizeless = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenHeight : ScreenUtil.screenWidth;
		// 输出边长：不小于 960，不大于 1280
		int outputSize = 960;
		if (sizeless > 960) {
			outputSize = sizeless > 1280 ? 1280 : sizeless;
		}
		try {
			Intent intent = new Intent(getContainer(), CropPhoto.class);
			intent.setDataAndType(original, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputSize);
			intent.putExtra("outputY", outputSize);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 85);
			// The crop writes over the camera file, so the request-code-3 result uploads the
			// cropped image from cameraImagePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
			this.getContainer().startActivityForResult(intent, sourceCrop);
		} catch (ActivityNotFoundException e) {
			AppLogs.logException(e);
		}
	}

	@Override
	public void initView() {

	}

	/**
	 * Opens the photo viewer over the whole album list, starting at the tapped position.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DragUserAlbumInfo photo = UserPhotoView.this.photoAdapter.getItems().get(position);
			UserPhotos photos = new UserPhotos();
			photos.setAlbumInfos(UserPhotoView.this.albumInfos);
			PhotoLauncher.openPhotos(UserPhotoView.this.userId, photos, position, false, userNickname, true);
		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			DragUserAlbumInfo removeItem = UserPhotoView.this.photoAdapter.getItemAt(position);
			// Null items, items without a positive server id and add-placeholder items get no
			// menu, but returning true still consumes the long press.
			if (removeItem == null || removeItem.m_id <= 0 || removeItem.m_IsAdd)
				return true;
			MenuDialog customizeMenu = new MenuDialog(UserPhotoView.this.getContainer());
			final List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
			boolean isGirl = SharedPrefsHelper.getBoolean("isGirl", true);

			// Girls get a privacy toggle whose label follows status "1"; boys only get view and
			// delete.
			if (isGirl) {
				if (removeItem.status.equals("1")) {
					items.add(new DialogMenuItem(0, "设为私照"));
					items.add(new DialogMenuItem(1, "查看大图"));
					items.add(new DialogMenuItem(2, "删除照片"));
				} else {
					items.add(new DialogMenuItem(0, "取消私照"));
					items.add(new DialogMenuItem(1, "查看大图"));
					items.add(new DialogMenuItem(2, "删除照片"));
				}
			} else { // 男性用户
				items.add(new DialogMenuItem(1, "查看大图"));
				items.add(new DialogMenuItem(2, "删除照片"));
			}
			customizeMenu.setItems(items);
			customizeMenu.setItemListener(new MenuDialog.ItemSelectListener() {

				@Override
				public void onItemSelected(int itemId, final MenuDialog thisDiaLogs) {
					switch (itemId) {
					case 0:
						UserPhotoView.this.loadingDialog = new WaitDialog(UserPhotoView.this.getContainer());
						UserPhotoView.this.loadingDialog.shrinkToSquare();
						UserPhotoView.this.loadingDialog.show();
						new Thread() {

							@Override
							public void run() {
								// Sends the current status as 1 for "1" and 0 otherwise. On
								// success the returned args becomes the new status and message 5
								// redraws; on failure message 2 shows the error text.
								DragUserAlbumInfo AlbumInfo = (DragUserAlbumInfo) photoAdapter.getItems().get(position);
								int AlbumStatus = AlbumInfo.status.equals("1") ? 1 : 0;
								EventArgs eventMsg = AlbumImageRequests.updateImageVisibility(AlbumInfo.m_id, "",
										AlbumStatus);
								String editStatus = (String) eventMsg.getArgs();
								String error = (String) eventMsg.getOther();
								final Message msg = Message.obtain();
								if (((Boolean) eventMsg.getSender()).booleanValue()) {
									albumChanged = true;
									msg.what = 5;
									AlbumInfo.status = editStatus;
								} else {
									msg.what = 2;
								}
								msg.obj = error;
								UserPhotoView.this.handler.sendMessage(msg);
							}
						}.start();
						break;
					// Same as a tap: opens the viewer at this position.
					case 1:
						DragUserAlbumInfo photo = UserPhotoView.this.photoAdapter.getItems().get(position);
						UserPhotos photos = new UserPhotos();
						photos.setAlbumInfos(UserPhotoView.this.albumInfos);
						PhotoLauncher.openPhotos(UserPhotoView.this.userId, photos, position, false, userNickname, true);
						break;
					case 2: // 删除照片
						confirmDelete(position);
						break;
					}
				}
			});
			customizeMenu.show();
			return true;
		}
	};

	@Override
	public void releaseView() {
		if (this.uploadReceiver != null)
			this.getContainer().unregisterReceiver(uploadReceiver);
		this.uploadReceiver = null;
	}

	/**
	 * Set to true after each successful sort, privacy toggle, delete or upload, and when an entry
	 * is added from a code-6 result.
	 */
	boolean albumChanged = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so messages
	 * sent by worker threads are handled there in the order they were queued.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 数据已经发生改变
				// The list the adapter shares is replaced here, on the UI thread that reads it.
				UserPhotoView.this.albumInfos.clear();
				UserPhotoView.this.albumInfos.addAll((ArrayList<DragUserAlbumInfo>) msg.obj);
				UserPhotoView.this.photoAdapter.notifyDataSetChanged();
				break;
			// Failure path for a privacy toggle or delete: closes the wait dialog and shows the
			// server error if there is one.
			case 2:
				String errorString = (String) msg.obj;
				if (UserPhotoView.this.loadingDialog != null) {
					UserPhotoView.this.loadingDialog.dismiss();
					UserPhotoView.this.loadingDialog = null;
				}
				if (!ConstellationUtils.isBlank(errorString))
					Toast.makeText(UserPhotoView.this.getContainer(), errorString, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(UserPhotoView.this.getContainer(), "网络不正常,请重试", Toast.LENGTH_SHORT).show();
				break;
			// Success path for a privacy toggle or delete: the data is already updated, so only
			// the dialog and the grid need refreshing.
			case 5: // 相片操作成功
				if (UserPhotoView.this.loadingDialog != null) {
					UserPhotoView.this.loadingDialog.dismiss();
					UserPhotoView.this.loadingDialog = null;
				}
				UserPhotoView.this.photoAdapter.notifyDataSetChanged();
				break;
			// Upload failure: msg.obj holds the error text, and choosing OK calls uploadPhoto
			// again with the same cameraImagePath.
			case 6: {

				if (UserPhotoView.this.loadingDialog != null) {
					UserPhotoView.this.loadingDialog.dismiss();
					UserPhotoView.this.loadingDialog = null;
				}
				final CustomizeDialog2 deleteContact = new CustomizeDialog2(UserPhotoView.this.getContainer());
				deleteContact.setTitle(R.string.diao_title_string);
				deleteContact.setMessageLeft(msg.obj.toString());
				deleteContact.setButtonTexts(ResourceUtils.getString3(R.string.chating_dialog_menu_resend), ResourceUtils.getString3(R.string.dialog_cancel),
						"");
				deleteContact.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {

					@Override
					public void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
						if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
							uploadPhoto();
						}
					}
				});
				deleteContact.show();
				break;
			}
			case 7:
				if (UserPhotoView.this.loadingDialog != null) {
					UserPhotoView.this.loadingDialog.dismiss();
					UserPhotoView.this.loadingDialog = null;
				}
				// Upload success: AlbumDao.incrementOrder runs, then the new photo's stored order
				// is set to 0, which matches its insertion at index 0 below.
				DragUserAlbumInfo drag = (DragUserAlbumInfo) msg.obj;
				AlbumDao.incrementOrder();
				AlbumDao.updateOrder(drag.m_id, 0);
				DragUserAlbumInfo dragmessage = new DragUserAlbumInfo();
				dragmessage.m_id = drag.m_id;
				dragmessage.m_icoNetWorkUrl = drag.m_icoNetWorkUrl;
				dragmessage.m_imageNetWorkUrl = drag.m_imageNetWorkUrl;
				dragmessage.status = drag.status;
				UserPhotoView.this.albumChanged = true;
				UserPhotoView.this.albumInfos.add(0, dragmessage);
				UserPhotoView.this.photoAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reorder callback: args is the first index whose order changed. The thread sends every id in
	 * the current list order to ServerApi.sortPhotos, and only if both the HTTP call succeeds and
	 * errorCode is 0 does it write local orders.
	 */
	ValueCallback syncListener = new ValueCallback() {

		@Override
		public void onResult(int what, final Object args) {
			switch (what) {
			case 1: // 排序：从参数 args 的位置开始更新本地顺序
				new Thread() {

					@Override
					public void run() {

						final int albumInfoid = (Integer) args;
						final ArrayList<Long> id = new ArrayList<Long>();
						for (DragUserAlbumInfo list : UserPhotoView.this.albumInfos) {
							id.add(list.m_id);
						}
						final String userid = ApplicationBase.loginInfo.getUserid();
						HttpHelper.HttpResult info = ServerApi.sortPhotos(id);
						if (info.success) {
							HttpHelper.ServerResponse json = HttpHelper.ServerResponse.parse(info.content);
							if (json.errorCode == 0) {
								albumChanged = true;
								// Example: with albumInfoid 2 and five photos, indexes 2, 3 and 4
								// get orders 2, 3 and 4, and earlier entries keep their stored
								// order.
								for (int i = albumInfoid; i < UserPhotoView.this.albumInfos.size(); i++) {
									AlbumDao.updateOrder(UserPhotoView.this.albumInfos.get(i).m_id, i);

								}
							}
						}
					}
				}.start();
				break;
			}
		}
	};

	ValueCallback deleteListener = new ValueCallback() {

		@Override
		public void onResult(int what, Object args) {
			switch (what) {
			case 1:
				UserPhotoView.this.confirmDelete(((Integer) args).intValue());
				break;
			}
		}
	};

	EventCallback albumEventListener = new EventCallback() {

		@Override
		public void onEvent(EventArgs eventObject) {
			// Async events are ignored. On a null DAO result the current list is kept, and on
			// success message 1 replaces the list in place on the UI thread, so the adapter, which
			// shares this list, sees it.
			if (eventObject.async)
				return;
			// Runs on the dispatcher's logic thread, so the DAO read stays off the Handler's
			// thread.
			ArrayList<DragUserAlbumInfo> lst = AlbumDao.listAlbums(UserPhotoView.this.userId);
			if (lst != null) {
				UserPhotoView.this.handler.obtainMessage(1, lst).sendToTarget();
			}
		}
	};

	String userId = "";
	boolean isOtherUser = false;
	private GragGridView photoGridView;
	UserAlbumGridAdapter photoAdapter;
	private ArrayList<DragUserAlbumInfo> albumInfos;
	WaitDialog loadingDialog;
	private Context context4;
	/**
	 * Read from the "showDialog" extra, defaulting to false, before the constructor body runs.
	 */
	boolean openUploadOnStart = getIntent().getBooleanExtra("showDialog", false);
	private LinearLayout boyDescLayout;
	private LinearLayout girlDescLayout;
	private RelativeLayout addPictureLayout;
	private Button lookFriendButton;
	private Button addFriendButton;
	private Button uploadManButton;
	private Button uploadMeButton;
	private Button uploadButton;
	private TextView titleText;
	private String userNickname = "";
	/**
	 * Stays 0 until showPickDialog reads the preference.
	 */
	private int maxPicCount = 0;
	/**
	 * Set by the upload buttons and read by uploadPhoto and openMultiPicPreview.
	 */
	boolean uploadPrivate = false;
	private UploadReceiver uploadReceiver;

	/**
	 * Null until showPickDialog runs; uploadPhoto does nothing while it is null.
	 */
	private String cameraImagePath = null;
	private String cropImagePath = null;

	// 广播更新上传图片
	private final class UploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.evnelix.view.photo.uploaded.action".equals(action)) {
				// A missing "event_tag" gives -1, which matches no case.
				switch (intent.getIntExtra("event_tag", -1)) {
				case 1: {
					String netUrl = intent.getStringExtra("net_path");
					ConstellationUtils.isNotBlank(netUrl);
				}
					break;
				}
			}
		}
	}

	/**
	 * The wait dialog is assigned after the thread starts, but Handler messages run only after
	 * this pick callback returns, so messages 2 and 5 always find it set.
	 */
	public void confirmDelete(final int position) {

		final CustomizeDialog2 customizeDialogs = new CustomizeDialog2(UserPhotoView.this.getContainer());
		customizeDialogs.setTitle("温馨提示");
		customizeDialogs.setMessageLeft("确定要删除该相片吗？");
		customizeDialogs.setCancelable(true);
		customizeDialogs.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {

			@Override
			public void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
				if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
					// The photo is taken at the pick, on the UI thread, since the list may be
					// reloaded while the request runs.
					final DragUserAlbumInfo photo = UserPhotoView.this.photoAdapter.getItems().get(position);
					new Thread() {

						@Override
						public void run() {
							final ArrayList<DragUserAlbumInfo> albumData = UserPhotoView.this.photoAdapter.getItems();
							// The adapter's list, which is also albumInfos, loses the photo on the
							// UI thread, before message 5 refreshes the grid.
							EventArgs eventMsg = AlbumImageRequests.deleteImage(photo.m_id);
							String error = (String) eventMsg.getOther();
							Message msg = Message.obtain();
							if (((Boolean) eventMsg.getSender()).booleanValue()) {
								albumChanged = true;
								msg.what = 5;
								// The removal is posted before message 5 is sent to the same
								// Handler, so the list loses the photo before the grid is redrawn.
								UserPhotoView.this.handler.post(new Runnable() {
									@Override
									public void run() {
								// Removes the object captured at the pick rather than an index, so
								// a list reloaded in the meantime does not lose the wrong entry.
								albumData.remove(photo);
								if (UserPhotoView.this.photoAdapter.isDragMode && (UserPhotoView.this.pendingAddInfo != null)) {
									albumData.add(UserPhotoView.this.pendingAddInfo);
									UserPhotoView.this.photoAdapter.isDragMode = false;
								}
									}
								});
							} else {
								msg.what = 2;
							}
							msg.obj = error;
							UserPhotoView.this.handler.sendMessage(msg);
						}
					}.start();
					UserPhotoView.this.loadingDialog = new WaitDialog(UserPhotoView.this.getContainer());
					UserPhotoView.this.loadingDialog.shrinkToSquare();
					UserPhotoView.this.loadingDialog.show();
					thisDialogs.cancel();
				} else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
					// 取消，关闭对话框
					thisDialogs.cancel();
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * On success message 7 carries the new album entry from eventMsg.getOther(); on failure
	 * message 6 carries the error from getArgs(), which offers a retry. The path and the private
	 * flag are read when the worker thread runs.
	 */
	public void uploadPhoto() {
		if (this.cameraImagePath == null)
			return;
		UserPhotoView.this.loadingDialog = new WaitDialog(UserPhotoView.this.getContainer());
		UserPhotoView.this.loadingDialog.shrinkToSquare();
		UserPhotoView.this.loadingDialog.show();
		new Thread() {

			@Override
			public void run() {
				EventArgs eventMsg = AlbumImageRequests.uploadImage(UserPhotoView.this.cameraImagePath, "",
						UserPhotoView.this.uploadPrivate);
				final Message msg = Message.obtain();
				if (((Boolean) eventMsg.getSender()).booleanValue()) {
					msg.what = 7;
					msg.obj = eventMsg.getOther();
				} else {
					msg.what = 6;
					msg.obj = eventMsg.getArgs();
				}
				UserPhotoView.this.handler.sendMessage(msg);
			}
		}.start();
	}
}
