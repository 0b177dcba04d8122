/*
 * Uploads a list of album photos one at a time and shows their progress in a draggable grid. The
 * list comes from the launching Intent, and each entry's flag drives the flow: 0 waits, 1 is set
 * when its upload starts, 2 marks success and 3 failure. initTitleBar starts the first waiting
 * photo. A worker thread compresses and uploads it, and uploadHandler writes the result back on
 * the main thread and calls initTitleBar again, so queued uploads run in sequence. The adapter
 * callback restarts a single photo, and leaving asks for confirmation while any photo is not yet
 * uploaded.
 */
package com.evnelix.view.photo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.Size;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.StringPair;
import com.evnelix.model.net.entry.AlbumImageRequests;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.ScreenUtil;
import com.evnelix.view.adapter.DragPhotoAdapter;
import com.evnelix.view.custom.GragGridView;

import java.util.ArrayList;

public class View_UserAlbumUpload extends BaseActivity implements
		View.OnClickListener {

	private GragGridView gridView = null;


	private TextView titleView = null;
	private DragPhotoAdapter adapter = null;
	private CustomizeDialog2 dialog;

	/**
	 * Photo list handed to the adapter; its flags are the upload state read by initTitleBar,
	 * uploadHandler and showCancelDialog.
	 */
	private ArrayList<DragUserAlbumInfo> selectedPhotos=null;
	/**
	 * Read from the "onleForMe" extra, false by default, and sent with every upload request.
	 */
	private Boolean onlyForMe = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_photo_upload_view);

		Intent intent = getIntent();
		// Null when the extra is missing; initTitleBar then starts nothing.
		selectedPhotos = (ArrayList<DragUserAlbumInfo>) intent
				.getSerializableExtra("selectPhotos");
		onlyForMe=intent.getBooleanExtra("onleForMe", false);
		findContentView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findContentView() {
		titleView = ((TextView) findViewById(R.id.titleTextView));
		titleView.setText("上传照片");
		findViewById(R.id.leftButton).setOnClickListener(this);
		gridView = ((GragGridView) findViewById(R.id.user_photo_gridview_upload));
		adapter = new DragPhotoAdapter(this, selectedPhotos,
				uploadListener);
		// A fully transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(adapter);
		// Must run after the adapter exists, because starting an upload calls
		// adapter.notifyDataSetChanged.
		initTitleBar();
	}

	// 初始化上传任务
	private void initTitleBar() {
		// Scans in order and stops at the first flag-0 entry, counting flag-2 entries seen before
		// it. Example: flags [2,3,0] start the third photo with num_Up 1; flags [2,2,2] give
		// num_Up 3 and the screen closes.
		if (selectedPhotos == null) {
			return;
		}
		int total = selectedPhotos.size();
		if (total <= 0) {
			return;
		}
		int num_Up = 0;
		DragUserAlbumInfo nextInfo = null;
		for (DragUserAlbumInfo info : selectedPhotos) {
			if (info == null) {
				continue;
			}
			if (info.flag == 0) {
				nextInfo = info;
				break;
			} else if (info.flag == 2) {
				num_Up++;
			}
		}
		// Closes only when every entry has flag 2. Null entries count in total but never in
		// num_Up. With flags [2,3], nothing is started and the screen stays open.
		if (num_Up == total) {
			this.finish();
		}
		if (nextInfo != null) {
			// The flag is set to 1 before the thread starts, so later scans skip this photo and
			// the grid shows it as uploading.
			nextInfo.flag = 1;
			adapter.notifyDataSetChanged();
			uploadPhoto(nextInfo);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Cancelling the dialog here keeps it from outliving the activity.
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = null;
		// With the list nulled, uploadHandler and initTitleBar skip a late upload result instead
		// of touching the list.
		if (selectedPhotos != null) {
			selectedPhotos.clear();
			selectedPhotos = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first event of a back press opens the dialog. Repeat events from a held key
			// go to the default handling.
			if (event.getRepeatCount() == 0) {
				showCancelDialog();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			showCancelDialog();
			break;
		default:
			break;
		}
	}

	// 上传照片
	private void uploadPhoto(final DragUserAlbumInfo info) {
		// Runs off the main thread because compression and the network call block; the outcome
		// returns only through uploadHandler.
		new Thread() {
			public void run() {
				String targetName =MediaManager.toFile(info.m_saveName);
				String upFilePath = StoragePaths.dynamicImageDir+"/"+ targetName;
				// A photo already stored at the target path is uploaded as is. Otherwise an
				// existing copy there is reused, or the source is compressed to screen size at
				// quality 70. A failed copy clears the path, so the photo is reported with arg1 3.
				if (info.m_saveName == null || !info.m_saveName.equals(upFilePath)) {
					boolean fileExse= FileUtils.isFileExists(upFilePath);
					AppLogs.logError("==相册==="+"oldPath=====" + info.m_saveName+"   upfilepath==" + upFilePath );
					if(!fileExse)
						fileExse=MediaManager.compressImage(info.m_saveName, upFilePath, new Size(
							ScreenUtil.screenWidth, ScreenUtil.screenHeight), 70);
					if (!fileExse) {
						upFilePath = null;
					}
				}
				
				// what is always 1 and arg1 carries the new flag: 2 for success, 3 for failure.
				// obj carries the photo so the handler can find its entry.
				Message msg = Message.obtain();
				if (ConstellationUtils.isBlank(upFilePath)) {
					msg.what = 1;
					msg.arg1 = 3;
				} else {
					// The result is read by cast. sender is the Boolean success. On success, other
					// is the stored album entry. On failure, args is the message text and other,
					// when a StringPair, holds a button label and URL.
					EventArgs e = AlbumImageRequests.uploadImage(upFilePath, "", onlyForMe);
					boolean success = (Boolean) e.getSender();
					if (success) {
						msg.what = 1;
						msg.arg1 = 2;						
						DragUserAlbumInfo albumInfo = (DragUserAlbumInfo) e.getOther();
						if(albumInfo!=null){
							// Announces the new album entry app-wide with extras "bumInfo" and
							// "event_tag" 1; nothing is sent when the result carries no entry.
							Intent intent = new Intent("com.evnelix.view.photo.uploaded.action");
			    			intent.putExtra("bumInfo", albumInfo);
			    			intent.putExtra("event_tag", 1);
			    			ApplicationBase.instance.sendBroadcast(intent);
						}
					} else {
						msg.what = 1;
						msg.arg1 = 3;
						
						Bundle data=new Bundle();
						// uploadHandler reads the keys content, botton_name and botton_url back to
						// choose between a link alert and a toast.
						if(e.getArgs()!=null&&!ConstellationUtils.isBlank((String) e.getArgs())){
							data.putString("content",(String) e.getArgs());
						}
						if(e.getOther() instanceof StringPair){
							try {
								data.putString("botton_name", ((StringPair)e.getOther()).first);
								data.putString("botton_url", ((StringPair)e.getOther()).second);
							} catch (Exception ex) {
								data.putString("未知错误", ((StringPair)e.getOther()).first);
								data.putString("botton_url", "");
							}
						}
						msg.setData(data);
					}
				}
				msg.obj = info;
				// uploadHandler is created on the main thread, so the list and adapter are updated
				// there, not on this worker.
				uploadHandler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Applies an upload result to the matching photo, then starts the next queued one and reports
	 * any failure.
	 */
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int state = msg.arg1;
				DragUserAlbumInfo info = (DragUserAlbumInfo) msg.obj;
				if (info != null) {
					if (selectedPhotos != null&& selectedPhotos.size() > 0) {
						for (DragUserAlbumInfo temp_info : selectedPhotos) {
							if (temp_info == null) {
								continue;
							}
							// Entries are matched by m_saveName, and only the first entry with
							// that name is updated.
							if (temp_info.m_saveName.equals(info.m_saveName)) {
								temp_info.flag = state;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				// Any state other than 4 moves the queue on. After a failure, flags [3,0] start
				// the second photo and leave the first for a manual retry.
				if (state != 4) {
					// 根据状态开启上传任务
					initTitleBar();
				}
				if (state == 2) {
					// 上传成功
				} else {
					// 上传失败
					String content = msg.getData().getString("content", "上传失败");
					final String botton_name = msg.getData().getString("botton_name", "");
					final String botton_url = msg.getData().getString("botton_url", "");
					if(!ConstellationUtils.isBlank(botton_name)&&!ConstellationUtils.isBlank(botton_url)){
						ActivityLauncher.showAlertDialog(View_UserAlbumUpload.this, "温馨提示",
								botton_name, "取消", content,"webreturnerror",botton_url);
					}else{						
						Toast toast = Toast.makeText(ApplicationBase.instance, content,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			}
		}
	};

	private ValueCallback uploadListener = new ValueCallback() {
		@Override
		public void onResult(int eventModel, Object ob) {
			switch (eventModel) {
			case 0:
				DragUserAlbumInfo info = (DragUserAlbumInfo) ob;
				if (info != null) {
					if (selectedPhotos != null && selectedPhotos.size() > 0) {
						for (DragUserAlbumInfo temp_info : selectedPhotos) {
							if (temp_info == null) {
								continue;
							}
							if (temp_info.m_saveName.equals(info.m_saveName)) {
								temp_info.flag = 1;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					uploadPhoto(info);
				}
				break;
			}
		}
	};
	
	// 有未上传完成的照片时弹出确认框，否则直接关闭
	private void showCancelDialog(){
		// Counts non-null entries not yet flagged 2, failed ones included. Flags [2,3,1] give 2,
		// which fills the album_photo_upload_cancel_show text.
		int num = 0;
		for (int i = 0; selectedPhotos != null && i < selectedPhotos.size(); i++) {
			DragUserAlbumInfo data = selectedPhotos.get(i);
			if(data != null && data.flag != 2){
				num ++;
			}
		}
		if(num > 0){
			// The dialog is reused, and cancelled before being reconfigured so it is not shown
			// twice.
			if(dialog == null){
				dialog = new CustomizeDialog2(this);
			}else{
				dialog.cancel();
			}
			dialog.setTitle("温馨提示");
			dialog.setMessageLeft(ResourceUtils.getFormattedString(
					R.string.album_photo_upload_cancel_show, num));
			dialog.setCancelable(true);
			dialog.setButtonTexts("确定", "取消", null);
			dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
				
				@Override
				public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 dialogs) {
					// Only the OK pick closes the screen; any other pick leaves the uploads
					// running.
					if (CustomzieHelp.DialogPick.ok.equals(pick)) {
						dialog.cancel();
						finish();
					}
				}
			});
			dialog.show();			
		}else{
			if(dialog!=null){
				dialog.cancel();
			}
			finish();
		}
		
	}

}
