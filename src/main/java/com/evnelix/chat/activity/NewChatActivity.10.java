package com.evnelix.chat.activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.contants.Constants;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ActivityInfoEntity;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.QuestionMessageEntity;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.net.NetUrls;
import com.evnelix.model.service.IICallService;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.dao.BlacklistDao;
import com.evnelix.user.model.UserInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener, ExpressPanelFragment.ExpressSelectionListener,
        FunctionPanelFragment.OnFunctionSelectedListener, SmallVideoRecorderFragment.OnVideoRecordedListener,
        ExpressPopup.OnExpressSelectedListener, MapResultListener, TaskCallback {
    public static int unreadCount = 0;
    public static long callStartTime = 0L;
    public Button actionButton;
    public ToggleButton micToggle;
    public ToggleButton speakerToggle;
    ChatMessageDao messageDao;
    private TextView nicknameText;
    private TextView distanceText;
    private PowerManager powerManager;
    private TextView addFriendlyText;
    private RelativeLayout activityLayout;
    private ImageView activityImage;
    private TextView friendlyText;
    private TextView currentFriendlyNameText;
    private TextView nextFriNameText;
    private TextView friendlyLackText;
    private ImageView arrowView;
    Button callButton;
    TextView waveTipText;
    public ChatMessageAdapter2 chatAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public boolean isBusy = false;
    public String chatUserId = "";
    private boolean giftDeferred = false;
    private String distanceText2 = "0km";
    private String friendShowName = "";
    private UserInfo userInfo = null;
    ActivityInfoEntity activityInfo = null;
    private int callMode = 0;
    private Vibrator vibrator = null;
    boolean isTypeMSG = false;
    private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.evnelix.R.drawable.ms_common_def_header)
            .showImageOnFail(com.evnelix.R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    boolean friendLoaded = false;
    private float pendingFriendly = 0.0F;
    private boolean chargeRequested = false;

    /**
     * Background countdown for one self-destructing message, keyed by messageId. The thread owns
     * its fireThreadMap entry and removes it when finished.
     */
    public final class FireMessageThread extends Thread {

        private String messageId = "";
        /**
         * Counts down once per second from 10. Each tick broadcasts a list refresh so the
         * displayed remaining time can change; after 10 ticks the loop exits.
         */
        public int remainingSeconds = 10;

        public FireMessageThread(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public final void run() {

            // An interrupt ends the countdown early but does not cancel the destruction. Control
            // still falls through to the state update and the fire broadcast below.
            try {
                while (remainingSeconds > 0) {
                    Thread.sleep(1000L);
                    remainingSeconds--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {

            }

            // countdown finished: mark the message as read and broadcast that it is destroyed
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(
                    messageId, 6);
            Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", messageId);
            ApplicationBase.instance.sendBroadcast(intent);
            // Runs on the worker thread after the countdown and marks the message state 6. It then
            // broadcasts its id and drops its own entry from fireThreadMap, so a new thread can be
            // started for the same id.
            NewChatActivity.fireThreadMap.remove(messageId);
        }

    }

    /**
     * Shows a floating "+nums" label, then adds nums to the peer's friendly value when the
     * animation ends. Colour bands: above 100 and below 1000 uses friendly_color_100, above 1000
     * uses redTxt, and anything else uses white. Exactly 1000 falls into the white branch.
     */
    public final void showFriendlyChange(float nums) {
        addFriendlyText.setText("+" + nums);
        addFriendlyText.setVisibility(View.VISIBLE);

        if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.friendly_color_100));
        } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.redTxt));
        } else {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
        }

        Animation anim = AnimationUtils.loadAnimation(this, com.evnelix.R.anim.my_scale_action);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public final void onAnimationStart(Animation animation) {
                addFriendlyText.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                addFriendlyText.setVisibility(View.GONE);
                // The displayed total and the stored value are both computed from the value before
                // it is updated. For example, "50" plus 2.5 shows and stores "52.5". Updating the
                // stored value first would add nums twice in the text.
                friendlyText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_friendly_text,
                        String.valueOf(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) + nums)));
                userInfo.setFriendly(String.valueOf(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) + nums));

                if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
                    SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                    ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.friendly_color_100));
                    // The span starts at index 4, so it only recolours the text after the first
                    // four characters of the formatted string. If the string resource changes,
                    // this offset must change with it.
                    style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    friendlyText.setText(style1);
                } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
                    SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                    ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.redTxt));
                    style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    friendlyText.setText(style1);
                } else {
                    friendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
                }
            }
        });

        addFriendlyText.startAnimation(anim);
    }

    /*
     * 有新消息的处理
     */
    @Override
    public final void onChatMessage(final ChatMessage chatMessage) {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        boolean isScreenOn = powerManager.isScreenOn();
        UserSet m_userSet = UserSetDao.loadSettings(ApplicationBase.loginInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        // Sound and vibration only fire while the screen is on and the service background state is
        // non-zero. The sound also needs this conversation's sender and no ongoing call.
        if (isScreenOn && IICallService.backgroundState != 0) {
            // 发出提示声音
            if (m_userSet.m_system_sound == 0 && chatUserId.equals(chatMessage.getFromUserid())
                    && !Constants.m_pjSipHelper.isEngagedInCall()) {
                SoundPlayer.play(this, com.evnelix.R.raw.new_message, false);
            }
            // 震动
            if (m_userSet.m_shake == 1) {
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null
                        && SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("set2VibratorMode", false)) {
                    vibrator.vibrate(new long[]{0L, 1000L}, -1);
                }
            }
        }
        // Messages from any other user are ignored here apart from the sound and vibration above.
        // Only the open conversation appends to the list, clears its unread count and refreshes
        // the lists.
        if (chatUserId.equals(chatMessage.getFromUserid())) {
            getRecentMessageDao().clearNewNum(chatUserId);
            // The distance is stored with ">", "<" and "km" removed. For example, ">1.2km" is
            // stored as "1.2". A null distance is replaced with "0.0" first, so the replace calls
            // cannot fail.
            if (distanceText2 == null) {
                distanceText2 = "0.0";
            }
            getRecentMessageDao().updateDistance(chatUserId, distanceText2.replace(">", "").replace("<", "").replaceAll("km", ""));
            Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
            sendBroadcast(intent2);
            sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
            // an unplayed gift is only played while this chat window is on top
            if (chatMessage.getCommType() == 6 && chatMessage.getLocalFileName().equals("unplay")
                    && ((ActivityManager.RunningTaskInfo) ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1).get(0)).topActivity.getClassName().contains("NewChatActivity")) {
                chatMessage.setLocalFileName("played");
                messageDao.updateLocalFileName(chatMessage.getMsgID(), "played");
                Gift gift = GiftParser.parseGift(chatMessage.getBody());
                float tnums = ConstellationUtils.safeParseFloat(gift.getFriendly());
                if (tnums > 0.0F) {
                    // The two outcomes are tied to giftDeferred. When it is true the gain animates
                    // immediately and any accumulated value is cleared. Otherwise tnums is added
                    // to pendingFriendly so it can be shown later.
                    if (giftDeferred) {
                        showFriendlyChange(tnums);
                        pendingFriendly = 0.0F;
                    } else {
                        pendingFriendly += tnums;
                    }
                }
                BroadcastSender.sendShowGiftAnimation(gift.getImage(), "" + chatMessage.getFileLength(), 2);
            }
            // Only type 2 reaches the downloader, so the inner type-2 check always picks the .amr
            // path and the type-10 .mp4 branch never runs here. State 11 is set before the
            // download. The listener then moves the message to 4 on error or to 5 with the saved
            // path on success.
            if (chatMessage.getCommType() == 2) {
                String downlaodUrl = NetUrls.getFileUrl(chatMessage.getBody());
                chatMessage.setState(11);
                getInstance().updateState(chatMessage.getMsgID(), 11);
                FileDownloader downloader = new FileDownloader(downlaodUrl, new FileDownloader.DownloadListener() {

                    @Override
                    public final void onProgress(int progress) {

                    }

                    @Override
                    public final void onError() {
                        chatMessage.setState(4);
                        getInstance().updateState(chatMessage.getMsgID(), 4);
                        chatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onSuccess(String savePath) {
                        chatMessage.setState(5);
                        chatMessage.setLocalFileName(savePath);
                        getInstance().markFileReady(chatMessage.getMsgID(), savePath);
                        chatAdapter.notifyDataSetChanged();
                    }
                }, true);
                if (chatMessage.getCommType() == 2) {
                    downloader.setSavePath(StoragePaths.audioDir + "/" + chatMessage.getMsgID() + ".amr");
                }
                if (chatMessage.getCommType() == 10) {
                    downloader.setSavePath(StoragePaths.audioDir + "/" + chatMessage.getMsgID() + ".mp4");
                }
                downloader.start();
            } else if (chatMessage.getFromUserid().equals(chatUserId) && chatMessage.getCommType() != 9 && chatMessage.getCommType() != 10) {
                String JsonStr = ChatMessageHelper.buildReadMessageJson(chatMessage, currentUserId);
                if (IICallService.backgroundState == 1) {
                    ChatMessageHelper.sendPlainMessage("ReadMsg", JsonStr, chatUserId);
                    AppLogs.logWarnWithTag("chatdev", "error 6");
                    chatMessage.setState(6);
                }
                getInstance().updateState(chatMessage.getMsgID(), 6);
            }
            chatAdapter.getMessages().add(chatMessage);
            chatAdapter.notifyDataSetChanged();
            scrollToBottom();

            Intent intent = new Intent("com.evnelix.msg.refresh.chat.list.by.userid");
            intent.putExtra("userid", chatUserId);
            sendBroadcast(intent);
            // Type 9 bodies are file paths. The image is only prefetched into the image loader
            // cache, and no target view is given.
            if (chatMessage.getCommType() == 9) {
                String notice = NetUrls.getFileUrl(chatMessage.getBody());
                ImageLoader.getInstance().loadImage(notice, avatarDisplayOptions, null);
            }
        }
    }

    @Override
    public final void onMessageStatusChanged(String fromUserid, String toUserid, String msgID, int status, int msgState) {
        super.onMessageStatusChanged(fromUserid, toUserid, msgID, status, msgState);
        // A msgState of -1 means leave the in-memory message unchanged. Only the first message
        // with a matching id is updated, and a blank id never matches.
        if (chatAdapter.getMessages() != null && msgState != -1) {
            ChatMessage cm;
            for (Iterator<ChatMessage> iter = chatAdapter.getMessages().iterator(); iter.hasNext(); ) {
                cm = iter.next();

                if (!ConstellationUtils.isBlank(cm.getMsgID()) && cm.getMsgID().equals(msgID)) {
                    AppLogs.logWarnWithTag("chatdev", "error 1");
                    cm.setState(msgState);
                    chatAdapter.notifyDataSetChanged();
                    AppLogs.logWarnWithTag("chatdev", "getMessgeContact()实验终点");
                    break;
                }
            }
        }
    }

    @Override
    public final void onMessageRead(String messageId) {
        if (chatAdapter.getMessages() != null) {
            for (Iterator<ChatMessage> iter = chatAdapter.getMessages().iterator(); iter.hasNext(); ) {
                ChatMessage cm = iter.next();
                if (!ConstellationUtils.isBlank(cm.getMsgID()) && cm.getMsgID().equals(messageId)) {
                    if (cm.getCommType() == 10) {
                        cm.setState(6);
                        messageDao.updateState(cm.getMsgID(), 6);
                    }
                    cm.setAck(1);
                    cm.setAckTime(System.currentTimeMillis());
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onMapResult(int taskID, Map<String, Object> data) {
        // A null userInfo in the result leaves all peer views unchanged.
        if (taskID == 3) {
            UserInfo info = (UserInfo) data.get("userInfo");
            if (info != null) {
                userInfo = info;

                loadPeerAvatar();
                //更新记录
                distanceText2 = info.getDistance();
                if (distanceText2 == null) {
                    distanceText2 = "0.0";
                }
                AppLogs.logWarnWithTag("chatdev", "distance:" + distanceText2);
                getRecentMessageDao().updateDistance(chatUserId, distanceText2.replace(">", "").replace("<", "").replaceAll("km", ""));
                Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
                sendBroadcast(intent2);
                if (ConstellationUtils.isNotBlank(userInfo.getFriendly())) {
                    friendlyText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_friendly_text, userInfo.getFriendly()));
                    if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
                        SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.friendly_color_100));
                        style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        friendlyText.setText(style1);
                    } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
                        SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.redTxt));
                        style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        friendlyText.setText(style1);
                    } else {
                        friendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
                    }
                }

                friendShowName = info == null ? "" : info.getNickname();
                nicknameText.setText(friendShowName);
                distanceText.setText(distanceText2);

                if (ConstellationUtils.isNotBlank(userInfo.getFriName())) {
                    currentFriendlyNameText.setText(userInfo.getFriName());
                    currentFriendlyNameText.setVisibility(View.VISIBLE);
                } else {
                    currentFriendlyNameText.setVisibility(View.GONE);
                }
                // A next-level threshold of 0, including a missing or unparseable value, is
                // treated as the top level, so the hint row and arrow are hidden.
                if (ConstellationUtils.safeParseDouble(userInfo.getNextFriendly()) == 0.0) {
                    friendlyLackText.setVisibility(View.GONE);
                    nextFriNameText.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                } else {
                    friendlyLackText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_lack_friendly_text, userInfo.getNextFriendly()));
                    nextFriNameText.setText(userInfo.getNextFriName());
                    friendlyLackText.setVisibility(View.VISIBLE);
                    nextFriNameText.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                }

                AppLogs.logWarnWithTag("chatdev", "friendInfo.getGoldcoin():" + ConstellationUtils.safeParseInt(userInfo.getGoldcoin()));
                // Once the friend info has loaded, or when callMode is 1, the wave tip is cleared
                // and the call button is shown directly. Otherwise showCallButton decides.
                if (callMode == 1 || friendLoaded) {
                    waveTipText.clearAnimation();
                    waveTipText.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    showCallButton();
                }

                loadAvatarImage();
                chatAdapter.setFriendInfo(userInfo);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (taskID == 2) {
            // Unboxing throws if "suc" is missing. On success the peer is added to the local
            // blacklist with the current time, and the chat window closes.
            boolean suc = (Boolean) data.get("suc");
            if (suc) {
                //本地拉黑
                BlacklistDao.addToBlacklist(chatUserId, dateFormat.format(new Date()));
                DialogUtil.showToast(this, null, "拉黑成功", 0);
                finish();
            }

        } else if (taskID == 1) {
            String json = (String) data.get("result");
            try {
                if (!ConstellationUtils.isBlank(json)) {

                    final JSONObject ret = OperateJson.ReadJsonString(json, false);
                    // Only errno 0 and errno 103 with a content field show a message. Any other
                    // response is silent, and a parse error is only printed.
                    if (ret.has("errno")) {
                        int errno = ret.getInt("errno");
                        if (errno == 0) {
                            DialogUtil.showToast(this, null, "举报成功", 0);
                        } else if (errno == 103 && ret.has("content")) {
                            DialogUtil.showToast(this, null, ret.getString("content"), 0);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (taskID == 9 || taskID == 11) {
            return;
        } else if (taskID == 10) {
            // The flag is cleared before parsing, so another charge request can start even if this
            // response fails. Errno 0 forwards the raw JSON as a type 11 message, and 619 means
            // too few coins.
            chargeRequested = false;
            String json = (String) data.get("result");
            new ResponseParser();
            QuestionMessageEntity questionMessage = ResponseParser.parseQuestionMessage(json);
            if (questionMessage.getErrno() == 0) {
                sendCommMessage(json, 11, "", 0L);
            } else if (questionMessage.getErrno() == 619) {
                ActivityLauncher.showAlertDialog(this, "温馨提示", "获取金币", "取消", "无法发起私密话，请充值金币", "newChat", null);
            } else {
                ToastUtil.getInstance();
                ToastUtil.updateText(questionMessage.getContent());
            }
        } else if (taskID == 13) {
            String errstr = (String) data.get("errno");
            String content = (String) data.get("content");
            int errno = ConstellationUtils.safeParseInt(errstr);
            if (errno == 0) {
                DialogUtil.showToast(this, null, "关注成功", 0);
                // The local following count is only incremented on errno 0. For example, "7"
                // becomes "8", and a non-numeric value parses as 0 and becomes "1".
                ApplicationBase.userInfo.setFollowing("" + (ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getFollowing()) + 1));
            } else if (errno == 403) {
                DialogUtil.showToast(this, null, "因对方设置，无法关注", 0);
            } else if (errno == 402) {
                // 已经关注过了
                DialogUtil.showToast(this, null, "已经关注", 0);
            } else if (errno == 103) {
                DialogUtil.showToast(this, null, "操作失败", 0);
            } else if (errno == 405) {
                ActivityLauncher.showAlertDialog(this, "关注失败", "开通VIP", "不开通", content, "UserInfoDetailActivity", null);
            }
        } else if (taskID == 17) {
            activityInfo = (ActivityInfoEntity) data.get("activityInfoEntity");
            if (activityInfo != null) {
                activityLayout.setVisibility(View.VISIBLE);
                // The activity banner is decoded as RGB_565, which halves memory but drops alpha.
                // A null entity hides the banner layout.
                DisplayImageOptions vipLevelImageDIO = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(activityInfo.getBtnImg(), activityImage, vipLevelImageDIO);
            } else {
                activityLayout.setVisibility(View.GONE);
            }
        }
    }
}
