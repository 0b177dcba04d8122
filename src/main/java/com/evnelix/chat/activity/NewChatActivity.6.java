package com.evnelix.chat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.common.db.DbManager;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.KeyboardUtil;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.text.TextUtil;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.user.api.MessageUnlockApi;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.dao.UserBehaviorDao;
import com.evnelix.user.dao.UserMsgConfigDao;
import com.evnelix.user.model.UserBehavior;
import com.evnelix.user.model.UserInfo;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

/**
 * Chat screen for one peer (chatUserId). It combines the message list, the text and voice input
 * panels, tool fragments, call controls and the friendliness display.
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, ExpressPanelFragment.ExpressSelectionListener,
        FunctionPanelFragment.OnFunctionSelectedListener, SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
        MapResultListener, TaskCallback {
    private TextView friendlyLackText;

    private TextView nextFriNameText;

    private ImageView arrowView;

    private TextView newMessageCountText = null;

    private ListView messageListView;
    private TextView nicknameText, recordHintText;
    private TextView currentFriendlyNameText;

    private TextView friendlyText, distanceText;
    public Button actionButton;

    private Button recordMoveButton;

    private LinearLayout bottomBoxLayout;

    private View callTimeLayout;

    public RelativeLayout bottomLayout;

    private TextView giftBadge;

    private String distanceText2 = "0km";
    private UserInfo userInfo = null;
    Button callButton;
    public LinearLayout toolPanel;

    /**
     * 发送语音是否可用
     */
    private boolean canSendVoice = true;
    
    ChatMessageDao messageDao;
    
    private RecentMessageDao unreadDao;

    private AppEventHub.ConnectionCallback callStateListener;
    
    private EditText inputEditText;
    public TextView cancelHintView;
    public ToggleButton micToggle;
    private ToggleButton speakerToggle2;
    public ToggleButton speakerToggle;
    View inputPanelView;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    private CheckBox emojiCheckBox;
    public Button buttonSend;
    public Button extraButton;
    private boolean isVideoMode = false;
    
    public static String currentMsgId = "";
    public static long callStartTime = 0L;
    
    public int callType = 0;
    
    public Map<String, String> extraParams;
    
    TextView waveTipText;
    
    public boolean isBusy = false;

    public String chatUserId = "";

    public ChatMessageAdapter2 chatAdapter;

    private String friendShowName = "";

    private int callMode = 0;

    private boolean giftDeferred = false;

    private boolean isVoiceTouching = false;

    boolean isAnswered = false;

    boolean friendLoaded = false;

    private float pendingFriendlyPoints = 0.0F;

    private float pendingFriendly = 0.0F;

    /**
     * Counts down remainingSeconds once per second and broadcasts a list refresh on every tick. It
     * then stores state 6 for the message, broadcasts ACTION_FIRE_MESSAGE with its id and removes
     * itself from fireThreadMap.
     */
    public final class FireMessageThread extends Thread {
        private String messageId = "";

        public int remainingSeconds = 10;

        public FireMessageThread(String msgId) {
            this.messageId = msgId;
        }

        @Override
        public final void run() {
            //线程睡眠-10s执行销毁动作后通知结束
            try {
                // Setting remainingSeconds to 0 or less from another thread ends the countdown at
                // the next check. An interrupt also skips the remaining wait. In both cases the
                // state update and the fire broadcast still run.
                while (remainingSeconds > 0) {
                    Thread.sleep(1000);
                    remainingSeconds--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {
            }

            // This looks up the DAO from the stored "userid" rather than from the activity's
            // currentUserId, so it works without touching the activity.
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(messageId, 6);
            
            Intent action = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            action.putExtra("msgId", messageId);
            ApplicationBase.instance.sendBroadcast(action);

            fireThreadMap.remove(messageId);
        }
    }
    
    /**
     * Shows the gift tip only when all of these hold: the local user's tuhao_value is 150 or
     * below, the tip has been shown fewer than 35 times in total, fewer than 5 times today, and
     * never before for this peer.
     */
    private void setupGiftTips() {
        giftBadge = (TextView) findViewById(R.id.show_gift_tips);

        giftBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                giftBadge.setVisibility(View.GONE);
            }
        });
        // The per-day counter is keyed by the day of the month alone. For example, the count saved
        // on the 3rd is read again on the 3rd of the next month.
        int showNum = SharedPrefsHelper.getInt("showTipsNum", 0);
        int dateShowNum = SharedPrefsHelper.getInt(new Date().getDate() + "", 0);
        // Stores the peer ids that have already shown the tip as one string, each id followed by
        // "-", for example "12-34-".
        String giftTips_userid = SharedPrefsHelper.getString("giftTips_userid", "");

        // When there is no local user info or tuhao_value is blank, no branch sets the visibility,
        // so the badge keeps its layout default.
        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getTuhao_value())) {
            int tuhao_value = ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getTuhao_value());
            if (tuhao_value > 150) {
                giftBadge.setVisibility(View.GONE);

            } else {
                if (showNum >= 35) {
                    giftBadge.setVisibility(View.GONE);
                } else {
                    if (dateShowNum >= 5) {
                        giftBadge.setVisibility(View.GONE);
                    } else {
                        giftBadge.setVisibility(View.VISIBLE);

                        boolean haveTips = false;
                        if (!ConstellationUtils.isBlank(giftTips_userid)) {
                            String[] userif = giftTips_userid.split("-");
                            for (int i = 0; i < userif.length; i++) {
                                if (userif[i].equals(chatUserId)) {
                                    giftBadge.setVisibility(View.GONE);
                                    haveTips = true;
                                }
                            }
                        }
                        // The counters and the peer list are only written when the tip is shown
                        // for a new peer. Repeat visits to the same peer do not count toward the
                        // limits.
                        if (haveTips == false) {
                            showNum = showNum + 1;
                            dateShowNum = dateShowNum + 1;

                            SharedPrefsHelper.saveString("giftTips_userid", giftTips_userid + chatUserId + "-");
                            SharedPrefsHelper.saveInt(new Date().getDate() + "", dateShowNum);
                            SharedPrefsHelper.saveInt("showTipsNum", showNum);

                        }

                    }
                }
            }

        }

    }
    
    /**
     * Creates the DAO lazily for currentUserId. Other methods use the unreadDao field directly and
     * depend on loadChatSession having set it first.
     */
    private RecentMessageDao getRecentMessageDao() {
        if (unreadDao == null) {
            unreadDao = RecentMessageDao.getInstance(currentUserId);
        }
        return unreadDao;
    }
    
    /**
     * Puts the saved draft back into the input box with the cursor at the end. When restorePanel
     * is true, it also restores the last input mode: 0 selects the call/voice bar and any other
     * value selects the text panel.
     */
    private void restoreDraft(boolean restorePanel) {
        UserBehaviorDao dao = new UserBehaviorDao(DbManager.getInstance().getDatabase(currentUserId), this);
        UserBehavior userAttention = dao.getUserBehavior(chatUserId);
        if (userAttention != null) {
            String draft = userAttention.getDraft();

            inputEditText.setText(TextUtil.toDisplayText(this, draft));
            inputEditText.setSelection(inputEditText.getText().length());

            if (restorePanel) {
                if (userAttention.getInputWay() == 0) {
                    initCallUi();
                } else {
                    showInputPanel(false);
                }
            }
        }
    }
    
    /**
     * The call timer and cancel hint are shown only after a call has been answered.
     */
    private void initCallUi() {
        if (isAnswered) {
            callTimeLayout.setVisibility(View.VISIBLE);
            cancelHintView.setVisibility(View.VISIBLE);
        }
        KeyboardUtil.hideKeyboard(this, inputEditText);

        bottomBoxLayout.setVisibility(View.VISIBLE);
        inputPanelView.setVisibility(View.GONE);

        // The scroll is delayed so it runs after the keyboard has hidden and the layout has
        // changed. Scrolling at once would use the old list height.
        inputPanelView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200L);
    }
    
    /**
     * When openEmotionPanel is set, existing text brings up the keyboard and empty text opens the
     * emoji panel instead.
     */
    private void showInputPanel(boolean openEmotionPanel) {
        callTimeLayout.setVisibility(View.GONE);
        cancelHintView.setVisibility(View.GONE);
        inputPanelView.setVisibility(View.VISIBLE);
        bottomBoxLayout.setVisibility(View.GONE);

        if (openEmotionPanel) {
            if (inputEditText.getText().length() > 0) {
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        KeyboardUtil.showKeyboard(NewChatActivity.this, inputEditText);
                    }
                }, 200L);

            } else {
                emojiCheckBox.setChecked(true);
            }
        }

        scrollToBottom();
    }
    
    /**
     * Only one tool fragment stays attached at a time. Fragments are reused by their class-name
     * tag, so detached ones keep their state until they are attached again.
     */
    private void switchFragment(final Class<? extends Fragment> fragmentClass) {
        FragmentTransaction tra = this.fragmentManager.beginTransaction();
        if (currentFragment != null) {
            tra.detach(currentFragment);
        }
        Fragment fr = this.fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fr == null) {
            fr = Fragment.instantiate(this, fragmentClass.getName());

            tra.add(R.id.toolPanel, fr, fragmentClass.getName());
        } else {
            tra.attach(fr);
        }
        // executePendingTransactions commits synchronously, so currentFragment and the view are up
        // to date as soon as this method returns.
        tra.commitAllowingStateLoss();
        this.fragmentManager.executePendingTransactions();
        this.currentFragment = fr;
    }
    
    /**
     * The count covers unread messages from every peer except the current one. Values above 9 use
     * the wider badge background. The text is cleared, so only the red dot is shown.
     */
    public final void initStatusBarTint() {
        int i = unreadDao.getNewNumExcept(this.chatUserId);
        if (i > 9) {
            newMessageCountText.setBackgroundResource(R.drawable.ms_red_bg);
        } else {
            newMessageCountText.setBackgroundResource(R.drawable.ms_red_bg1);
        }

        newMessageCountText.setText("");

        if (i > 0) {
            newMessageCountText.setVisibility(View.VISIBLE);
        } else {
            newMessageCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: messages are marked read before a pending gift is played and before
     * unread counts are cleared. The read receipts are sent 1 s later, after the list has settled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uploadReceiver.register(this);
        giftDeferred = true;
        DorrerelInterface.setMessageCallback(messageReceiver);
        messageDao.markNewMessagesRead(this.chatUserId);
         this.unreadDao.clearNewNum(chatUserId);
        // A pending gift animation plays only when no call is active. A blank currentMsgId means
        // there is no call.
        if (ConstellationUtils.isBlank(currentMsgId)) {
            playPendingGift();
        }
        SipMessageHandler.getInstance();
        SipMessageHandler.cancelNotification();
        if (!ConstellationUtils.isBlank(currentMsgId)) {
            if (speakerToggle2.isChecked()) {
                switchSpeaker(true);
            } else {
                switchSpeaker(false);
            }
        }

        // Friendliness gains collected while the screen was in the background are shown now and
        // then reset, so each gain is shown only once.
        if (ConstellationUtils.isNotBlank(chatUserId)) {
            
                AppLogs.logError("======nums=====" + pendingFriendlyPoints);

                if (pendingFriendlyPoints > 0) {
                    showFriendlyChange(pendingFriendlyPoints);
                    pendingFriendlyPoints = 0f;
                }
                if (pendingFriendly > 0) {
                    showFriendlyChange(pendingFriendly);
                    pendingFriendly = 0f;
                }

        }
        // A call button that reads "结束" means a call is still running. The event hub is reset and
        // the listener attached again so call state keeps arriving after the activity resumes.
        if(callButton.getText().equals("结束")){
            AppEventHub.getInstance().reset();
            AppEventHub.getInstance().setCallback(callStateListener);
            refreshCallState();
        }
        
        messageListView.postDelayed(new Runnable(){
            @Override
            public void run() {
                initContentRoot();
            }
        }, 1000);
    }
    
    /**
     * Clearing giftDeferred here and setting it in onResume makes the flag show whether the screen
     * is currently in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(uploadReceiver);

        giftDeferred = false;
    }
    
    /**
     * 检查显示消息的状态更改是否需要
     */
    public final synchronized void initContentRoot() {
        AppLogs.logWarnWithTag("chatlog", "doReadCheck()");
        if (chatAdapter.getMessages().size() > 0) {
            boolean isRefresh = false;
            for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
                ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                AppLogs.logWarnWithTag("chatlog", "cm.getCommType()" + cm.getCommType());
                AppLogs.logWarnWithTag("chatlog", "cm.getState()" + cm.getState());
                AppLogs.logWarnWithTag("chatlog", "cm.getMsgSendType()" + cm.getMsgSendType());
                if (cm.getCommType() != 2 && cm.getCommType() != 10 && cm.getState() != 6
                        && cm.getCommType() != 3 && cm.getCommType() != 13
                        && cm.getCommType() != 9 && cm.getMsgSendType().equals("receiver")) {
                    AppLogs.logWarnWithTag("chatlog", "do doReadCheck()");
                    String json = ChatMessageHelper.buildReadMessageJson(cm, currentUserId);
                    ChatMessageHelper.sendPlainMessage("ReadMsg", json, chatUserId);
                    AppLogs.logWarnWithTag("chatlog", "error 1");
                    cm.setState(6);
                    isRefresh = true;

                    getChatMessageDao().updateState(cm.getMsgID(), 6);
                }
                if (cm.getCommType() == 2 || cm.getCommType() == 10) {
                    if (cm.getState() == 11 && cm.getMsgSendType().equals("receiver")) {
                        getChatMessageDao().updateState(cm.getMsgID(), 0);
                        cm.setState(0);
                        isRefresh = true;

                    }
                }
                if (cm.getCommType() != 3 && cm.getCommType() != 13 && cm.getState() == 0
                        && cm.getMsgSendType().equals("send")) {
                    getChatMessageDao().updateState(cm.getMsgID(), 4);
                    cm.setState(4);

                    isRefresh = true;
                }

            }
            // The adapter is notified only when some message changed, which avoids redrawing the
            // list with nothing new.
            if (isRefresh == true) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 播放消息
     */
    private synchronized void playPendingGift() {
        if (chatAdapter.getMessages().size() > 0) {
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                AppLogs.logWarnWithTag("chatlog", "是否播放:" + cm.getLocalFileName());
                // This calls equals on getLocalFileName, so a gift message with a null local file
                // name would throw here.
                if (cm.getCommType() == 6 && cm.getLocalFileName().equals("unplay")) {

                    cm.setLocalFileName("played");
                    messageDao.updateLocalFileName(cm.getMsgID(), "played");
                    Gift gift = GiftParser.parseGift(cm.getBody());
                    AppLogs.logWarnWithTag("chatlog", "礼物1:" + gift.getName());
                    BroadcastSender.sendShowGiftAnimation(gift.getImage(), cm.getFileLength() + "", 2);
                    for (int k = i - 1; k >= 0; k--) {
                        ChatMessage cm2 = (ChatMessage) chatAdapter.getMessages().get(k);
                        AppLogs.logWarnWithTag("chatlog", "礼物2:" + cm2.getBody());
                        AppLogs.logWarnWithTag("chatlog", "礼物3:" + cm.getLocalFileName());
                        if (cm2.getCommType() == 6) {
                            cm2.setLocalFileName("played");
                            messageDao.updateLocalFileName(cm2.getMsgID(), "played");
                        }
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * While the floating record button is visible, each move event drags it under the finger.
     * Moving above the record hint switches the gesture to "release to cancel" and clears
     * canSendVoice.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppLogs.logWarnWithTag("chatlog", "根容器按下");

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppLogs.logWarnWithTag("chatlog", "根容器抬起");

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            AppLogs.logWarnWithTag("chatlog", "根容器移动");
            if (recordMoveButton.getVisibility() == View.VISIBLE) {
                isVoiceTouching = true;
            }
            if (isVoiceTouching) {
                AppLogs.logWarnWithTag("chatlog", "执行根容器移动动作");
                int array[] = new int[2];
                recordHintText.getLocationInWindow(array);
                int recordHintTop = array[1];
                // The offsets centre the 80 dp button on the finger. The extra 20 px lifts it a
                // little above the touch point.
                int moveX = (int) ev.getX() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) / 2;
                int moveY = (int) ev.getY() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) / 2 - 20;
                if (recordHintTop > (moveY + 5)) {
                    recordHintText.setTextColor(Color.RED);
                    recordHintText.setText("松开手指，取消发送");
                    recordMoveButton.setText("松手\n取消");
                    canSendVoice = false;

                } else {
                    recordHintText.setTextColor(Color.WHITE);
                    recordHintText.setText("手指上滑，取消发送");
                    recordMoveButton.setText("松手\n发送");
                    canSendVoice = true;

                }
                // Limits moveY so the button stays at least 10 px above the bottom edge of the
                // screen.
                if (moveY > DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F)) {
                    moveY = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) - 10;
                }
                AbsoluteLayout.LayoutParams parm = new AbsoluteLayout.LayoutParams(DisplayUtils.dpToPx(NewChatActivity.this, 80.0F), DisplayUtils.dpToPx(NewChatActivity.this, 80.0F),
                        moveX - 10, moveY - 40);
                AppLogs.logWarnWithTag("chatlog", "执行根容器移动动作移动:" + moveX + " " + moveY);
                recordMoveButton.setLayoutParams(parm);
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads up to 1000 messages for the peer after expiring unacked ones. It also fills the header
     * from the intent and the cached user detail, starts a detail refresh, and makes sure the peer
     * has an unlock config.
     */
    private void loadChatSession(final String uid) {
        if (!ConstellationUtils.isBlank(currentUserId)) {
            messageDao = ChatMessageDao.getInstance(currentUserId);
            unreadDao=RecentMessageDao.getInstance(currentUserId);
            if (!ConstellationUtils.isBlank(uid)) {
                chatUserId = uid;
            }
            messageDao.getMinRowId(chatUserId, chatUserId);
        }
        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();

        if (messageDao != null) {
            messageDao.expireUnackedMessages();
            LinkedList<ChatMessage> messageList = messageDao.getMessagePage(chatUserId, chatUserId, 0, 1000);
            mMessageList.addAll(messageList);
        }
        chatAdapter.setMessages(mMessageList);
        messageListView.setAdapter(chatAdapter);
        messageListView.postDelayed(new Runnable(){
            @Override
            public void run() {
                initContentRoot();
            }
        }, 1000);
        chatAdapter.notifyDataSetChanged();
        nicknameText = (TextView) findViewById(R.id.tv_title1);
        distanceText = (TextView) findViewById(R.id.tv_title2);

        distanceText2 = getIntent().getStringExtra("distance");
        
        // "0.0km" is shown as "0.01km", so a very close peer never shows zero distance.
        if("0.0km".equals(distanceText2)){
            distanceText2="0.01km";
        }
        friendShowName = getIntent().getStringExtra("friendShowName");
       
        if (!ConstellationUtils.isBlank(chatUserId)) {
            if(!friendLoaded){
                new UserFacade();
                userInfo = UserFacade.getUserDetail(chatUserId);
                loadPeerAvatar();
            }

            if (userInfo != null) {
                AppLogs.logError("====friendInfo.getFriendly()===" + userInfo.getFriendly());
                if (ConstellationUtils.isNotBlank(userInfo.getFriendly())) {
                    friendlyText.setText(ResourceUtils.getFormattedString(R.string.chating_friendly_text, userInfo.getFriendly()));
                    // The colour span starts at index 4 to skip the fixed prefix of the formatted
                    // string. A value of exactly 100 or 1000 matches neither range and falls
                    // through to white text.
                    if(ConstellationUtils.safeParseDouble(userInfo.getFriendly())>100&&ConstellationUtils.safeParseDouble(userInfo.getFriendly())<1000){
                        SpannableStringBuilder style=new SpannableStringBuilder(friendlyText.getText().toString());        
                        ForegroundColorSpan redSpan=new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));
                        style.setSpan(redSpan, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
                        friendlyText.setText(style);
                    }else if(ConstellationUtils.safeParseDouble(userInfo.getFriendly())>1000){
                        SpannableStringBuilder style=new SpannableStringBuilder(friendlyText.getText().toString());        
                        ForegroundColorSpan redSpan=new ForegroundColorSpan(getResources().getColor(R.color.redTxt));//红色
                        style.setSpan(redSpan, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
                        friendlyText.setText(style);        
                    }else{
                        friendlyText.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                if (userInfo != null && !ConstellationUtils.isBlank(userInfo.getNickname())) {
                    friendShowName = userInfo.getNickname();
                } else if (userInfo != null && !ConstellationUtils.isBlank(userInfo.getUsername())) {
                    friendShowName = userInfo.getUsername();
                }
                chatAdapter.setFriendInfo(userInfo);
            }

            // The task receives latitude and longitude in reverse index order: loc[1] first, then
            // loc[0].
            Double[] loc = ApplicationBase.getLocation();
            NearbyUserDetailTask detailTask = new NearbyUserDetailTask(this, 3);
            detailTask.startTask(new String[] { String.valueOf(chatUserId), String.valueOf(loc[1]), String.valueOf(loc[0]) });
        }
        nicknameText.setText(friendShowName);
        distanceText.setText(distanceText2);

        loadAvatarImage();

        if (userInfo != null && ConstellationUtils.isNotBlank(userInfo.getFriName())) {
            currentFriendlyNameText.setText(userInfo.getFriName());
            currentFriendlyNameText.setVisibility(View.VISIBLE);
        } else {
            currentFriendlyNameText.setVisibility(View.GONE);
        }

        if (userInfo != null && ConstellationUtils.safeParseDouble(userInfo.getNextFriendly()) != 0) {
            friendlyLackText.setText(ResourceUtils.getFormattedString(R.string.chating_lack_friendly_text, userInfo.getNextFriendly()));
            nextFriNameText.setText(userInfo.getNextFriName());
            friendlyLackText.setVisibility(View.VISIBLE);
            nextFriNameText.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            friendlyLackText.setVisibility(View.GONE);
            nextFriNameText.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
        getRecentMessageDao().clearNewNum(chatUserId);
        Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(intent2);
        // 刷新消息计数
        sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
        
        // The animated call tip replaces the plain call button only on a first load with user info
        // and when callMode is not 1.
        if(callMode != 1 && userInfo !=null && !friendLoaded){
            showCallButton();
        }else{
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        }
        
        new MessageUnlockApi();
        UserMsgConfigDao configDao;
        String peerId = chatUserId;
        configDao = UserMsgConfigDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        Map<String, String> config = configDao.getConfig(peerId);
        // For a new peer, the unlock count is drawn uniformly from [msg_m, msg_n]. For example,
        // m=3 and n=5 gives 3, 4 or 5. When both are 0 the count is 0 and the peer is saved as
        // locked.
        if (config.size() <= 0) {
            int minUnlock = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("msg_m", "0"));
            int maxUnlock = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("msg_n", "0"));
            int tempNum = 0;
            if (minUnlock == 0 && maxUnlock == 0) {
                tempNum = 0;
            } else {
                tempNum = minUnlock + (int) (Math.random() * (maxUnlock - minUnlock + 1));
            }

            config.put("userid", peerId);
            if (tempNum != 0) {
                config.put("unlockNum", tempNum + "");
                config.put("islock", "false");
                configDao.saveConfig(peerId, "false", tempNum + "");
            } else {
                config.put("unlockNum", tempNum + "");
                config.put("islock", "true");
                configDao.saveConfig(peerId, "true", tempNum + "");
            }
        }
        extraParams = config;

    }
    
    /**
     * Only video_mode values "0" and "1" disable video mode. Any other non-null value enables it,
     * and null disables it.
     */
    private void loadPeerAvatar() {
        if (userInfo != null && userInfo.getVideo_mode() != null) {
            if (userInfo.getVideo_mode().equals("0") || userInfo.getVideo_mode().equals("1")) {
                isVideoMode = false;
            } else {
                isVideoMode = true;
            }
        } else {
            isVideoMode = false;
        }

    }
}
