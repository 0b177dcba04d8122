package com.evnelix.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.PjCamera;

public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
        SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
        MapResultListener, TaskCallback {
    public static String currentMsgId = "";
    public static boolean isActive = false;
    public static int callEndCode = 0;
    public static int unreadCount = 0;
    public static boolean callActive = false;
    public Button backButton;
    ChatMessageDao messageDao;
    private ListView messageListView;
    private ChatMessage currentMessage;
    private TextView bodyText;
    Button callButton;
    private RelativeLayout callUserHeadLayout;
    ImageView privateImage;
    private RelativeLayout localVideoContainer;
    private RelativeLayout localVideoChatPanel;
    private SurfaceView remoteVideoView;
    private SurfaceView localVideoView;
    private ToggleButton speakerToggle2;
    private ToggleButton muteToggle;
    public ChatMessageAdapter2 chatAdapter;
    public TextView cancelHintView;
    public boolean isBusy = false;
    public String chatUserId = "";
    private boolean giftDeferred = false;
    private boolean callInProgress = false;
    private Timer callTimeoutTimer = null;
    private boolean handlingNewIntent = false;
    private String cameraFilePath = null;
    private boolean isBottomPanelShown = false;
    boolean friendLoaded = false;
    private float pendingFriendlyPoints = 0.0F;
    public String callTopicId = "";
    public int callType = 0;
    private boolean cameraReady = false;

    /**
     * Counts down a burn-after-reading message, then marks it fired and notifies the chat list.
     */
    public final class FireMessageThread extends Thread {
        private String messageId = "";
        public int remainingSeconds = 10;

        public FireMessageThread(String msgId) {
            messageId = msgId;
        }

        @Override
        public final void run() {
            try {
                while (remainingSeconds > 0) {
                    Thread.sleep(1000L);
                    remainingSeconds--;
                    ApplicationBase.instance.sendBroadcast(new Intent(
                            "com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException ex) {
            }

            ChatMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.instance)
                            .getStringValue("userid"))
                    .updateState(messageId, 6);

            Intent firedMessageIntent = new Intent(
                    "com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            firedMessageIntent.putExtra("msgId", messageId);
            ApplicationBase.instance.sendBroadcast(firedMessageIntent);
            NewChatActivity.fireThreadMap.remove(messageId);
        }
    }

    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppLogs.logWarn("NewChatActivity action = " + intent.getAction());
            if (intent.getAction().equals("com.evnelix.calling.state.acaion")) {
                int state = intent.getIntExtra("calling_state", 0);
                AppLogs.logWarn("收到通话状态：" + state);
                switch (state) {
                    case 3:
                        endCallWithState(19);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 4:
                        endCallWithState(17);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("对方暂时无法接通");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 5:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 6:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("对方拒绝接听");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 7:
                    {
                        DorrerelInterface.playVoice(R.raw.ringback);
                        ChatMessage callMessage = chatAdapter
                                .findMessage(currentMsgId);
                        if (callMessage != null) {
                            callMessage.setState(20);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 8:
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            endCallWithState(17);
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                        }
                        break;
                    case 9:// 视频接通
                    {
                        releaseResources();

                        SoundPlayer.stop();
                        SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(
                                SharePreferenceHelp.getInstance(ApplicationBase.instance)
                                        .getStringValue("userid") + "lastRefuseCallTime", 0L);

                        markCallConnected();
                        AppLogs.logWarnWithTag("", "");
                        if (isBottomPanelShown) {
                            startRotateAnimation();
                            sendProgressMessages();
                            hideBottomPanel();
                        }
                        if (callType == 0) {
                            AppEventHub.getInstance().release();
                            speakerToggle2.setChecked(false);
                            NewChatActivity.applySpeakerState(false);
                        } else {
                            speakerToggle2.setChecked(true);
                            NewChatActivity.applySpeakerState(true);
                        }

                        bodyText.setVisibility(View.VISIBLE);
                        cancelHintView.setVisibility(View.VISIBLE);
                        speakerToggle2.setVisibility(View.VISIBLE);
                        muteToggle.setVisibility(View.VISIBLE);

                        startPingTimer();

                        currentMessage = chatAdapter
                                .findMessage(currentMsgId);
                        if ((currentMessage != null)
                                && (currentMessage.getFromUserid() != null)
                                && (currentMessage.getFromUserid()
                                .equals(currentUserId))) {
                            Vibrator vib = (Vibrator) getApplication()
                                    .getSystemService("vibrator");
                            vib.vibrate(250L);

                            backButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (arg0.getId() == R.id.end_video_call_btn)
                                                NewChatActivity.this.endVideoCall(16);
                                        }
                                    });
                            callButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (arg0.getId() == R.id.btn_call)
                                                NewChatActivity.this.endVideoCall(16);
                                        }
                                    });

                            if (currentMessage != null) {
                                chatAdapter.getMessages().remove(
                                        currentMessage);
                            }
                            chatAdapter.notifyDataSetChanged();

                            showCallViews();
                            if (CommonHelper.isR2Type(callTopicId)) {
                                cancelHintView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelHintView.setText(SelectTopicAcivity
                                                .getRemainingSeconds() + "");
                                    }
                                }, ApplicationBase.appInfo.getCallDelaySeconds() * 1000);
                            }
                        } else {
                            if (currentMessage != null) {
                                chatAdapter.getMessages().remove(
                                        currentMessage);
                            }
                            chatAdapter.notifyDataSetChanged();
                            callUserHeadLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showCallViews();
                                }
                            }, 300L);
                            if (CommonHelper.isRType(callTopicId)) {
                                cancelHintView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelHintView.setText(SelectTopicAcivity
                                                .getRemainingSeconds() + "");
                                    }
                                }, ApplicationBase.appInfo.getCallDelaySeconds() * 1000);
                            }
                        }
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            messageDao.updateState(currentMsgId, 14);
                        }

                        if (currentMessage != null) {
                            currentMessage.setState(14);
                        }

                        if (CommonHelper.isAnyRType(callTopicId)) {
                            speakerToggle2.setChecked(true);
                            NewChatActivity.applySpeakerState(true);
                        }

                        if (callType == 1) {
                            localVideoContainer.setVisibility(View.VISIBLE);
                            localVideoChatPanel.setVisibility(View.VISIBLE);
                            localVideoView.setVisibility(View.VISIBLE);
                            if (!PjCamera.isopencamraError) {
                                SipManager.getInstance().getPjSipHelper().pauseVideoStream(false);
                                SipManager.getInstance().getPjSipHelper().startSendVideo();
                                SipManager.getInstance().getPjSipHelper().switchCamera(1);
                                // Give the camera a moment before attaching the local preview
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Intent sintent = new Intent(
                                                "com.evnelix.show.local.video");
                                        ApplicationBase.instance
                                                .sendBroadcast(sintent);
                                    }
                                }).start();
                                break;
                            }
                            if (!cameraReady) {
                                startActivity(new Intent(NewChatActivity.this,
                                        ActivityVideoForbidHelp.class));
                                markVideoHelpShown();
                            }
                        }
                    }
                    break;
                    case 10:
                        localVideoContainer.setVisibility(View.GONE);
                        localVideoChatPanel.setVisibility(View.GONE);
                        localVideoView.setVisibility(View.GONE);
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            DorrerelInterface.stopVoice();
                            if (messageDao.findMessage(currentMsgId) != null
                                    && messageDao
                                    .findMessage(currentMsgId)
                                    .getFromUserid()
                                    .equals(currentUserId)) {
                                endCallWithState(16);
                            } else if (callInProgress) {
                                messageListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishCallWithSave();
                                    }
                                }, 600L);
                            } else {
                                finishCallWithSave();
                            }
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                            handlingNewIntent = false;
                        }
                        break;
                    case 11:
                    {
                        handlingNewIntent = false;
                        if (messageDao.findMessage(currentMsgId) != null
                                && messageDao
                                .findMessage(currentMsgId)
                                .getFromUserid()
                                .equals(currentUserId)) {
                            endCallWithState(18);
                        } else {
                            finishCallWithSave();
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                        }
                        DorrerelInterface.stopVoice();
                    }
                    break;
                    case 51:
                        postToHandler(8, "对方正忙，通话暂停中...");
                        break;
                    case 52:
                        postToHandler(8, "");
                        break;
                    case 607:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 619:
                    {
                        String bodyText = intent.getStringExtra("bodyText");

                        endCallWithState(18);
                        // Drop the last message from the list and from the database
                        ChatMessage tmpMessage1 = (ChatMessage) chatAdapter
                                .getMessages().get(chatAdapter.getMessages().size() - 1);
                        messageDao.deleteMessage(tmpMessage1.getMsgID());
                        chatAdapter.getMessages().remove(
                                chatAdapter.getMessages().size() - 1);
                        chatAdapter.notifyDataSetChanged();

                        if (CommonHelper.isAnyRType(callTopicId)) {
                            NewChatActivity.clearTopicState();
                        }

                        try {
                            JSONObject json = new JSONObject(bodyText);
                            String data = json.getString("data");
                            String skipurl = json.getString("skipurl");
                            String titledesc = json.getString("titledesc");
                            String url = json.getString("url");
                            String pay_modes = json.getString("pay_modes");
                            new ResponseParser();
                            List<Recharge> recharges = ResponseParser
                                    .parseRechargeList(data);
                            List<String> ways = ResponseParser.splitPayWays(pay_modes);
                            startPayDialog(skipurl, titledesc, url,
                                    (Serializable) recharges, (Serializable) ways);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                    case 622:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals(
                    "com.evnelix.show_set_video_right_help")) {
                if (!cameraReady) {
                    startActivity(new Intent(NewChatActivity.this,
                            ActivityVideoForbidHelp.class));
                    markVideoHelpShown();
                }
            } else if (intent.getAction().equals("show_remote_video")) {
                if (ConstellationUtils.isBlank(currentMsgId) || callType != 1) {
                    return;
                } else {
                    SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
                    SipManager.getInstance().getPjSipHelper()
                            .showRemoteVideo(remoteVideoView.getHolder().getSurface());

                }
            } else if (intent.getAction().equals(
                    "com.evnelix.calling.state.net.acaion")) {
                // 网络信号发广播
                int state = intent.getIntExtra("calling_net_state", 5);
                postToHandler(2, Integer.valueOf(state));
            } else if (intent.getAction().equals(
                    "com.evnelix.calling.time.out.state.acaion")) {
                NewChatActivity.resetCallState();
                endCallWithState(17);

                if (callTimeoutTimer != null) {
                    callTimeoutTimer.cancel();
                }

                if (friendLoaded) {
                    BroadcastSender.sendUserPoptips("");
                    NewChatActivity.this.restoreFromMatch();
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        handlingNewIntent = true;
                    }
                }
            } else if ("com.evnelix.calling.finish.view.acaion".equals(intent
                    .getAction())) {
                NewChatActivity.this.finish();
            } else if ("com.evnelix.intent.action.ADD_MESSAGE".equals(intent
                    .getAction())) {
                ChatMessage chatMessage = intent == null ? null
                        : (ChatMessage) intent
                        .getSerializableExtra("chat_message");

                if ((chatMessage != null)
                        && (ConstellationUtils.isBlank(chatUserId) || chatUserId
                        .equals(chatMessage.getToUserid()))) {
                    chatAdapter.getMessages().add(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            } else if ("com.evnelix.intent.action.OPEN_ALBLUM_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                Intent intent1 = new Intent("android.intent.action.PICK");
                intent1.setType("image/*");
                startActivityForResult(Intent.createChooser(intent1, getResources()
                                .getString(R.string.public_user_head_set_photo)),
                        2);
            } else if ("com.evnelix.intent.action.OPEN_CAMERA_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cameraFilePath)));
                startActivityForResult(intent1, 1);
            } else if ("com.evnelix.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                openPrivateImage();
            } else if ("com.evnelix.seng.blog.gift.action".equals(intent
                    .getAction())) {
                float increment = intent.getFloatExtra("friendly", 0.0F);
                if (increment > 0.0F) {
                    if (giftDeferred) {
                        showFriendlyChange(increment);
                        pendingFriendlyPoints = 0.0F;
                    } else {
                        pendingFriendlyPoints += increment;
                    }
                }
            } else if ("com.evnelix.intent.action.ACTION_FIRE_MESSAGE"
                    .equals(intent.getAction())) {
                String messageId = intent.getStringExtra("msgId");
                ChatMessage msg = chatAdapter.findMessage(messageId);

                if (msg != null) {
                    AppLogs.logWarnWithTag("", "error 4");
                    msg.setState(6);
                    chatAdapter.notifyDataSetChanged();

                    String readContent = ChatMessageHelper
                            .buildReadMessageJson(msg, currentUserId);
                    ChatMessageHelper.sendPlainMessage("ReadMsg", readContent,
                            chatUserId);

                    if (privateImage.getVisibility() == View.VISIBLE) {
                        playFireAnimation();
                    }
                }
            } else if ("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"
                    .equals(intent.getAction())) {
                chatAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(
                    "com.evnelix.show.local.video")) {

                localVideoContainer.removeView(remoteVideoView);
                localVideoChatPanel.removeView(localVideoView);
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        DisplayUtils.dpToPx(NewChatActivity.this, 85.0F),
                        DisplayUtils.dpToPx(NewChatActivity.this, 151.0F));
                localVideoContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteVideoView.getParent() != null) {
                            localVideoContainer.removeView(remoteVideoView);
                            localVideoChatPanel.removeView(remoteVideoView);
                        }
                        localVideoContainer.addView(remoteVideoView, 0, lp);
                        remoteVideoView.setZOrderOnTop(false);
                        remoteVideoView.setZOrderMediaOverlay(false);

                        if (localVideoView.getParent() != null) {
                            localVideoContainer.removeView(localVideoView);
                            localVideoChatPanel.removeView(localVideoView);
                        }
                        localVideoChatPanel.addView(localVideoView, 0, lp2);

                        localVideoView.setZOrderOnTop(true);
                        localVideoView.setZOrderMediaOverlay(true);
                        localVideoView.setClickable(false);
                    }
                });
            }
        }
    };

}
