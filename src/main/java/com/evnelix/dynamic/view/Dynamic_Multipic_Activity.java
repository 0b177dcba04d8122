/*
 * Shows a grid of the JPEG and PNG images listed in the MediaStore and lets the user select
 * several, then hands the selection to either a publish screen or an album upload screen. onCreate
 * scans the media store on a background thread, filling imagePaths and imageCount, then posts to
 * handler4, which builds the grid adapter on the UI thread. Selections arrive from the grid
 * through eventListener and, when pickMode is 0, from the big-image viewer through a broadcast
 * handled by PicChooseReceiver. Both add the path to selectedPaths with an empty value and start a
 * thread that compresses the image and stores the compressed path as the value. onClick turns
 * selectedPaths into DragUserAlbumInfo entries, compressing any image whose value is still empty.
 */
package com.evnelix.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.Size;
import com.evnelix.control.util.multiphotopicker.MultiPhotoPickerAdapter;
import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.more.view.VipActivity;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.ScreenUtil;
import com.evnelix.view.photo.View_UserAlbumUpload;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Dynamic_Multipic_Activity extends BaseActivity {
	private GridView gridView;
	private Button totalCountButton;
	private TextView totalDoneText;
	private MultiPhotoPickerAdapter adapter;
	/**
	 * The background compression threads write to this map while the UI thread reads it, so it is
	 * a concurrent map. A value of "" tells onClick to compress the image itself before sending it
	 * on.
	 */
	ConcurrentHashMap<String, String> selectedPaths = new ConcurrentHashMap<String, String>();
	/**
	 * Filled by the scan thread in cursor order, which is ascending DATE_MODIFIED because the sort
	 * clause names no direction. The adapter and the receiver read it only after handler4 has run.
	 */
	LinkedList<String> imagePaths;
	private File tempFile = null;
	/**
	 * Sum of the image files on disk in each distinct parent directory, counted once per
	 * directory, so it can differ from imagePaths.size(); handler4 only tests it for zero.
	 */
	int imageCount = 0;
	/**
	 * 0 feeds the publish screen and registers the viewer broadcast; 1 feeds the album upload
	 * screen and enables the VIP dialog when the limit is exceeded.
	 */
	private int pickMode=0;
	/**
	 * Passed to the adapter, and used as the allowed count when eventModel 4 reports an overflow
	 * in pickMode 1.
	 */
	private int tempCount=0;
	private int maxPics=0;
	private boolean forMe = false;
	/**
	 * Makes sure each parent directory is listed only once during the scan; it is set to null once
	 * the scan ends.
	 */
	HashSet<String> scannedDirs = new HashSet<String>();

	/**
	 * 文件后缀名
	 */
	FileFilter imageFilter = new FileFilter() {
		@Override
		public final boolean accept(final File f) {
			// Matches by extension without regard to case, so "A.JPG" is accepted while ".gif" and
			// ".webp" files are not counted.
			final String tmp = f.getName().toLowerCase();
			return tmp.endsWith(".png") || tmp.endsWith(".jpg")
					|| tmp.endsWith(".jpeg");
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_multiphotopicker_activity_main);

		//初始化界面跳转参数
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.album_photo);
		Intent intent = getIntent();
		// Missing extras all default to 0 or false, which selects the publish flow with no counts.
		pickMode = intent.getIntExtra("tempindex", 0);
		tempCount= intent.getIntExtra("tempcount", 0);
		maxPics= intent.getIntExtra("maxpics", 0);
		forMe = intent.getBooleanExtra("onleForMe", false);

		gridView = (GridView) findViewById(R.id.id_gridView);
		totalCountButton = (Button) findViewById(R.id.id_total_count);
		totalDoneText = (TextView) findViewById(R.id.id_total_done);

		imagePaths = new LinkedList<String>();
		// Paired with showIndexDialog(1) in handler4, which runs once the scan thread finishes.
		showIndexDialog(0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				final ContentResolver mContentResolver = Dynamic_Multipic_Activity.this
						.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				// Each row's DATA column holds a file path. Every path that has a parent goes into
				// imagePaths, but a directory is listed only the first time it is seen. For
				// example, three rows from one folder holding 40 image files add 3 paths and 40 to
				// imageCount.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					imagePaths.add(path);
					if (scannedDirs.contains(dirPath)) {
						continue;
					} else {
						scannedDirs.add(dirPath);
					}

					// listFiles returns null for an unreadable directory, so that directory adds
					// nothing; the count comes from a second listing.
					if (parentFile.listFiles(imageFilter) != null) {
						imageCount += parentFile.listFiles(imageFilter).length;
					}
				}
				mCursor.close();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				scannedDirs = null;
				// handleMessage ignores the message code. The send only moves the result onto the
				// thread whose Looper handler4 captured when the activity was built.
				handler4.sendEmptyMessage(0x110);
			}
		}).start();
		
		// The receiver exists only in publish mode, and onDestroy unregisters it only when it is
		// non-null.
		if (pickMode == 0) {
			picChooseReceiver = new PicChooseReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.evnelix.dynamic.pic.choose.action");
			registerReceiver(picChooseReceiver, intentFilter);
		}
	}

	/**
	 * handles the back button and the done buttons
	 */
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			 finish();
			break;
		case R.id.id_total_count:
		case R.id.id_total_done:
		case R.id.layout_total_count:

			AppLogs.logError("=============图片选择完毕===========");
			if (selectedPaths.size() > 0) {

				UserPhotos userPhotos = new UserPhotos();
				ArrayList<DragUserAlbumInfo> selectPhotos=new ArrayList<DragUserAlbumInfo>();
				Iterator<Map.Entry<String, String>> iter = selectedPaths.entrySet().iterator();   
				while (iter.hasNext()) {   
					Map.Entry<String, String> entry = iter.next();   
					String key = entry.getKey(); // 获取键   
					String val = entry.getValue(); // 获取值   
					// A blank value means the background compression has not finished or has
					// failed. The image is then compressed here, on the UI thread, to the same
					// target name in dynamicImageDir, and an existing target file is reused.
					if (ConstellationUtils.isNotBlank(key)) {
						if (ConstellationUtils.isBlank(val)) {
							String str = MediaManager.toFile(key);
							String upfilepath = StoragePaths.dynamicImageDir + "/" + str;
							val = upfilepath;
							// When the source already is the target path, nothing is compressed
							// and val keeps that path.
							if (key!=null&&!key.equals(upfilepath)) {
								boolean isExists = FileUtils.isFileExists(upfilepath);// 重命名时压缩过的不需要在压缩
								if (!isExists) {
									// 第一次压缩
									isExists = FileUtils.compressImage(key, upfilepath, new Size(ScreenUtil.screenWidth, ScreenUtil.screenHeight), 50);
								}

								// A failed compression sets val to null, so that image is silently
								// left out of the result.
								if (!isExists) {
									val = null;
								}
							}
						}
					}
					if (!ConstellationUtils.isBlank(val)) {
						DragUserAlbumInfo albumInfo=new DragUserAlbumInfo();
						// Only the upload mode sets flag explicitly; in publish mode flag keeps
						// whatever DragUserAlbumInfo starts with.
						if (pickMode==1) {
							albumInfo.flag = 0;
						}
						albumInfo.m_saveName = val;
						selectPhotos.add(albumInfo);
					}
				}
				userPhotos.setAlbumInfos(selectPhotos);
				// Mode 1 passes the bare list and the onleForMe extra; mode 0 wraps the list in
				// UserPhotos. Both then finish this screen.
				if (pickMode==1) {
					Intent intent = new Intent(Dynamic_Multipic_Activity.this,
							View_UserAlbumUpload.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("selectPhotos", selectPhotos);
					intent.putExtra("onleForMe",forMe);
					startActivity(intent);
				}else {
					Intent intent = new Intent(Dynamic_Multipic_Activity.this,
							Dynamic_PublicActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("userPhotos", userPhotos);
					startActivity(intent);
				}
				finish();
			} else {
				// With nothing selected, the screen stays open and only shows a toast.
				getToastHelper(true).setSingle(true);
				getToastHelper(true).setText(
						ResourceUtils
								.getString2(R.string.multipic_error)).show(
						3);
			}
			break;
		default:
			break;
		}
	}

	private PicChooseReceiver picChooseReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != picChooseReceiver) {
			unregisterReceiver(picChooseReceiver);
		}
		picChooseReceiver = null;
	}

	/**
	 * 接收图片选中状态变化的广播
	 */
	private final class PicChooseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent by Multipic_LookBigImage each time its toggle flips a photo; event_tag 1 is the
			// only tag handled.
			if ("com.evnelix.dynamic.pic.choose.action".equals(intent
					.getAction())) {
				final int toDoTag = intent.getIntExtra(
						"event_tag", -1);
				switch (toDoTag) {
				case 1:
					// 图片选中取消状态
					String selectPic = intent.getStringExtra("pic_path");
					// Broadcasts are ignored until handler4 has built the adapter, and for paths
					// that are not in the grid.
					if (ConstellationUtils.isNotBlank(selectPic)&&selectedPaths!=null
							&& adapter != null && imagePaths.contains(selectPic)) {
						// Toggles membership: an absent path is added and compressed, and a
						// present one is removed.
						if (!selectedPaths.containsKey(selectPic)) {
							selectedPaths.put(selectPic,"");
							if (ConstellationUtils.isNotBlank((selectPic))) {
								final String path = selectPic;
								// The replace only changes an entry that still exists, so an image
								// deselected while it was being compressed is not added back.
								new Thread() {
									@Override
									public void run() {
										String str = MediaManager.toFile(path);
										String upfilepath = StoragePaths.dynamicImageDir + "/" + str;
										/*
										 * 把压缩的图片存放在图片目录中
										 */
										boolean isExists = FileUtils.isFileExists(upfilepath);// 重命名时压缩过的不需要在压缩
										if (!isExists) {
											// 第一次压缩
											isExists = FileUtils.compressImage(
													path, upfilepath,
													new Size(
															ScreenUtil.screenWidth,
															ScreenUtil.screenHeight),
															50);
										}

										if (isExists) {
											if (selectedPaths != null && selectedPaths.size() > 0) {
												Set set = selectedPaths.entrySet();
												Iterator iter = set.iterator();
												while(iter.hasNext()){
													Entry entry = (Entry) iter.next();
													if (path.equals((String)entry.getKey())) {
														selectedPaths.replace(path,upfilepath);
														break;
													}
												}
											}
										}
									}
								}.start();
							}
						} else {
							if (selectedPaths.containsKey(selectPic)) {
								selectedPaths.remove(selectPic);
							}
						}
						// Unlike grid events, a broadcast change also has to tell the adapter
						// which tile to redraw.
						totalCountButton.setText(String
								.valueOf(selectedPaths.size()));
						adapter.updateSelection(selectPic);
					}
					// 图片选中取消状态
					break;
				default:
					break;
				}
			}
		}
	}

	Handler handler4 = new Handler() {

		@Override
		public final void handleMessage(final Message msg) {
			showIndexDialog(1);
			// With no images the adapter stays null, so later broadcasts fall through the check in
			// the receiver.
			if (imageCount == 0) {
				Toast.makeText(getApplicationContext(), "一张图片都没有~",
						Toast.LENGTH_SHORT).show();
			} else {
				adapter = new MultiPhotoPickerAdapter(
						Dynamic_Multipic_Activity.this,
						imagePaths, eventListener,pickMode,tempCount,maxPics);
				gridView.setAdapter(adapter);
				// Selections can arrive before the scan ends through eventListener only if the
				// grid exists, so this normally shows 0.
				totalCountButton.setText(String.valueOf(selectedPaths.size()));
			}
		};
	};

	/**
	 * listener for the photo grid's events
	 */
	ValueCallback eventListener = new ValueCallback() {
		@Override
		public final void onResult(final int eventModel, final Object ob) {
			if (ob == null)
				return;
			// Event codes: 1 opens the viewer (publish mode only), 2 selects, 3 deselects, 4
			// reports too many picks.
			if (eventModel == 1 && pickMode==0) {
				String pathImage = (String) ob;
				if (!ConstellationUtils.isBlank(pathImage)) {
					// Builds a list of every non-blank grid path, flagged 1 when it is selected,
					// and remembers the index of the tapped path. For example, tapping the third
					// path gives pos 2.
					int size=imagePaths.size();
					int pos=0;
					UserPhotos photos = new UserPhotos();
					ArrayList<DragUserAlbumInfo> infoList = new ArrayList<DragUserAlbumInfo>();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							String path=imagePaths.get(i);
							if (!ConstellationUtils.isBlank(path)) {
								DragUserAlbumInfo albumInfo=new DragUserAlbumInfo();
								albumInfo.m_saveName=path;
								if (selectedPaths!=null&&selectedPaths.containsKey(path)) {
									albumInfo.flag = 1;
								}else {
									albumInfo.flag = 0;

								}
								infoList.add(albumInfo);
								photos.setAlbumInfos(infoList);
								if (pathImage.equals(path)) {
									pos=i;
								}
							}
						}
					}

					// The current selected count is passed along so that the viewer can enforce
					// its own limit of nine.
					PhotoLauncher.openBigImage(photos, pos, 0,selectedPaths.size());
				}
			} else if (eventModel == 2) {
				String pathImage = (String) ob;
				if (!ConstellationUtils.isBlank(pathImage)) {
					// Unlike the broadcast, this only adds. The adapter is not notified because
					// the grid raised the event itself.
					if (!selectedPaths.containsKey(pathImage)) {
						selectedPaths.put(pathImage,"");
						if (ConstellationUtils.isNotBlank((pathImage))) {
							final String path = pathImage;
							new Thread() {
								@Override
								public void run() {
									String str = MediaManager.toFile(path);
									String upfilepath = StoragePaths.dynamicImageDir + "/" + str;
									/*
									 * 把压缩的图片存放在图片目录中
									 */
									boolean isExists = FileUtils.isFileExists(upfilepath);// 重命名时压缩过的不需要在压缩
									if (!isExists) {
										// 第一次压缩
										isExists = FileUtils.compressImage(
												path, upfilepath,
												new Size(
														ScreenUtil.screenWidth,
														ScreenUtil.screenHeight),
														50);
									}

									if (isExists) {
										if (selectedPaths != null && selectedPaths.size() > 0) {
											Set set = selectedPaths.entrySet();
											Iterator iter = set.iterator();
											while(iter.hasNext()){
												Entry entry = (Entry) iter.next();
												if (path.equals((String)entry.getKey())) {
													selectedPaths.replace(path,upfilepath);
													break;
												}
											}
										}
									}
								}
							}.start();
						}
						totalCountButton.setText(String
								.valueOf(selectedPaths.size()));
					}
				}
			} else if (eventModel == 3) {
				String pathImage = (String) ob;
				if (!ConstellationUtils.isBlank(pathImage)) {
					if (selectedPaths.containsKey(pathImage)) {
						selectedPaths.remove(pathImage);
						totalCountButton.setText(String
								.valueOf(selectedPaths.size()));
					}
				}
			}else if (eventModel == 4) {
				if (pickMode==1) {
					// ob is the requested count. For example, with tempCount 6 and temp 8,
					// overCount is 2 and goes into the message; a temp at or below tempCount shows
					// nothing.
					int temp = (Integer) ob;
					if (temp-tempCount>0) {
						int overCount=temp-tempCount;
						CustomizeDialog2 dialog = new CustomizeDialog2(
								Dynamic_Multipic_Activity.this);
						dialog.setTitle("温馨提示");
						dialog.setMessageLeft(ResourceUtils.getFormattedString(
								R.string.dynampic_pic_max_photo,
								tempCount,overCount));
						dialog.setCancelable(false);
						dialog.setButtonTexts("开通VIP", "取消", null);
						dialog.configureButtons(
								CustomzieHelp.DialogType.ok_cancel,
								new CustomizeDialog2.OnPickListener() {
									
									@Override
									public void onPick(
											CustomzieHelp.DialogPick pickType,
											CustomizeDialog2 thisdialog) {
										if (CustomzieHelp.DialogPick.ok
												.equals(pickType)) {
											// Only the OK button opens the VIP screen; cancel just
											// closes the dialog.
											startActivityWithAnim(new Intent(Dynamic_Multipic_Activity.this, VipActivity.class));
										}
									}
								});
						dialog.show();
					}
				}else {
					// Publish mode shows a fixed toast instead of the dialog.
					getToastHelper(true).setSingle(true);
					getToastHelper(true).setText(
							ResourceUtils
									.getString2(R.string.dynampic_pic_max)).show(
									3);
				}
			}
		}

	};
}
