package com.evnelix.chat.activity;

import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.util.TimeCounter;
import com.evnelix.view.activity.SetNotDisturbActivity;
import java.util.Timer;
import java.util.TimerTask;
import org.pjsip.PjCamera;

/**
 * 聊天
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener, ExpressPanelFragment.ExpressSelectionListener,
        FunctionPanelFragment.OnFunctionSelectedListener, SmallVideoRecorderFragment.OnVideoRecordedListener,
        ExpressPopup.OnExpressSelectedListener, MapResultListener, TaskCallback {
    public String chatUserId = ""; // 聊天用户的id
    public ChatMessageAdapter2 chatAdapter;

    private PowerManager.WakeLock wakeLock2;
    private TimeCounter latencyProbe;

    private Timer callTimeoutTimer = null;
    private TimerTask pingTask = null;
    private ChatMessage currentMessage;// 当前消息
    private TextView bodyText; // 消息正文
    private TextView statusText;
    public LinearLayout toolPanel; // 工具面板
    public RelativeLayout bottomLayout;
    private ListView messageListView; // 消息列表
    ChatMessageDao messageDao;
    private RelativeLayout callPanel;
    private RelativeLayout answerPanel;
    private RelativeLayout callUserHeadLayout;
    ImageView avatarImage;
    private RelativeLayout dialPanel; // 拒绝接听
    private RelativeLayout answerCallLayout; // 接听电话
    private ToggleButton muteToggle;
    ImageButton recordButton;
    Button callButton;

    public ToggleButton speakerToggle;
    private ToggleButton speakerToggle2;
    TextView waveTipText;
    public TextView cancelHintView;

    public ToggleButton micToggle2;
    public boolean isBusy = false;
    private int pendingCount = 0;
    private int callMode = 0;

    // 被叫应答状态
    boolean isAnswered = false;
    boolean callPending = false;
    // 是否从匹配进来
    boolean friendLoaded = false;

    public String callTopicId = "";
    public int callType = 0;
    // 当前通话消息的id
    public static String currentMsgId = "";
    public static boolean isActive = false;

    public static NewChatActivity instance = null;
    public static long callStartTime = 0;
    private Boolean isSwapped = false;
    private RelativeLayout localVideoContainer;
    private RelativeLayout localVideoChatPanel;
    private SurfaceView localVideoView;
    private boolean cameraReady = false;
    private boolean hangingUp = false;

    public final class FireMessageThread extends Thread {
        private String messageId = "";
        // 还剩下几秒过期
        public int remainingSeconds = 10;

        public FireMessageThread(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public final void run() {
            try {
                // 每秒减少1
                while (remainingSeconds > 0) {
                    Thread.sleep(1000);
                    remainingSeconds -= 1;
                    ApplicationBase.instance.sendBroadcast(new Intent(
                            "com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {
            }
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                    .updateState(messageId, 6);
            // 结束了，跟activity说要结束了
            Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", messageId);
            ApplicationBase.instance.sendBroadcast(intent);
            // 销毁自己
            NewChatActivity.fireThreadMap.remove(messageId);
        }
    }

    public final void postToHandler(int what, Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    public final void resetCallScreen() {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            AppLogs.logWarnWithTag("", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }

        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setText("");
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        dialPanel.setVisibility(View.VISIBLE);
        answerCallLayout.setVisibility(View.VISIBLE);
        dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHeadLayout.setVisibility(View.VISIBLE);
        callUserHeadLayout.layout(callUserHeadLayout.getLeft(), callPanel.getHeight() / 2
                - callUserHeadLayout.getHeight() / 2, callUserHeadLayout.getRight(),
                callPanel.getHeight() / 2 + callUserHeadLayout.getHeight() / 2);
        callPanel.setVisibility(View.GONE);
        answerPanel.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        stopRinging();
        messageDao.updateState(currentMsgId, 15);
        messageDao.updateBody(currentMsgId, bodyText.getText().toString());
        chatAdapter.findMessage(currentMsgId).setBody(bodyText.getText().toString());
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);

            }
        }, 500);
        chatAdapter.findMessage(currentMsgId).setState(15);
        AppEventHub.getInstance().clear();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }

        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        currentMessage = null;

        if (!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                + "popoutCallPreventTip", false)) {
            long lastRefuseCallTime = SharePreferenceHelp.getInstance(ApplicationBase.instance).getLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + "lastRefuseCallTime");
            if (System.currentTimeMillis() - lastRefuseCallTime < 600000) {
                final CustomizeDialog2 dialoge = new CustomizeDialog2(NewChatActivity.this);
                dialoge.setTitle("你被打扰了吗?");
                dialoge.setMessageLeft("如果觉得被打扰了,你可以点击下方的“设置免打扰”前往开启免打扰功能.");
                dialoge.setCancelable(true);
                dialoge.setButtonTexts("", "", null);
                dialoge.configureButtons(CustomzieHelp.DialogType.ok_cancel,
                        new CustomizeDialog2.OnPickListener() {

                            @Override
                            public final void onPick(CustomzieHelp.DialogPick dl, CustomizeDialog2 thisDialogs) {
                                if (dl.equals(CustomzieHelp.DialogPick.ok)) {
                                    dialoge.dismiss();
                                } else if (dl.equals(CustomzieHelp.DialogPick.cancel)) {
                                    Intent intent = new Intent(NewChatActivity.this,
                                            SetNotDisturbActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                dialoge.show();
                SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                        + "popoutCallPreventTip", true);
            } else {
                SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                                + "lastRefuseCallTime",
                        System.currentTimeMillis());
            }
        }
        AppLogs.logWarnWithTag("", "fromMatch:" + friendLoaded);
        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        muteToggle.setChecked(false);
        micToggle2.setChecked(true);
        speakerToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        boolean flag = CommonHelper.isAnyRType(callTopicId);
        // 如果是随机匹配电话，则跳转到匹配页面
        if (flag) {
            if (SharedPrefsHelper.getString("selecedTopicName", "").length() > 0) {
                ChatMatchingActivity.topicSelected = true;
            } else {
                ChatMatchingActivity.topicSelected = false;
            }
            ActivityLauncher.openChatMatching(this);
            finish();
        }
        cancelHintView.setText("");
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {

            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    final void restoreFromMatch() {
        if (friendLoaded) {
            friendLoaded = false;
            if (callMode == 1) {
                waveTipText.clearAnimation();
                waveTipText.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
            } else {
                showCallButton();
            }

        }
    }

    public static void hangUpCall() {
        DorrerelInterface.endCall();
    }

    public final void finishCallWithSave() {

        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);
        releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;

        AppLogs.logWarnWithTag("", "waitToFinish2()");
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            AppLogs.logWarnWithTag("", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }

        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        callButton.setText("");
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        dialPanel.setVisibility(View.VISIBLE);
        answerCallLayout.setVisibility(View.VISIBLE);
        dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHeadLayout.setVisibility(View.VISIBLE);
        callUserHeadLayout.layout(callUserHeadLayout.getLeft(), callPanel.getHeight() / 2
                - callUserHeadLayout.getHeight() / 2, callUserHeadLayout.getRight(),
                callPanel.getHeight() / 2 + callUserHeadLayout.getHeight() / 2);
        callPanel.setVisibility(View.GONE);
        answerPanel.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        messageDao.updateBody(currentMsgId, bodyText.getText().toString());
        if (currentMessage != null) {
            currentMessage.setBody(bodyText.getText().toString());
        }
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        stopRinging();
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);
            }
        }, 500);
        if (currentMessage != null) {
            if (messageDao.findMessage(currentMsgId) != null && messageDao.findMessage(currentMsgId).getState() == 14) {
                messageDao.updateStateAndFileLength(currentMsgId, 16, (System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
                currentMessage.setState(16);
            }
            currentMessage.setFileLength((System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
            currentMessage.setCreateTime(System.currentTimeMillis());
            chatAdapter.getMessages().add(currentMessage);
            messageDao.resendMessage(currentMsgId);
        }
        AppEventHub.getInstance().clear();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        dispatchCallCode(30);
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }
        NotificationHelper.cancelNotification(123456789);
        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        if (currentMessage != null && currentMessage.getFileLength() >= (60 * 1)) {
            ChatMessage message = new ChatMessage();
            message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + String.valueOf(System.currentTimeMillis()));
            message.setCommType(8);
            AppLogs.logWarnWithTag("", "error 2");
            message.setState(6);
            message.setFromUserid(chatUserId);
            message.setToUserid(currentUserId);
            message.setMsgSendType("receiver");
            message.setAck(0);
            message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"liaoba://giftshop?userid="
                    + chatUserId + "");
            messageDao.insertMessage(message);
            chatAdapter.getMessages().add(message);
            chatAdapter.notifyDataSetChanged();
        }

        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        muteToggle.setChecked(false);
        micToggle2.setChecked(true);
        speakerToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        if (friendLoaded) {
            boolean flag = CommonHelper.isRType(callTopicId);
            // 如果是随机匹配电话，则跳转到匹配页面
            if (flag) {
                if (currentMessage != null && currentMessage.getFileLength() > 0
                        && !hangingUp) {
                    ActivityLauncher.openEvaluate(this, chatUserId,
                            SharedPrefsHelper.getString("selecedTopicName", ""),
                            currentMessage.getBody());
                }
            } else {
                ChatMatchingActivity.topicSelected = false;
                ActivityLauncher.openChatMatching(this);
            }
            finish();
        }
        currentMessage = null;
        cancelHintView.setText("");
        if (callType == 1) {
            localVideoContainer.setVisibility(View.GONE);
            localVideoChatPanel.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
        }
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {

            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    public final void endCallWithState(final int state) {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            an.setAnimationListener(null);
            an.cancel();
        }
        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        if (currentMessage != null) {
            messageDao.updateBody(currentMsgId, bodyText.getText().toString());
            currentMessage.setBody(bodyText.getText().toString());
        }
        callButton.setText("");
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);
            }
        }, 500);

        if (currentMessage != null) {
            if (messageDao.findMessage(currentMsgId).getState() == 14) {
                messageDao.updateStateAndFileLength(currentMsgId, state,
                        (System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
            }
            currentMessage.setFileLength((System.currentTimeMillis() - currentMessage
                    .getCreateTime()) / 1000);
            currentMessage.setState(state);
            currentMessage.setCreateTime(System.currentTimeMillis());
            chatAdapter.getMessages().add(currentMessage);
            messageDao.resendMessage(currentMsgId);
        } else {
            chatAdapter.findMessage(currentMsgId).setState(state);
            messageDao.updateState(currentMsgId, state);
        }
        AppEventHub.getInstance().clear();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }
        if (state == 17
                || state == 18
                || state == 13
                || state == 20) {
            dispatchCallCode(32);
        }
        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        if (currentMessage != null && currentMessage.getFileLength() >= (60 * 1)) {
            ChatMessage message = new ChatMessage();
            message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + String.valueOf(System.currentTimeMillis()));
            message.setCommType(8);
            AppLogs.logWarnWithTag("", "error 3");
            message.setState(6);
            message.setFromUserid(chatUserId);
            message.setToUserid(currentUserId);
            message.setMsgSendType("receiver");
            message.setAck(0);
            message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"liaoba://giftshop?userid="
                    + chatUserId + "");
            messageDao.insertMessage(message);
            chatAdapter.getMessages().add(message);
            chatAdapter.notifyDataSetChanged();
        }

        AppLogs.logWarnWithTag("", "fromMatch:" + friendLoaded);
        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        micToggle2.setChecked(true);
        speakerToggle.setChecked(false);
        muteToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        if (friendLoaded) {
            boolean flag = CommonHelper.isR2Type(callTopicId);
            // 如果是随机匹配电话，则跳转到匹配页面
            if (flag) {
                if (currentMessage != null && currentMessage.getFileLength() > 0
                        && !hangingUp) {
                    ActivityLauncher.openEvaluate(this, chatUserId,
                            SharedPrefsHelper.getString("selecedTopicName", ""),
                            currentMessage.getBody());
                }
            } else {
                ChatMatchingActivity.topicSelected = false;
                ActivityLauncher.openChatMatching(this);
            }
            finish();
        } else {
            if (currentMessage != null && currentMessage.getFileLength() > 0
                    && !hangingUp) {
                ActivityLauncher.openEvaluate(this, chatUserId, "", currentMessage.getBody());
            }
        }
        currentMessage = null;
        cancelHintView.setText("");
        if (callType == 1) {
            localVideoContainer.setVisibility(View.GONE);
            localVideoChatPanel.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
        }
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    public final void answerCall(int result) {
        DorrerelInterface.answerCall(result, callType);
    }

    public final void startPingTimer() {
        toolPanel.setVisibility(View.VISIBLE);
        latencyProbe = new TimeCounter();
        callTimeoutTimer = new Timer("call_ping");
        pingTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    postToHandler(1, latencyProbe.tick());
                } catch (Exception e) {
                    try {
                        if (callTimeoutTimer != null) {
                            callTimeoutTimer.cancel();
                            pingTask.cancel();
                            getCallTimer(NewChatActivity.this);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        };

        callTimeoutTimer.schedule(pingTask, 0, 1000);
    }

    public static NewChatActivity getInstance() {
        return instance;
    }

}
