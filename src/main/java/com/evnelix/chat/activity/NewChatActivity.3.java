package com.evnelix.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.common.audio.AppEventHub;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.view.WaveViewSquare2;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.nearby.callback.TaskCallback;

/**
 * 聊天功能实现类
 *
 */
public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
        SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
        MapResultListener, TaskCallback

 {

    public static String currentMsgId = "";

    private ListView messageListView;

    private WaveViewSquare2 waveView;

    private TextView recordTimeText;

    private TextView bodyText;

    private RelativeLayout callUserHeadLayout;
    private RelativeLayout callPanel;
    private RelativeLayout dialPanel;
    private RelativeLayout answerCallLayout;

    private ToggleButton speakerToggle2;
    private ToggleButton muteToggle;

    TextView waveTipText;

    public ChatMessageAdapter2 chatAdapter;

    /**
     * 录音时长
     */
    private long recordDuration;

    public TextView cancelHintView;

    public Button moreButton;

    public Button giftButton;

    /**
     * 是否播放语音消息
     */
    public boolean isBusy = false;

    private AudioStreamer voiceRecorder = new AudioStreamer();

    public String chatUserId = "";
    private boolean canSendVoice = true;

    boolean oldCanBottomMenu = false;

    boolean friendLoaded = false;

    /**
     * 倒计时结束后焚毁指定消息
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
                    // Each pass sleeps one second and then drops the count, so the default of 10
                    // gives about ten seconds before the message burns. A list refresh is
                    // broadcast on every tick, so rows can redraw the remaining time.
                    Thread.sleep(1000L);
                    remainingSeconds--;
                    // 每秒刷新一次聊天列表
                    ApplicationBase.instance.sendBroadcast(new Intent(
                            "com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {
            }
            // This runs after the loop ends normally and also after an interrupt, so interrupting
            // the thread burns the message early rather than cancelling the burn. The message is
            // stored with state 6 under the current user's id.
            ChatMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.instance)
                            .getStringValue("userid"))
                    .updateState(messageId, 6);
            // 通知消息已焚毁
            Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", messageId);
            ApplicationBase.instance.sendBroadcast(intent);
            // The thread removes its own entry from the map once the burn broadcast is sent, so a
            // later burn of the same id can start a new thread.
            fireThreadMap.remove(messageId);
        }
    }

    /**
     * 来电界面：拖动头像，向上拒接，向下接听
     */
    private View.OnTouchListener callSlideTouchListener = new View.OnTouchListener() {
        private RelativeLayout.LayoutParams rejectLayoutParams;
        private RelativeLayout.LayoutParams answerLayoutParams;

        int startY = 0;
        int moveStep = 1;

        int minShiftWidth = DisplayUtils.dpToPx(ApplicationBase.instance, 15.0F);

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
        	int id = view.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    callUserHeadLayout.clearAnimation();
                    // The layout params of both side buttons are captured on the first touch only.
                    // ACTION_UP puts them back when the head is released in the middle band, which
                    // undoes the per-pixel resizing done while moving.
                    if (rejectLayoutParams == null || answerLayoutParams == null) {
                        rejectLayoutParams = (RelativeLayout.LayoutParams) dialPanel
                                .getLayoutParams();
                        answerLayoutParams = (RelativeLayout.LayoutParams) answerCallLayout
                                .getLayoutParams();
                    }

                    if (id == R.id.callUserHead) {
                        startY = (int) event.getRawY();
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (id == R.id.callUserHead) {
                        // The release is judged by where the head ends up. If it sits fully
                        // between the reject and answer buttons, it snaps back to the vertical
                        // centre of the panel and both buttons are reset.
                        if (callUserHeadLayout.getTop() >= dialPanel
                                .getBottom()
                                && callUserHeadLayout.getBottom() <= answerCallLayout
                                .getTop()) {
                            // Example: with a 600 px panel and a 100 px head, the head is laid out
                            // from 250 to 350.
                            callUserHeadLayout
                                    .layout(callUserHeadLayout.getLeft(),
                                            callPanel.getHeight() / 2
                                                    - callUserHeadLayout
                                                    .getHeight() / 2,
                                            callUserHeadLayout.getRight(),
                                            callPanel.getHeight() / 2
                                                    + callUserHeadLayout
                                                    .getHeight() / 2);
                            dialPanel.setLayoutParams(rejectLayoutParams);
                            answerCallLayout
                                    .setLayoutParams(answerLayoutParams);
                            dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
                            answerCallLayout
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);

                        } else if (callUserHeadLayout.getTop() < dialPanel
                                .getBottom()) {
                        	answerCall(486);
                        	resetCallScreen();
                        	
                        	if(friendLoaded){
                        		BroadcastSender.sendUserPoptips("对方拒接");
                        		
                        		//回到找人页面
                        		restoreFromMatch();
                            }
                        } else if (callUserHeadLayout.getBottom() > answerCallLayout
                                .getTop()) {
                            handleCallSlideEnd();
                        }
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (id == R.id.callUserHead) {
                        int nowY = (int) event.getRawY();
                        // startY is reset to the current raw Y at the end of every move event.
                        // Each shift is therefore only the delta since the last event, not the
                        // total distance from the press.
                        if (nowY >= startY) {
                            callUserHeadLayout.layout(
                                    callUserHeadLayout.getLeft(), callUserHeadLayout.getTop()
                                            + (nowY - startY), callUserHeadLayout.getRight(),
                                    callUserHeadLayout.getBottom() + (nowY - startY));
                            // Once the head's centre is below the panel's centre, it is in the
                            // answer half. The answer button grows by moveStep (1 px per side) on
                            // each move event until it passes 50 dp. After that only its "active"
                            // background is shown.
                            if ((callUserHeadLayout.getBottom()
                                    - callUserHeadLayout.getHeight() / 2) > callPanel.getHeight() / 2) {
                                AppLogs.logWarnWithTag("chatlog", "answerCall.getWidth():" + answerCallLayout.getWidth());
                                if (answerCallLayout.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    answerCallLayout
                                    .layout(answerCallLayout
                                            .getLeft() - moveStep,
                                            answerCallLayout.getTop()
                                                    - moveStep,
                                            answerCallLayout.getRight()
                                                    + moveStep,
                                            answerCallLayout.getBottom()
                                                    + moveStep);
                                }else {
                                    answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer_zi);
                                }
                            } else {
                                // In the reject half, moving downward shrinks the reject button 1
                                // px per side per event. It never shrinks below minShiftWidth (15
                                // dp), and it returns to its normal background once it is at or
                                // under 50 dp.
                                if (dialPanel.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
                                }
                                if(dialPanel.getWidth() > minShiftWidth){
	                                dialPanel
	                                        .layout(dialPanel.getLeft() + moveStep,
	                                                dialPanel.getTop() + moveStep,
	                                                dialPanel.getRight() - moveStep,
	                                                dialPanel.getBottom() - moveStep);
	                                }
                            }
                        } else {
                            callUserHeadLayout.layout(
                                    callUserHeadLayout.getLeft(),
                                    callUserHeadLayout.getTop()
                                            - (startY - nowY),
                                    callUserHeadLayout.getRight(),
                                    callUserHeadLayout.getBottom()
                                            - (startY - nowY));
                            // Moving upward mirrors the downward case. In the answer half the
                            // answer button shrinks back, down to at least 15 dp. In the reject
                            // half the reject button grows up to 50 dp and then switches to its
                            // active background.
                            if ((callUserHeadLayout.getBottom()
                                    - callUserHeadLayout.getHeight() / 2) > callPanel.getHeight() / 2) {
                                if (answerCallLayout.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
                                }
                                if(answerCallLayout.getWidth() > minShiftWidth){
	                                answerCallLayout
	                                        .layout(answerCallLayout
	                                                .getLeft()
	                                                + moveStep, answerCallLayout
	                                                .getTop()
	                                                + moveStep,
	                                                answerCallLayout
	                                                        .getRight()
	                                                        - moveStep,
	                                                answerCallLayout
	                                                        .getBottom()
	                                                        - moveStep);
	                                }
                            } else {
                                if (dialPanel.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    dialPanel.layout(dialPanel.getLeft()
                                            - moveStep, dialPanel.getTop()
                                            - moveStep, dialPanel.getRight()
                                            + moveStep, dialPanel.getBottom()
                                            + moveStep);
                                }else {
                                    dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end_zi);
                                }
                            }
                        }
                        startY = (int) event.getRawY();
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }
                    break;

                default:
                    break;
            }
            // All touch events are consumed so the drag keeps receiving MOVE and UP events.
            return true;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler chatHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

            switch (msg.what) {

                // Message 12 carries {output path, duration in ms} from the recorder callback. The
                // message is sent only while canSendVoice is true.
                case 12:
                    if (msg.obj != null) {
                        Object[] obj = (Object[]) msg.obj;
                        if (canSendVoice) {
                            sendVoiceMessage(obj[0].toString(), (Long) obj[1]);
                        }
                    }
                    break;

                // Message 25 is posted when playback stops or fails. It clears the playing state
                // and then may chain to the next unread voice message.
                case 25:
                    isBusy = false;
                    ChatMessage temp = null;

                    // The finished message is looked up only when playingPosition is above 0 and
                    // inside the list. When temp stays null, the auto-play loop below does
                    // nothing.
                    if (chatAdapter.playingPosition > 0
                            && chatAdapter.playingPosition <= chatAdapter
                            .getMessages().size() - 1) {
                        temp = (ChatMessage) chatAdapter.getMessages().get(
                                chatAdapter.playingPosition);
                    }

                    if (temp != null) {
                        temp.setPlayFlag(false);
                    }

                    int old = chatAdapter.playingPosition;
                    chatAdapter.playingPosition = -1;

                    if (chatAdapter != null) {
                        chatAdapter.resetPlayback();
                        chatAdapter.notifyDataSetChanged();
                    }

                    // 释放掉Audio焦点，恢复其他应用的播放调节
                    AppEventHub.getInstance().abandonAudioFocus();
                    finishVoicePlayback();
                    // 播放完成，播放同一天内的下一条未读语音

                    for (int i = old + 1; i < chatAdapter.getMessages().size(); i++) {
                        final int position = i;
                        final ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                        if (cm != null
                                && !chatAdapter.lockedMsgIds.contains(cm
                                .getMsgID())
                                && cm.getState() == 5
                                && cm.getCommType() == 2
                                && chatAdapter.voiceListener != null && temp != null) {
                            // Dividing the creation time in ms by 86,400,000 gives a whole-day
                            // index counted from the epoch in UTC, not in local time. For example,
                            // 90,000,000 and 170,000,000 both give day 1, so they count as the
                            // same day.
                            if (temp.getCreateTime() / (1000 * 60 * 60 * 24) == cm
                                    .getCreateTime() / (1000 * 60 * 60 * 24)) {
                                // The next message starts 450 ms later. The break means at most
                                // one follow-up is scheduled per finished message.
                                messageListView.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        chatAdapter.playingProgressBar = cm
                                                .getCurRoundProgressBar();
                                        chatAdapter.playingWaveView = cm
                                                .getDrawWaverView();
                                        playItemListener.playVoice(cm, position,
                                                chatAdapter);
                                    }
                                }, 450L);
                                break;
                            }
                        }
                    }

                    break;

                case 26:
                    ChatMessageAdapter2 currentAdapter = chatAdapter;
                    break;

                default:
                    break;
            }
        }
    };

    private long lastFlowerTime = 0L;

    private ChatMessageAdapter2.VoiceClickListener playItemListener = new ChatMessageAdapter2.VoiceClickListener() {

        @Override
        public final void playVoice(ChatMessage cm, int position,
                                    ChatMessageAdapter2 adapter) {

            // When nothing is playing, a tap starts playback unless the message state is 0. The
            // ear-speaker hint is shown only on the first such play, and the preference flag is
            // then cleared.
            if (!isBusy) {
                if (cm.getState() != 0) {
                    // 设置选中的Item位置
                    adapter.playingPosition = position;
                    playVoiceMessage(cm);
                    if (SharePreferenceHelp.getInstance(NewChatActivity.this)
                            .getBooleanValue("firstPlaySoundMessage", true)) {
                        Toast toast = Toast
                                .makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        showToast(toast);
                        SharePreferenceHelp.getInstance(NewChatActivity.this)
                                .setBooleanValue("firstPlaySoundMessage", false);
                    }
                }
            } else if (adapter.playingPosition != position) {
                // 设置选中的Item位置
                adapter.playingPosition = position;
                playVoiceMessage(cm);
            } else {

                // 正在播放中，直接点击停止
                ((ChatMessage) adapter.getMessages().get(adapter.playingPosition))
                        .setPlayFlag(false);
                if (voiceRecorder != null && isBusy) {
                    cm.setPlayFlag(false);
                    stopVoice();
                    adapter.playingPosition = -1;
                    adapter.resetPlayback();
                    adapter.notifyDataSetChanged();
                    isBusy = false;
                    // 释放掉Audio焦点，恢复其他应用的播放调节
                    AppEventHub.getInstance().abandonAudioFocus();
                    finishVoicePlayback();
                }
            }
        }
    };

    // 录音与播放回调
    private AudioStreamer.StreamListener recordListener = new AudioStreamer.StreamListener() {
        @Override
        public final void onRecordFinished(AudioStreamer.AacRecorder record,
                                           boolean recordSuccess) {
            // Recordings of 1000 ms or less are not sent. Message 8 is posted without text in that
            // case, and with a failure string when recording failed.
            if (recordSuccess) {
                long sountTime = recordDuration;
                if (sountTime > 1000L) {
                    Object[] dataObj = new Object[]{record.getOutputPath(), sountTime};
                    if (null != chatHandler) {
                        chatHandler.sendMessage(chatHandler
                                .obtainMessage(12, dataObj));
                        // The duration is cleared after being handed to message 12, so the next
                        // recording starts from zero. Message 14 with "LOADING" follows the send
                        // request.
                        recordDuration = 0L;
                        chatHandler.sendMessage(chatHandler.obtainMessage(14,
                                "LOADING"));
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    if (null != chatHandler) {
                        chatHandler.sendMessage(msg);
                    }
                }
            } else {
                // 录音失败
                Message msg = new Message();
                msg.what = 8;
                msg.obj = ResourceUtils.getString2(R.string.chating_recording_text2);
                if (null != chatHandler) {
                    chatHandler.sendMessage(msg);
                }
            }
        }

        // 录音时长
        @Override
        public final void onRecordVolume(final long timer,
                                         final float volume) {
            // The recorder reports its elapsed time here, and onRecordFinished later reads it as
            // the recording's length. The views are updated through the handler on its own thread.
            recordDuration = timer;
            // The time is shown in whole seconds, so 2500 ms displays as 2.
            final long time = recordDuration / 1000L;

            chatHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The volume is scaled by 1.5 before it drives the wave view.
                    waveView.updateWave(volume * 1.5F);
                    recordTimeText.setText(formatTime(time));
                }
            });
        }

        // 播放语音时的音量
        @Override
        public final void onPlayVolume(final long timer, final float volume) {
            AppLogs.logWarnWithTag("chatlog", "xls 1");
            chatHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AppLogs.logWarnWithTag("chatlog", "xls 2");
                    chatAdapter.updatePlayProgress(timer, volume);
                }
            });
        }

        // 语音播放状态改变
        @Override
        public final void onStateChanged(int playState) {
            // States -1 and 2 both end playback. Audio focus is released at once, and the list
            // cleanup runs through message 25 on the handler.
            if (playState == -1 || playState == 2) {
                // 释放掉Audio焦点，恢复其他应用的播放调节
                AppEventHub.getInstance().abandonAudioFocus();
                finishVoicePlayback();

                if (chatHandler != null) {
                    Message msg = chatHandler.obtainMessage();
                    msg.what = 25;
                    msg.arg1 = playState;
                    chatHandler.sendMessage(msg);
                }

            } else if (playState == 1) {
                // State 1 means playback has started. isBusy is set and audio focus is requested
                // before the handler is notified with message 26.
                isBusy = true;

                // 启动监听Audio的变化
                AppEventHub.getInstance().requestAudioFocus();
                // 准备播放
                prepareVoicePlayback();

                if (chatHandler != null) {
                    chatHandler.sendEmptyMessage(26);
                }
            }
        }
    };

    private boolean hangingUp = false;

    boolean isKeyboardShown = false;

    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Messages 1 and 2 act only when the bundle's "time" equals 2. Message 1 hides
                    // the call text, the cancel hint and both toggles.
                    if (msg.getData().getInt("time") == 2) {
                        bodyText.setVisibility(View.GONE);
                        cancelHintView.setVisibility(View.GONE);
                        speakerToggle2.setVisibility(View.GONE);
                        muteToggle.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    if (msg.getData().getInt("time") == 2) {
                        // Message 2 shows these views again only while currentMsgId is not blank.
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            bodyText.setVisibility(View.VISIBLE);
                            cancelHintView.setVisibility(View.VISIBLE);
                            speakerToggle2.setVisibility(View.VISIBLE);
                            muteToggle.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    waveTipText.clearAnimation();
                    waveTipText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

	
}
