package com.evnelix.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.asynctask.ErrnoTask;
import com.evnelix.chat.asynctask.StringResultTask;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.AnimationUtils2;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.KeyboardUtil;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.util.emoji.EmojiSpanUtil;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserSendImage;
import com.evnelix.nearby.entity.UserSendVideo;
import com.evnelix.user.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener, SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener, MapResultListener, TaskCallback
{

    public static int unreadCount = 0;

	public RelativeLayout bottomLayout;
	
	WaitDialog loadingDialog;
	
	private ListView messageListView;
	private EditText inputEditText;
	private ImageButton functionButton;
	
	Button callButton;
	
	private TextView giftBadge;
	TextView waveTipText;
	public static Object FLOWER_LOCK = new Object();

	private AutoHeightLayout autoHeightLayout;
	View inputPanelView;
	
	private CheckBox emotionCheckBox;
	private CheckBox stuffCheckBox;
	
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	
	private ExpressPopup extraPanel;
	
	public ChatMessageAdapter2 chatAdapter;
	public static String currentMsgId = "";
	public boolean isBusy = false;
	public String chatUserId = "";
	public static boolean callActive = false;
	
	private UserInfo userInfo = null;
	private boolean isVideoRequestPending = false;
	private String cameraFilePath = null;
	private String cropFilePath = null;

	private boolean isBottomPanelShown = false;
	
	boolean isAnswered = false;
	
	boolean stateFlag = false;
	
	boolean friendLoaded = false;
	
	public static int callEndCode = 0;
	
	private boolean hangingUp = false;
	
	boolean isKeyboardShown = false;
	
	public Map<String, String> extraParams;
	
	private boolean chargeRequested = false;
	
	@Override
	public void finish()
	{
		if (!currentMsgId.equals(""))
		{
			final CustomizeDialog2 dialog = new CustomizeDialog2(NewChatActivity.this);
			dialog.setTitle("通话正在进行");
			dialog.setMessage("退出将会导致当前通话结束,确定要退出吗?");
			dialog.setCancelable(true);
			dialog.setButtons("", "", null);
			dialog.setPickListener(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener()
			{
				
				@Override
				public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 customizeDialog)
				{
					if (pick.equals(CustomzieHelp.DialogPick.ok))
					{
						dialog.dismiss();
					} else if (pick.equals(CustomzieHelp.DialogPick.cancel))
					{
						if (chatAdapter.findMessage(currentMsgId) != null && chatAdapter.findMessage(currentMsgId).getState() == 12)
						{
							resetCallScreen();
							if (friendLoaded)
							{

								BroadcastSender.sendUserPoptips("");

								restoreFromMatch();
							}
						} else
						{
							DorrerelInterface.endCall();
							endCallWithState(16);
							if (friendLoaded)
							{

								BroadcastSender.sendUserPoptips("");

							}
						}
						stopVoice();
						isBusy = false;
						DorrerelInterface.setMicMute(false);
						stopRinging();
						AppEventHub.getInstance().release();
						NewChatActivity.super.finish();
					}
				}
			});
			dialog.show();
			return;
		}
		stopVoice();
		isBusy = false;
		stopRinging();
		super.finish();
	}
	
	public final void hangUp()
	{
		hangingUp = true;
		
		if (!currentMsgId.equals(""))
		{
			if (chatAdapter.findMessage(currentMsgId) != null && chatAdapter.findMessage(currentMsgId).getState() == 12)
			{
				resetCallScreen();
				if (friendLoaded)
				{

					BroadcastSender.sendUserPoptips("");

					restoreFromMatch();

				}
			} else
			{
				DorrerelInterface.endCall();
				endCallWithState(16);
				if (friendLoaded)
				{

					BroadcastSender.sendUserPoptips("");
				}
			}
			stopVoice();
			isBusy = false;
			DorrerelInterface.setMicMute(false);
			stopRinging();
			AppEventHub.getInstance().release();
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 0)
		{
			switch (requestCode)
			{
			// 当选择拍照时调用 -> 开始剪切图片
			case 1:
				try
				{
					startCrop(Uri.fromFile(new File(cameraFilePath)), 3);
				} catch (Exception e)
				{
				}
				break;
			case 4:
				try
				{
					startCrop(Uri.fromFile(new File(cameraFilePath)), 6);
				} catch (Exception e)
				{
				}
				break;
			// 当选择某个图片时调用 -> 开始剪切图片
			case 2:
				try
				{
					if (data != null)
					{
						startCrop(data.getData(), 3);
					}
				} catch (Exception e)
				{
				}
				break;
			// 当选择某个图片时调用 -> 开始剪切图片
			case 5:
				try
				{
					if (data != null)
					{
						startCrop(data.getData(), 6);
					}
				} catch (Exception e)
				{
				}
				break;
			// 当剪切完成图片时调用
			case 6:
			case 3:
				try
				{
					if (data != null && Uri.fromFile(new File(cropFilePath)) != null)
					{
						Bitmap photo = BitmapFactory.decodeFile(cropFilePath);
						final String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";

						File imgpath = new File(StoragePaths.headPicDir);

						if (!imgpath.exists())
						{
							imgpath.mkdirs();
						}

						try
						{
							FileOutputStream fos = new FileOutputStream(path);
							photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e)
						{

						}
						if (path != null)
						{
							startRotateAnimation();
							sendProgressMessages();
							isBottomPanelShown = false;
							messageListView.postDelayed(new Runnable()
							{

								@Override
								public void run()
								{

									if (requestCode == 3)
									{
										sendImage(path, path.length());
									}
									if (requestCode == 6)
									{
										sendOriginalImage(path, path.length());
									}
								}
							}, 250);
						}
					}
				} catch (Exception e)
				{
				}
				break;
			default:
				break;
			}
		}
	}	
	
	private void startCrop(Uri uri, int type)
	{
		int imageSize = ApplicationBase.getImageSize();
		try
		{
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", imageSize);
			intent.putExtra("outputY", imageSize);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 85);
			intent.putExtra("confirmBtnText", "");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilePath)));
			startActivityForResult(intent, type);
		} catch (ActivityNotFoundException anfe)
		{
		}
	}	
	
	public final void startRotateAnimation()
	{
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
		functionButton.startAnimation(animation);
		animation.setFillAfter(true);
		isKeyboardShown = false;
	}
	
	public final void sendProgressMessages()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < 3; i++)
				{
					Message myMsg = new Message();
					myMsg.what = 2;
					Bundle myval = new Bundle();
					myval.putInt("increase", DisplayUtils.dpToPx(NewChatActivity.this, 31.0F));
					myval.putInt("time", i);
					myMsg.setData(myval);
					statusHandler.sendMessage(myMsg);
					try
					{
						Thread.sleep(10);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}.start();
	}

	public final void restoreRotateAnimation()
	{
		if (isBottomPanelShown)
		{
			startRotateAnimation();
			sendProgressMessages();
			isBottomPanelShown = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (SCROLL_STATE_TOUCH_SCROLL == scrollState)
		{
			closeAutoHeightPanel();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	private void closeAutoHeightPanel()
	{
		if (isAnswered)
		{
			initCallUi();
		}
		autoHeightLayout.hidePanel();
		
		emotionCheckBox.setOnCheckedChangeListener(null);
		stuffCheckBox.setOnCheckedChangeListener(null);
		emotionCheckBox.setChecked(false);
		stuffCheckBox.setChecked(false);
		emotionCheckBox.setOnCheckedChangeListener(this);
		stuffCheckBox.setOnCheckedChangeListener(this);
		KeyboardUtil.hideSoftInput(NewChatActivity.this, inputEditText);
	}
	
	
	public final void showUnlockDialog(final String userid)
	{
		final CustomizeDialog2 dialog = new CustomizeDialog2(NewChatActivity.this);
		dialog.setTitle("");
		dialog.setMessage(SharedPrefsHelper.getString("msg_desc", "对方发来一条秘密语音，需要5金币解锁才能收听"));
		dialog.setCancelable(true);
		dialog.setButtons("", "", null);
		dialog.setPickListener(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener()
		{

			@Override
			public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 customizeDialog)
			{
				if (pick.equals(CustomzieHelp.DialogPick.cancel))
				{
					dialog.dismiss();
				} else if (pick.equals(CustomzieHelp.DialogPick.ok))
				{
					ErrnoTask errnotask = new ErrnoTask(NewChatActivity.this);
					errnotask.execute(userid);
					loadingDialog = new WaitDialog(NewChatActivity.this);
					loadingDialog.shrinkToSquare();
					loadingDialog.show();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public final void onFunctionSelected(int index, Map<String, Object> itemData)
	{
		switch (index)
		{
		case 0:
			
			giftBadge.setVisibility(View.GONE);
			
			Intent it = new Intent(NewChatActivity.this, GiftShopActivity.class);
			it.putExtra("userId", chatUserId);
			it.putExtra("index", 1);
			startActivity(it);
			break;
		case 1:
			if (ConstellationUtils.isBlank(currentMsgId))
			{
				initCallUi();
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				callButton.setEnabled(false);
				callButton.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						callButton.setEnabled(true);
					}
				}, 1000);
				if (!userInfo.getCheck_video().equals("1"))
				{
					Toast.makeText(NewChatActivity.this, "对方暂时不想进行视频通话", Toast.LENGTH_LONG).show();
					return;
				}
				startCall2(true);
			} else
			{
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if (ConstellationUtils.isBlank(currentMsgId))
			{
				initCallUi();
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				callButton.setEnabled(false);
				callButton.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						callButton.setEnabled(true);
					}
				}, 1000);
				if (!userInfo.getCheck_voice().equals("1"))
				{
					Toast.makeText(NewChatActivity.this, "对方暂时不想进行语音通话", Toast.LENGTH_LONG).show();
					return;
				}
				startCall2(false);
			} else
			{
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			
			UserSendVideo usersendvideo = userInfo.getSend_video();
			if (usersendvideo == null || usersendvideo.getStatus().equals("0"))
			{
				FragmentTransaction smallVideoTran = fragmentManager.beginTransaction();
				Fragment smallVideoFragment = findVideoRecorderFragment();
				smallVideoTran.replace(R.id.videoRecorderContainer, smallVideoFragment == null ? SmallVideoRecorderFragment.newInstance() : smallVideoFragment, SmallVideoRecorderFragment.class.getName());
				smallVideoTran.commitAllowingStateLoss();
				closeAutoHeightPanel();
				if (SharedPrefsHelper.getBoolean("small_video_new_show", true))
				{
					SharedPrefsHelper.putBoolean("small_video_new_show", false);
					if (currentFragment != null && currentFragment instanceof FunctionPanelFragment)
					{
						((FunctionPanelFragment) currentFragment).refreshItem(index, itemData);
					}
				}
			} else
			{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(usersendvideo.getStatus()))
			   {
				    ActivityLauncher.showTipActivity(NewChatActivity.this, "", "", "", usersendvideo.getContent(),"" , chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showSendLimitTip(usersendvideo.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
			}
			
			break;
		case 4:
			pickImage();
			break;
		case 5:
			captureImage();
			break;
			
		case 6:
			if(!SharedPrefsHelper.getBoolean("firstQuestion" , false))
			{
				ActivityLauncher.showTipActivity(NewChatActivity.this, "", "", "", SharedPrefsHelper.getString("private_words", "每发起一次私密真心话需要消耗2金币"), "", null);
			}
			else
			{
				if (chargeRequested)
				{
					return;
				}
				
				chargeRequested = true;

				StringResultTask task = new StringResultTask(NewChatActivity.this);
				task.execute(new String[] { "charge", chatUserId });
			}
			
			if (SharedPrefsHelper.getBoolean("small_private_truth_new_show", true))
			{
				SharedPrefsHelper.putBoolean("small_private_truth_new_show", false);
				if (currentFragment != null && currentFragment instanceof FunctionPanelFragment)
				{
					((FunctionPanelFragment) currentFragment).refreshItem(index, itemData);
				}
			}
			
			break;
		case 7:
			if (extraPanel == null)
			{
				extraPanel = new ExpressPopup(this);
				extraPanel.setListener(this);
				extraPanel.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
					}
				});
			}
			extraPanel.show(autoHeightLayout);

			inputPanelView.clearAnimation();
			AnimationUtils2.startAnimation(this, inputPanelView, R.anim.slide_up_up, false, new AnimationUtils2.EmptyAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					inputPanelView.setVisibility(View.GONE);
					scrollToBottom();
				}
			});
			break;
		default:
			break;
		}
	}	
	
	private Fragment findVideoRecorderFragment()
	{
		return fragmentManager.findFragmentByTag(SmallVideoRecorderFragment.class.getName());
	}
	
	public final void captureImage()
	{
		UserSendImage userSendImage = userInfo.getSend_image();
		if (userSendImage == null || userSendImage.getStatus().equals("0"))
		{
			if (!SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("showedsendpicdialog", false))
			{
				Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
				intent.putExtra("from", "NewChatActivity");
				intent.putExtra("opentype", "2");
				startActivity(intent);
			} else
			{
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
				startActivityForResult(intent, 1);
			}
		}
		else
		{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(userSendImage.getStatus()))
			   {
				    ActivityLauncher.showTipActivity(NewChatActivity.this, "", "", "", userSendImage.getContent(), "", chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showSendLimitTip(userSendImage.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
		}
	}
	
	public final void takePhoto()
	{
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		startActivityForResult(intent, 4);
	}	
	
	public final void pickImage()
	{
		UserSendImage userSendImage = userInfo.getSend_image();
		if (userSendImage == null || userSendImage.getStatus().equals("0"))
		{
			if (!SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("showedsendpicdialog", false))
			{
				Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
				intent.putExtra("from", "NewChatActivity");
				intent.putExtra("opentype", "1");
				startActivity(intent);
			} else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)),
						2);
			}
		}
		else
		{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(userSendImage.getStatus()))
			   {
				    ActivityLauncher.showTipActivity(NewChatActivity.this, "", "", "", userSendImage.getContent(), "", chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showSendLimitTip(userSendImage.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
		}

	}	
		
	
	public final class FireMessageThread extends Thread
	{

		private String messageId = "";
		
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId)
		{
			messageId = msgId;
		}

		@Override
		public final void run()
		{
			try
			{

				while (remainingSeconds > 0)
				{

					Thread.sleep(1000);

					remainingSeconds = remainingSeconds - 1;

					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));

				}

			} catch (InterruptedException e)
			{
			}

			// 更新被焚毁的消息状态

			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
					.updateState(messageId, 6);

			// 通知更新页面

			Intent fireMessageIntent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");

			fireMessageIntent.putExtra("msgId", messageId);

			ApplicationBase.instance.sendBroadcast(fireMessageIntent);

			fireThreadMap.remove(messageId);
		}

	}	
		
	@Override
	public final void onExpressSelected(int key, GifItem gifItem)
	{
		if (gifItem == null)
		{
			return;
		}

		if (gifItem.name.startsWith(""))
		{
			FaceUtil.deleteFaceBeforeCursor(inputEditText);
			return;
		}

		String realGifName = FaceUtil.toFaceTag(gifItem.name);
		if (key == 1 && Arrays.asList(getResources().getStringArray(R.array.internal_emoji_strings)).contains(gifItem.name))
		{
			SpannableString ss = EmojiSpanUtil.getEmojiSpan(NewChatActivity.this, FaceUtil.getFaceId(gifItem.name, FaceUtil.FaceType.WXFace), realGifName);
			inputEditText.getText().insert(inputEditText.getSelectionStart(), ss);
		} else
		{
			inputEditText.getText().insert(inputEditText.getSelectionStart(), realGifName);
		}
	}
}
