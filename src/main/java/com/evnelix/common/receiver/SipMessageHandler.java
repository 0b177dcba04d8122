/*
 * A single shared handler turns broadcast intents from the messaging layer into app actions. For
 * each incoming payload it Base64-decodes the text, keeps the JSON object inside it, drops repeats
 * by MsgID, then switches on the "cmd" field to store chat rows, update static UI state, start
 * activities or rebroadcast events. Chat messages go through saveChatMessage, which stores them
 * and tells the static listeners, and then through showNotification, which applies the user's
 * settings and posts or cancels one shared notification. A second action carries the delivery
 * result of the user's own sends. The DAOs and settings stay bound to the user id read at
 * construction until reset() clears the instance.
 */
package com.evnelix.common.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.contants.Constants;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.ad.dao.AdInfoDao;
import com.evnelix.ad.entity.AdInfo;
import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.chat.activity.EvaluateActivity;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.chat.message.CallMessageBuilder;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chatmatch.entity.MatchChatInfo;
import com.evnelix.chatmatch.entity.MatchChatUser;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.common.activity.CommonHintMsgDialogActivity;
import com.evnelix.common.activity.NewGiftMessageTip;
import com.evnelix.common.activity.NewMessageTip;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.db.UserDbHelper;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.control.util.WakeLockManager;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.RaisePriceList;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.service.IICallService;
import com.evnelix.more.notify.MessageCounter;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.dao.FriendDao;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.AppStartViewPager;
import com.evnelix.view.activity.IncomeOrderActivity;
import com.evnelix.view.activity.MainTabActivity;
import com.evnelix.view.activity.RaisePriceActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理接收到的消息
 *
 */
public final class SipMessageHandler {

    /**
     * Every notification here is posted under this one id, so each new notification replaces the
     * previous one and cancelNotification removes whichever is showing; at most one message
     * notification from this class is ever visible.
     */
    private static final int NOTIFY_ID = 100002;


    /**
     * Notification preferences read by showNotification on every call. Loaded from UserSetDao for
     * the login user, or a default UserSet when nothing is stored; setUserSet swaps it later.
     */
    private UserSet userSet;

    /**
     * Recent-conversation store for the login user read in the constructor; saveChatMessage and
     * the missed_call and ReadMsg branches write to it, and showNotification reads the sender's
     * newest row from it.
     */
    private RecentMessageDao recentMessageDao;

    /**
     * Chat history store for the same login user; every incoming or synthetic chat message and
     * every send-result state change is written through it.
     */
    private ChatMessageDao chatMessageDao;

    /**
     * Notification.defaults bits copied into each built notification. It starts as DEFAULT_SOUND,
     * but showNotification overwrites it with 0 or DEFAULT_VIBRATE whenever it gets that far, and
     * with DEFAULT_VIBRATE while a call is active; the avatar callback reads the value current
     * when it runs.
     */
    private int notificationDefaults = Notification.DEFAULT_SOUND;
    private static SipMessageHandler instance;
    /**
     * Avatar loading options for the notification large icon: a default header drawable on
     * failure, memory and disk caching, and exact scaling.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Static and public, so it is shared by all instances and survives reset(). Callers add and
     * remove listeners directly; saveChatMessage walks it from the last entry to the first, while
     * the ReadMsg branch walks it in order.
     */
    public static ArrayList<MessageListener> listeners = new ArrayList<>();

    /**
     * Lazily builds the single instance; synchronized so two threads making the first call cannot
     * each build one. After reset() the next call builds a new instance for the current login
     * user.
     */
    public static synchronized SipMessageHandler getInstance() {
        if (instance == null) {
            instance = new SipMessageHandler();
        }
        return instance;
    }

    /** Drops the handler of the signed-out user; the next getInstance() makes a fresh one. */
    public static synchronized void reset() {
        // Only clears the reference; the static listeners, notifyCount and lastNotifyTime are left
        // as they are.
        instance = null;
    }

    /**
     * Reads the login user id from shared preferences once; the settings and both DAOs are then
     * scoped to that id for the life of this instance.
     */
    private SipMessageHandler() {
        String loginUserid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
        //恢复用户设置
        UserSet us = UserSetDao.loadSettings(loginUserid);
        if (us == null) {
            us = new UserSet();
        }
        this.userSet = us;
        recentMessageDao = RecentMessageDao.getInstance(loginUserid);
        chatMessageDao = ChatMessageDao.getInstance(loginUserid);
        imageOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.ms_common_def_header).
                cacheInMemory(true).cacheOnDisk(true).
                imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Clears the per-sender counters that showNotification sums into messageNum and removes the
     * shared notification. Static, so callers can use it without an instance; showNotification
     * also ends here whenever it decides not to alert.
     */
    public static void cancelNotification() {
        new MessageCounter().clearMessageCounts();
        NotificationHelper.cancelNotification(NOTIFY_ID);
    }

    /**
     * Replaces the settings used by later showNotification calls. The argument must not be null,
     * since showNotification reads its fields without a check.
     */
    public final void setUserSet(UserSet us) {
        this.userSet = us;
    }

    /**
     * Time in milliseconds of the last notification that got past the throttle in
     * showNotification. Zero means none yet, which lets the first one through.
     */
    private static long lastNotifyTime = 0L;

    /**
     * How many alert sounds alertUser has played since the counter was last set to 0. alertUser
     * plays only while it is at most 7, so at most 8 alerts in a row until a notification path
     * resets it.
     */
    public static int notifyCount = 0;

    /**
     * 处理接收到的消息
     */
    public final void handleBroadcast(Context context, Intent intent) {

        // Three intent actions are handled: network state, incoming messages and send results; any
        // other action does nothing. In the incoming branch every exception is caught and logged,
        // while the send-result branch catches only JSONException, so any other exception there
        // leaves this method.
        if ("com.evnelix.call.net.state.action".equals(intent.getAction())) {
            // 网络状态
            intent.getStringExtra("netState");

        } else if ("com.evnelix.sip.message.action".equals(intent.getAction())) {
            // SIP消息
            String sipMessage = intent.getStringExtra("sipMessage");
            // Sender id of the incoming message; ClientMsg and orders_hint use it as the message
            // author, stop_orders stores it as the sender, and TXCall replies and video calls are
            // addressed to it.
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");
            // Server time in seconds as text; branches that store a message multiply it by 1000. A
            // missing or non-numeric value makes Long.parseLong throw, which the outer catch logs,
            // and that message is then not stored.
            String time = intent.getStringExtra("time");
            // Optional JSON text; only the ClientMsg branch reads it, to decide on the in-app
            // popup through its "istip" field.
            String message_desc = intent.getStringExtra("message_desc");


            // The payload arrives Base64-encoded and has to be decoded before it can be searched
            // for JSON.
            sipMessage = Base64.decodeStr(sipMessage, 2);

            try {
                AppLogs.logWarnWithTag("sipdebug", "收到消息:from=" + from + "  to=" + to + " Msg=" + sipMessage);
                // Keeps only the text from the first '{' to the last '}', so framing around the
                // JSON is discarded. For "ab{\"cmd\":\"x\"}cd" the result is {"cmd":"x"}. With no
                // '{' the start index is -1, substring throws, and the outer catch logs it.
                int startPosition = sipMessage.indexOf("{");
                int endPosition = sipMessage.lastIndexOf("}");
                sipMessage = sipMessage.substring(startPosition, endPosition + 1);
                JSONObject jsonObj = new JSONObject(sipMessage);
                // A payload without "cmd" is silently ignored.
                if (jsonObj.has("cmd")) {
                    String cmd = jsonObj.getString("cmd");
                    boolean messageRepeat = false;

                    // Stays empty when the payload has no MsgID; stop_orders, orders_hint and
                    // TXCall copy it into the messages they build as it stands.
                    String MsgID = "";

                    // 收到消息时做防重复处理
                    if (jsonObj.has("MsgID")) {
                        MsgID = jsonObj.getString("MsgID");
                        UserDbHelper dbHelper = UserDbHelper.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                        if(!ConstellationUtils.isBlank(MsgID)){
                            Cursor cursor = dbHelper.query("tab_message_count", null, "messageid=?",
                                    new String[]{MsgID}, null);

                            // The cursor is closed on both paths, whether or not a row was found.
                            if (cursor != null && cursor.getCount() > 0) {
                                messageRepeat = true;
                                UserDbHelper.closeCursor(cursor);
                            } else {
                                UserDbHelper.closeCursor(cursor);
                            }

                            if (!messageRepeat) {
                                ContentValues values = new ContentValues();
                                values.put("messageid", MsgID);
                                dbHelper.insert("tab_message_count", values);
                            }
                        }
                        // Repeats are dropped except for TXCall and EndCall. TXCall signalling
                        // reuses one MsgID for a whole call: CallOut passes it on as callId, and
                        // AnswerCall, CalltimeChange and EndCall compare it with
                        // NewChatActivity.currentMsgId, so dropping repeats would lose every step
                        // after the first.
                        if(messageRepeat && !cmd.equals("TXCall") && !cmd.equals("EndCall")){
                            return;
                        }
                    }
                    // Status "0" stores avatar_verify "1", any other status stores "2", both in
                    // shared preferences and on ApplicationBase.userInfo. The user info is then
                    // saved and UPDATE_MORE_SET_ANCHOR_ENTER is broadcast on both paths. A missing
                    // "data" makes getJSONObject throw, and the outer catch logs it.
                    if ("anchor_verify".equals(cmd)) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        if (data != null) {
                            if (data.getString("status").equals("0")) {
                                SharedPrefsHelper.saveString("avatar_verify", "1");
                                ApplicationBase.userInfo.setAvatar_verify("1");
                                new UserFacade();
                                UserFacade.saveUserInfo(ApplicationBase.userInfo);
                                Intent intent22 = new Intent("UPDATE_MORE_SET_ANCHOR_ENTER");
                                ApplicationBase.instance.sendBroadcast(intent22);
                            } else {
                                SharedPrefsHelper.saveString("avatar_verify", "2");
                                ApplicationBase.userInfo.setAvatar_verify("2");
                                new UserFacade();
                                UserFacade.saveUserInfo(ApplicationBase.userInfo);
                                Intent intent22 = new Intent("UPDATE_MORE_SET_ANCHOR_ENTER");
                                ApplicationBase.instance.sendBroadcast(intent22);
                            }
                        }
                    } else if ("rob_success".equals(cmd)) {
                        // Handled only when NewChatActivity.currentMsgId is blank, which the
                        // TXCall branch uses as the test for a call in progress. "video" "1" sets
                        // isvideo true, any other value false, and a missing key leaves
                        // MatchChatInfo's default. Any open EvaluateActivity is closed before the
                        // match is delivered.
                        JSONObject data = jsonObj.getJSONObject("data");
                        if (data != null && ConstellationUtils.isBlank(NewChatActivity.currentMsgId)) {
                            MatchChatInfo matchChatInfo = new MatchChatInfo();
                            matchChatInfo.setUserid(data.getString("userid"));
                            matchChatInfo.setSex(data.getString("sex"));
                            matchChatInfo.setNickname(data.getString("nickname"));
                            matchChatInfo.setAvatar(data.getString("avatar"));
                            matchChatInfo.setAge(data.getString("age"));
                            matchChatInfo.setSign(data.getString("signtext"));
                            matchChatInfo.setStarLevel(ConstellationUtils.safeParseInt(data.getString("star_level")));
                            if (data.has("video")) {
                                if ("1".equals(data.getString("video"))) {
                                    matchChatInfo.setIsvideo(true);
                                } else {
                                    matchChatInfo.setIsvideo(false);
                                }
                            }
                            if (EvaluateActivity.instance != null) {
                                EvaluateActivity.instance.finishWithDispose(false);
                            }
                            // Delivery order: an existing MultiSelectActivity receives the match
                            // through its handler; otherwise MainTabActivity starts one with the
                            // match as an extra; otherwise the main task is opened and
                            // MultiSelectActivity is started from the application context.
                            if (MultiSelectActivity.instance != null) {
                                Message message = new Message();
                                message.obj = matchChatInfo;
                                MultiSelectActivity.instance.handler.sendMessage(message);
                            } else if (MainTabActivity.instance != null) {
                                Context mainTab = MainTabActivity.instance;
                                Intent selectIntent = new Intent(mainTab, MultiSelectActivity.class);
                                selectIntent.putExtra("matchChatInfo", matchChatInfo);
                                mainTab.startActivity(selectIntent);
                            } else {
                                ActivityLauncher.openMainTabNewTask(ApplicationBase.instance);
                                Context appContext = ApplicationBase.instance;
                                Intent selectIntent = new Intent(appContext, MultiSelectActivity.class);
                                selectIntent.putExtra("matchChatInfo", matchChatInfo);
                                // Starting an activity from the application context, which is not
                                // an activity, needs FLAG_ACTIVITY_NEW_TASK.
                                selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(selectIntent);
                            }
                            // Any sound already playing is stopped before the match sound starts.
                            SoundManager.getInstance().stopSound();
                            SoundManager.getInstance().playSound(49, 1);
                        }
                    } else if ("gift_allshow".equals(cmd)) {
                        // The gift popup opens only while IICallService.backgroundState is 1, no
                        // call is in progress and no NewChatActivity exists; otherwise the payload
                        // is read and dropped. Each of the five fields is required, and a missing
                        // one throws before the check.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String from_name = data.getString("from_name");
                        String to_name = data.getString("to_name");
                        String url = data.getString("url");
                        String num = data.getString("num");
                        String giftname = data.getString("giftname");

                        final Intent itentG = new Intent(ApplicationBase.instance, NewGiftMessageTip.class);
                        itentG.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        itentG.putExtra("from_name", from_name);
                        itentG.putExtra("to_name", to_name);
                        itentG.putExtra("url", url);
                        itentG.putExtra("num", num);
                        itentG.putExtra("giftname", giftname);

                        if (IICallService.backgroundState==1 && ConstellationUtils.isBlank(NewChatActivity.currentMsgId)&&NewChatActivity.instance==null)
                        {
                            ApplicationBase.instance.startActivity(itentG);
                        }

                    } else if ("chat_success".equals(cmd)) {
                        // Same gating and video rule as rob_success. price_t, raise_price and
                        // topic_name_t are optional; price, topic_name, topic_id and the profile
                        // fields are required, and a missing one throws, so the order is not
                        // shown.
                        JSONObject data = jsonObj.getJSONObject("data");
                        if (data != null && ConstellationUtils.isBlank(NewChatActivity.currentMsgId)) {
                            MatchChatUser matchChatUser = new MatchChatUser();
                            matchChatUser.setUserid(data.getString("userid"));
                            matchChatUser.setSex(data.getString("sex"));
                            if (data.has("price_t")) {
                                matchChatUser.setPrice_t(data.getString("price_t"));
                            }
                            matchChatUser.setPrice(data.getString("price"));
                            if (data.has("raise_price")) {
                                matchChatUser.setRaise_price(data.getString("raise_price"));
                            }
                            matchChatUser.setNickname(data.getString("nickname"));
                            matchChatUser.setAvatar(data.getString("avatar"));
                            matchChatUser.setAge(data.getString("age"));

                            if (data.has("topic_name_t")) {
                                matchChatUser.setTopic_name_t(data.getString("topic_name_t"));
                            }
                            matchChatUser.setTopic_name(data.getString("topic_name"));
                            matchChatUser.setTopic_id(data.getString("topic_id"));
                            if (data.has("video")) {
                                if ("1".equals(data.getString("video"))) {
                                    matchChatUser.setIsvideo(true);
                                } else {
                                    matchChatUser.setIsvideo(false);
                                }
                            }
                            if (EvaluateActivity.instance != null) {
                                EvaluateActivity.instance.finishWithDispose(false);
                            }

                            // Starts the launcher activity with ACTION_MAIN, the LAUNCHER category
                            // and RESET_TASK_IF_NEEDED so the app's task comes to the front before
                            // the order screen opens on top of it.
                            ComponentName comp = new ComponentName(ApplicationBase.instance.getPackageName(), AppStartViewPager.class.getName());
                            Intent intent2 = new Intent(Intent.ACTION_MAIN).setComponent(comp);
                            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            ApplicationBase.instance.startActivity(intent2);

                            // The order screen opens from ChatMatchingActivity if one exists,
                            // otherwise from MainTabActivity, otherwise the main task is opened
                            // and IncomeOrderActivity is started from the application context with
                            // the user as an extra.
                            if (ChatMatchingActivity.instance != null) {
                                ActivityLauncher.openMatchIncomeOrder(ChatMatchingActivity.instance, matchChatUser);
                            } else if (MainTabActivity.instance != null) {
                                ActivityLauncher.openMatchIncomeOrder(MainTabActivity.instance, matchChatUser);
                            } else {
                                ActivityLauncher.openMainTabNewTask(ApplicationBase.instance);
                                Context appContext = ApplicationBase.instance;
                                Intent orderIntent = new Intent(appContext, IncomeOrderActivity.class);
                                orderIntent.putExtra("matchChatUser", matchChatUser);
                                orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(orderIntent);
                            }
                        }
                    } else if ("chat_fail".equals(cmd)) {
                        // Unlike the other match commands, topic_id and userid are read from the
                        // top level of the payload, not from "data". The same three-way choice of
                        // launching screen as chat_success applies, and a missing key throws
                        // before anything opens.
                        if (ChatMatchingActivity.instance != null) {
                            ActivityLauncher.openFailedIncomeOrder(ChatMatchingActivity.instance, jsonObj.getString("topic_id"), jsonObj.getString("userid"));
                        } else if (MainTabActivity.instance != null) {
                            ActivityLauncher.openFailedIncomeOrder(MainTabActivity.instance, jsonObj.getString("topic_id"), jsonObj.getString("userid"));
                        } else {
                            ActivityLauncher.openMainTabNewTask(ApplicationBase.instance);
                            Context appContext = ApplicationBase.instance;
                            String failedTopicId = jsonObj.getString("topic_id");
                            String failedUserId = jsonObj.getString("userid");
                            Intent orderIntent = new Intent(appContext, IncomeOrderActivity.class);
                            orderIntent.putExtra("failedTopicId", failedTopicId);
                            orderIntent.putExtra("failedUserId", failedUserId);
                            orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(orderIntent);
                        }
                    } else if ("raise_price".equals(cmd)) {
                        // Ignored while a NewChatActivity exists or while the payload carries no
                        // prices (parseRaisePrice fills ApplicationBase.appInfo for RaisePriceActivity).
                        if (NewChatActivity.instance == null && parseRaisePrice(jsonObj)) {
                            // Same three-way choice of launching screen as chat_success;
                            // RaisePriceActivity reads the prices that parseRaisePrice has just
                            // stored.
                            if (ChatMatchingActivity.instance != null) {
                                ActivityLauncher.openRaisePrice(ChatMatchingActivity.instance);
                            } else if (MainTabActivity.instance != null) {
                                ActivityLauncher.openRaisePrice(MainTabActivity.instance);
                            } else {
                                ActivityLauncher.openMainTabNewTask(ApplicationBase.instance);
                                Context appContext = ApplicationBase.instance;
                                appContext.startActivity(new Intent(appContext, RaisePriceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                    } else if ("stop_orders".equals((cmd))) {
                        // Releases SelectTopicAcivity's resources, then stores "content" as a
                        // received text message with commType 0 and state 5 from `from` to the
                        // login user, and runs it through saveChatMessage and showNotification
                        // like an ordinary chat message.
                        SelectTopicAcivity.releaseResources();
                        String message = jsonObj.getString("content");
                        ChatMessage chatMessage = new ChatMessage();
                        String toUserid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
                        chatMessage.setMsgID(MsgID);
                        chatMessage.setCommType(0);
                        chatMessage.setState(5);
                        chatMessage.setMsgSendType("receiver");
                        chatMessage.setFileLength(0);
                        chatMessage.setBody(message);
                        chatMessage.setShowName("");
                        chatMessage.setFromUserid(from);
                        chatMessage.setToUserid(toUserid);
                        chatMessage.setCreateTime(System.currentTimeMillis());
                        // This second call overwrites the local time set just above, so the stored
                        // time is the server's seconds times 1000; for time "12" that is 12000.
                        chatMessage.setCreateTime(Long.parseLong(time) * 1000);
                        // saveChatMessage runs first; its result decides whether showNotification
                        // may alert or instead cancels the notification.
                        this.showNotification(chatMessage, this.saveChatMessage(chatMessage));
                    } else if ("missed_call".equals(cmd)) {
                        // 未接通话
                        JSONObject data = jsonObj.getJSONObject("data");
                        // callMode "1" stores the call record with commType 13 and any other value
                        // with commType 3. The record goes straight to the DAOs rather than
                        // through saveChatMessage, so no listener is told, no notification is
                        // shown and the recent row's unread count is 0.
                        String callMode = data.getString("callMode");
                        ConstellationUtils.safeParseLong(data.getString("time"));
                        String callerID = data.getString("callerID");
                        //保存聊天记录
                        String loginUserid = (SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                        // The message id is the login user id followed by the current
                        // milliseconds; for user "u1" at 1234 ms it is "u11234".
                        String msgID = loginUserid + String.valueOf(System.currentTimeMillis());


                        ChatMessage cm = ChatMessageHelper.createChatMessage(
                                callerID, loginUserid, "", msgID, "", callMode.equals("1") ? 13 : 3, "", 0L, 12, "receiver");
                        chatMessageDao.insertMessage(cm);
                        // An open NewChatActivity gets the record appended to its adapter at once;
                        // the chat-list broadcast below refreshes the conversation list.
                        if (NewChatActivity.instance != null) {
                            NewChatActivity.instance.chatAdapter.getMessages().add(cm);
                            NewChatActivity.instance.chatAdapter.notifyDataSetChanged();
                        }
                        RecentMessage recentMessage = new RecentMessage();
                        recentMessage.setMsgID(cm.getMsgID());
                        recentMessage.setMessage(cm.getBody());
                        recentMessage.setUserid(callerID);
                        recentMessage.setNewNum(0);
                        recentMessage.setCreateTime(cm.getCreateTime());
                        recentMessage.setCommType(cm.getCommType());
                        recentMessageDao.save(recentMessage);
                        Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
                        ApplicationBase.instance.sendBroadcast(intent2);
                    } else if ("common_hint_msg".equals(cmd)) {
                        // The dialog opens only when both "high" and "html_url" are non-blank. The
                        // button extras are passed only when both the button name and the URL are
                        // present and non-blank; otherwise the dialog opens without them.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String high = data.getString("high");
                        String html_url = data.getString("html_url");
                        String botton_name = null,  botton_url = null;
                        if (data.has("botton_name")) {
                            botton_name = data.getString("botton_name");
                        }
                        if (data.has("botton_url")) {
                            botton_url = data.getString("botton_url");
                        }
                        if (!ConstellationUtils.isBlank(high) && !ConstellationUtils.isBlank(html_url)) {
                            if (!ConstellationUtils.isBlank(botton_name) && !ConstellationUtils.isBlank(botton_url)) {
                                Intent intent2 = new Intent(ApplicationBase.instance, CommonHintMsgDialogActivity.class);
                                intent2.putExtra("high", high);
                                intent2.putExtra("html_url", html_url);
                                intent2.putExtra("botton_name", botton_name);
                                intent2.putExtra("botton_url", botton_url);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ApplicationBase.instance.startActivity(intent2);
                            } else {
                                Intent intent2 = new Intent(ApplicationBase.instance, CommonHintMsgDialogActivity.class);
                                intent2.putExtra("high", high);
                                intent2.putExtra("html_url", html_url);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ApplicationBase.instance.startActivity(intent2);
                            }
                        }
                    } else if ("ClientMsg".equals(cmd)) {

                        // parseChatMessage builds the message from the payload and sender; a null
                        // result skips saving and notifying. The stored time is taken from the
                        // intent's seconds, not from the payload.
                        ChatMessage chatMessage = ChatMessageHelper
                                .parseChatMessage(jsonObj, from);
                        if (chatMessage != null) {
                            chatMessage.setCreateTime(Long.parseLong(time) * 1000);
                            boolean showAlert = this.saveChatMessage(chatMessage);
                            this.showNotification(chatMessage, showAlert);
                        }

                        // The popup is considered only when message_desc is given and the sender
                        // is not the user of the chat screen that is open now.
                        if (!ConstellationUtils.isBlank(message_desc) && (NewChatActivity.instance == null || !NewChatActivity.instance.chatUserId.equals(chatMessage.getFromUserid()))) {
                            JSONObject jo = new JSONObject(message_desc);
                            if (jo.has("istip")) {
                                String istip = jo.getString("istip");
                                // Only istip "1" shows the popup; the stored message goes along as
                                // an extra together with a one-line summary.
                                if (!ConstellationUtils.isBlank(istip) && istip.equals("1")) {

                                    jo.getString("avatar");

                                    Intent intentPoptip = new Intent(ApplicationBase.instance, NewMessageTip.class);
                                    intentPoptip.putExtra("chatMessage", chatMessage);

                                    // The summary starts as a generic "sent a message" text. Known
                                    // commType values swap in a sender-named label, types 0 and 7
                                    // show the body itself, and any type not listed keeps the
                                    // generic text.
                                    String content = "发来一条消息";
                                    if (chatMessage.getCommType() == 1) {
                                        content = chatMessage.getShowName() + "发来一张[图片]";
                                    } else if (chatMessage.getCommType() == 14) {
                                        content = chatMessage.getShowName() + "发来一个[小游戏]";
                                    } else if (chatMessage.getCommType() == 2) {
                                        content = chatMessage.getShowName() + "发来一条[语音]";
                                    } else if (chatMessage.getCommType() == 10) {
                                        content = chatMessage.getShowName() + "发来一条[小视频]";
                                    } else if (chatMessage.getCommType() == 9) {
                                        content = chatMessage.getShowName() + "发来一张[私照]";
                                    } else if (chatMessage.getCommType() == 5) {
                                        content = chatMessage.getShowName() + "送来[鲜花]";
                                    } else if (chatMessage.getCommType() == 6) {
                                        content = chatMessage.getShowName() + "发来一个[礼物]";
                                    } else if (chatMessage.getCommType() == 0 || chatMessage.getCommType() == 7) {
                                        content = chatMessage.getBody();
                                    }

                                    intentPoptip.putExtra("content", content);
                                    intentPoptip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ApplicationBase.instance.startActivity(intentPoptip);
                                }
                            }
                        }
                    } else if ("orders_hint".equals(cmd)) {
                        // "content" is required. When data has is_show_sec, timestemp comes from
                        // data.time, and is_show_sec "1" also stores the hint as a chat message.
                        // The hint always goes to ChatMatchingActivity if it is open and the
                        // content is non-blank.
                        String content = jsonObj.getString("content");
                        String timestemp = "";
                        JSONObject data = jsonObj.getJSONObject("data");
                        if (data != null && data.has("is_show_sec")) {
                            String is_show_sec = data.getString("is_show_sec");
                            timestemp = data.getString("time");
                            if (is_show_sec.equals("1")) {
                                // Builds a synthetic ClientMsg payload, with this MsgID, LongText
                                // type, the hint text and fixed coordinate strings, so that
                                // parseChatMessage turns the hint into a normal chat message from
                                // `from`.
                                JSONObject hintJson = new JSONObject();
                                hintJson.put("MsgID", MsgID);
                                hintJson.put("cmd", "ClientMsg");
                                hintJson.put("MsgType", "LongText");
                                hintJson.put("filelength", "0");
                                hintJson.put("Message", content);
                                hintJson.put("nickname", "");
                                hintJson.put("Lat", "22.548024");
                                hintJson.put("Lon", "113.9399");
                                ChatMessage message = ChatMessageHelper.parseChatMessage(hintJson, from);

                                if (message != null) {
                                    message.setCreateTime(Long.parseLong(time) * 1000);
                                    boolean showAlert = this.saveChatMessage(message);
                                    this.showNotification(message, showAlert);
                                }
                            }
                        }
                        if (!ConstellationUtils.isBlank(content)) {
                            if (ChatMatchingActivity.instance != null) {
                                ChatMatchingActivity.instance.showOrdersHint(content, timestemp);
                            }
                        }

                    } else if ("ReadMsg".equals(cmd)) {
                        // ReadID names one of the user's own sent messages: it is marked acked in
                        // the chat table, its recent-conversation row gets state 1, and every
                        // listener is told in list order.
                        String msgID = jsonObj.getString("ReadID");
                        chatMessageDao.markAcked(msgID);
                        boolean relust = recentMessageDao.updateState(msgID, 1);
                        System.out.println("relust=" + relust);
                        if (listeners != null && listeners.size() > 0) {
                            for (MessageListener listener : listeners) {
                                listener.onMessageRead(msgID);
                            }
                        }
                    } else if ("avatar_verify".equals(cmd)) {//审核结果
                        // avatar_verify, follower, userlevel and everydayreward are not handled
                        // here. Each rebroadcasts the trimmed JSON text on the IICallService
                        // action with its own event_tag (2, 18, 20, 19) for the receiver of that
                        // action.
                        final Intent tempIntent = new Intent("com.evnelix.IICallService.nofince");
                        tempIntent.putExtra("event_tag", 2);
                        tempIntent.putExtra("sipMessage", sipMessage);
                        ApplicationBase.instance.sendBroadcast(tempIntent);
                    } else if ("follower".equals(cmd)) {
                        final Intent tempIntent = new Intent("com.evnelix.IICallService.nofince");
                        tempIntent.putExtra("event_tag", 18);
                        tempIntent.putExtra("sipMessage", sipMessage);
                        ApplicationBase.instance.sendBroadcast(tempIntent);
                    } else if ("userlevel".equals(cmd)) {//userlevel
                        final Intent tempIntent = new Intent("com.evnelix.IICallService.nofince");
                        tempIntent.putExtra("event_tag", 20);
                        tempIntent.putExtra("sipMessage", sipMessage);
                        ApplicationBase.instance.sendBroadcast(tempIntent);
                    } else if ("no_money".equals(cmd)) {
                        // Clears the topic screen's gift view and loading state, hangs up any open
                        // chat, closes any matching screen, then shows the dialog with the
                        // server's "content". A missing "content" throws only after those steps
                        // have already run.
                        SelectTopicAcivity.removeGiftView();
                        SelectTopicAcivity.showMaleLoading(false);

                        if (NewChatActivity.instance != null) {
                            NewChatActivity.instance.hangUp();
                        }
                        if (ChatMatchingActivity.instance != null) {
                            ChatMatchingActivity.instance.finish();
                        }
                        ActivityLauncher.showAlertDialog(ApplicationBase.instance, "温馨提示", "获取金币", "取消", jsonObj.getString("content"), "nomoney", "");

                    } else if ("ad_fullscreen".equals(cmd)) {
                        // Stores a full-screen ad id once: a row is inserted only when no adinfo
                        // row with this id exists yet. The cursor is closed on the normal path and
                        // in the catch, and errors are logged without stopping other handling.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String adid = data.getString("adid");
                        AdInfo adInfo = new AdInfo();
                        adInfo.setId(adid);
                        adInfo.setFailtime("0");
                        AdInfoDao adInfoDao = new AdInfoDao(DbManager.getInstance().getDatabase(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")), ApplicationBase.instance);
                        Cursor cursor = null;
                        try {
                            // Only id and failtime are set on this AdInfo; the other
                            // columns come from whatever AdInfo holds by default.
                            cursor = adInfoDao.query("adinfo", null, "id = ?", new String[]{adInfo.getId()}, "id desc");
                            if (cursor != null) {
                                if (!cursor.moveToNext()) {
                                    ContentValues values = new ContentValues();
                                    values.put("id", adInfo.getId());
                                    values.put("url", adInfo.getUrl());
                                    values.put("type", adInfo.getType());
                                    values.put("duration", adInfo.getDuration());
                                    values.put("failtime", adInfo.getFailtime());
                                    values.put("content", adInfo.getContent());
                                    AppLogs.logWarnWithTag("sipdebug", "增加全屏广告到数据库:" + adInfoDao.insert("adinfo", values));
                                }

                                cursor.close();
                            }
                        } catch (Exception e) {
                            AppLogs.logException(e);
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if ("everydayreward".equals(cmd)) {//每日奖励
                        final Intent tempIntent = new Intent("com.evnelix.IICallService.nofince");
                        tempIntent.putExtra("event_tag", 19);
                        tempIntent.putExtra("sipMessage", sipMessage);
                        ApplicationBase.instance.sendBroadcast(tempIntent);
                    } else if ("upgrade".equals(cmd)) {//APK升级
                        // Hands the whole payload to ApiParser.parseUpgrade.
                        new ApiParser();
                        ApiParser.parseUpgrade(jsonObj);
                    } else if ("finish_task".equals(cmd)) {
                        // Only errno 0 with data.type "daily" or "newbie" has an effect: the
                        // matching red-dot flag is set and the "more" point is broadcast. Any
                        // other type, errno or missing key does nothing, and JSON errors here are
                        // caught locally.
                        new ApiParser();
                        String type = "";
                        try {
                            if (jsonObj.has("errno") && jsonObj.getInt("errno") == 0) {
                                {
                                    if (jsonObj.has("data")) {
                                        JSONObject jsonObject = jsonObj.getJSONObject("data");
                                        if (jsonObject.has("type")) {
                                            type = jsonObject.getString("type");
                                        }
                                        if ("daily".equals(type)) {
                                            new RedDotStore().setDailyTaskNew(true);
                                            BroadcastSender.sendShowMorePoint();
                                        }
                                        if ("newbie".equals(type)) {
                                            new RedDotStore().setNewbieTaskNew(true);
                                            BroadcastSender.sendShowMorePoint();
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("new_tips".equals(cmd)) {//new_tips
                        // Unlike upgrade, which gets the parsed object, this passes the trimmed
                        // JSON text.
                        new ApiParser();
                        ApiParser.parseNewTips(sipMessage);
                    } else if ("chat_image".equals(cmd)) {//chat_image
                        // avatarQueue holds at most five URLs: when it already has five, the
                        // oldest is removed before the new one is added, so with five queued a
                        // sixth leaves the latest five. An open ChatMatchingActivity is asked to
                        // redraw.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String url = data.getString("avatar");
                        if (ChatMatchingActivity.avatarQueue.size() >= 5) {
                            ChatMatchingActivity.avatarQueue.poll();
                        }
                        ChatMatchingActivity.avatarQueue.offer(url);

                        if (ChatMatchingActivity.instance != null) {
                            ChatMatchingActivity.instance.refreshChatImages();
                        }
                    } else if ("voice_adapter_clear".equals(cmd)) {//voice_adapter	语音适配  -- 清空
                        // Both voice adapter commands set "voice_adapter_new", to empty here and
                        // to the data JSON in the next branch, and then call
                        // DorrerelInterface.setVoiceAdapter so it takes effect. "data" is
                        // required, and without it the setting is left alone.
                        String voiceResult = jsonObj.getJSONObject("data").toString();
                        if (!ConstellationUtils.isBlank(voiceResult)) {
                            SharePreferenceHelp.getInstance(context).setStringValue("voice_adapter_new", "");
                            DorrerelInterface.setVoiceAdapter();
                        }
                    } else if ("voice_adapter".equals(cmd)) {//voice_adapter	语音适配
                        String voiceResult = jsonObj.getJSONObject("data").toString();
                        if (!ConstellationUtils.isBlank(voiceResult)) {
                            SharePreferenceHelp.getInstance(context).setStringValue("voice_adapter_new", voiceResult);
                            DorrerelInterface.setVoiceAdapter();
                        }
                    } else if ("TXCall".equals(cmd)) {


                        // MsgType chooses the call step. An incoming CallOut while another call is
                        // running (currentMsgId non-blank) is answered at once with a "busy"
                        // AnswerCall that carries the running call's id, and no screen opens.
                        String MsgType = jsonObj.getString("MsgType");

                        if (!ConstellationUtils.isBlank(MsgType)) {
                            if (MsgType.equals("CallOut")) {

                                if (!ConstellationUtils.isBlank(NewChatActivity.currentMsgId)) {
                                    String nickname = ApplicationBase.userInfo.getNickname();
                                    String body = CallMessageBuilder.buildAnswerCallJson(nickname, "busy", NewChatActivity.currentMsgId);
                                    DorrerelInterface.sendMessage("AnswerCall", body, from);
                                } else {

                                    // Otherwise VideoChatActivity opens as an incoming call
                                    // (startType 2) from `from`. The call's MsgID becomes callId,
                                    // which later AnswerCall, CalltimeChange and EndCall steps are
                                    // matched against through NewChatActivity.currentMsgId.
                                    String nickname = jsonObj.getString("nickname");
                                    JSONObject MessageJ = jsonObj.getJSONObject("Message");
                                    String CallType = MessageJ.getString("CallType");
                                    String playUrl = MessageJ.getString("playUrl");
                                    String pushUrl = MessageJ.getString("pushUrl");
                                    String calltime = MessageJ.getString("calltime");
                                    String avatar = MessageJ.getString("avatar");


                                    Intent intentIncomecall = new Intent(ApplicationBase.instance, VideoChatActivity.class);
                                    intentIncomecall.putExtra("startType", 2);
                                    intentIncomecall.putExtra("otherUserid", from);
                                    intentIncomecall.putExtra("playUrl", playUrl);
                                    intentIncomecall.putExtra("callType", CallType);
                                    intentIncomecall.putExtra("pushUrl", pushUrl);
                                    intentIncomecall.putExtra("calltime", calltime);
                                    intentIncomecall.putExtra("nickname", nickname);
                                    intentIncomecall.putExtra("avatar", avatar);
                                    intentIncomecall.putExtra("callId", MsgID);
                                    intentIncomecall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ApplicationBase.instance.startActivity(intentIncomecall);
                                }
                            } else if (MsgType.equals("AnswerCall")) {


                                // Only a reply to the current call is handled. accept "yes", "no"
                                // and "busy" become the behaviors otherAcceptCall, otherRefuseCall
                                // and otherBusy on the txcall action; any other value is ignored.
                                if (NewChatActivity.currentMsgId != null && NewChatActivity.currentMsgId.equals(MsgID)) {

                                    JSONObject Message = jsonObj.getJSONObject("Message");

                                    String accept = Message.getString("accept");

                                    if (accept.equals("yes")) {
                                        Intent otherAcceptCallIntent = new Intent();
                                        otherAcceptCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                                        otherAcceptCallIntent.putExtra("behavior", "otherAcceptCall");
                                        ApplicationBase.instance.sendBroadcast(otherAcceptCallIntent);
                                    } else if (accept.equals("no")) {
                                        Intent otherRefuseCallIntent = new Intent();
                                        otherRefuseCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                                        otherRefuseCallIntent.putExtra("behavior", "otherRefuseCall");
                                        ApplicationBase.instance.sendBroadcast(otherRefuseCallIntent);
                                    } else if (accept.equals("busy")) {
                                        Intent otherRefuseCallIntent = new Intent();
                                        otherRefuseCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                                        otherRefuseCallIntent.putExtra("behavior", "otherBusy");
                                        ApplicationBase.instance.sendBroadcast(otherRefuseCallIntent);
                                    }
                                }

                            } else if (MsgType.equals("CalltimeChange")) {
                                // Passes the new calltime from the Message object to the call
                                // screen, again only for the current call id.
                                if (NewChatActivity.currentMsgId != null && NewChatActivity.currentMsgId.equals(MsgID)) {

                                    JSONObject Message = jsonObj.getJSONObject("Message");
                                    String calltime = Message.getString("calltime");

                                    Intent otherEndCallIntent = new Intent();
                                    otherEndCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                                    otherEndCallIntent.putExtra("behavior", "calltimeChange");
                                    otherEndCallIntent.putExtra("calltime", calltime);
                                    ApplicationBase.instance.sendBroadcast(otherEndCallIntent);
                                }
                            } else if (MsgType.equals("EndCall")) {

                                // The peer ended the current call; a mismatched id is ignored.
                                if (NewChatActivity.currentMsgId != null && NewChatActivity.currentMsgId.equals(MsgID)) {
                                    Intent otherEndCallIntent = new Intent();
                                    otherEndCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                                    otherEndCallIntent.putExtra("behavior", "otherEndCall");
                                    ApplicationBase.instance.sendBroadcast(otherEndCallIntent);
                                }
                            }

                        }


                    } else if ("CallTime".equals(cmd)) {

                        // Unlike TXCall's CalltimeChange, this sends the same calltimeChange
                        // behavior without checking any call id, with the value from
                        // data.CallTime.
                        JSONObject data = jsonObj.getJSONObject("data");

                        String CallTime = data.getString("CallTime");
                        Intent otherEndCallIntent = new Intent();
                        otherEndCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                        otherEndCallIntent.putExtra("behavior", "calltimeChange");
                        otherEndCallIntent.putExtra("calltime", CallTime);
                        ApplicationBase.instance.sendBroadcast(otherEndCallIntent);


                    } else if ("EndCall".equals(cmd)) {

                        // Forwards data.type with the "EndCall" behavior for any call, with no id
                        // check. This command gets through even as a repeat, as the dedupe rule
                        // above allows.
                        JSONObject data = jsonObj.getJSONObject("data");

                        String type = data.getString("type");

                        Intent otherEndCallIntent = new Intent();
                        otherEndCallIntent.setAction("com.evnelix.txcall_receiv_message_action");
                        otherEndCallIntent.putExtra("behavior", "EndCall");
                        otherEndCallIntent.putExtra("type", type);
                        ApplicationBase.instance.sendBroadcast(otherEndCallIntent);


                    }
                }
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        } else if ("com.evnelix.send.sip.message.state.action"
                .equals(intent.getAction())) {
            // 消息发送结果回调
            intent.getStringExtra("call_id");
            // Send-result branch: the body is the Base64 text this device sent, and status is the
            // delivery code, -1 when the extra is missing.
            intent.getStringExtra("to");
            String body = intent.getStringExtra("body");
            // Optional Base64 JSON; only its "is_resend" field is used. It decides between the two
            // failure states below.
            String resText = intent.getStringExtra("resText");// 扩展信息，可含 is_resend
            int status = intent.getIntExtra("status", -1);
            AppLogs.logWarnWithTag("sipdebug", "发送消息的回调码之二" + status);
            String messageStr = Base64.decodeStr(body, 2);
            AppLogs.logWarnWithTag("sipdebug", "发送消息的回调之二" + messageStr);
            AppLogs.logWarnWithTag("sipdebug", "发送消息的回调之二" + resText);
            try {
                if (!ConstellationUtils.isBlank(messageStr)) {

                    JSONObject jsonRoot = new JSONObject(messageStr);
                    String cmd = jsonRoot.getString("cmd");
                    // Stays -1 unless resText supplies a value. In every failure path is_resend 0
                    // stores state 44 and any other value, -1 included, stores state 4.
                    int is_resend = -1;
                    if (!ConstellationUtils.isBlank(resText)) {
                        resText = Base64.decodeStr(resText, 2);
                        JSONObject resTextJ = new JSONObject(resText);
                        AppLogs.logWarnWithTag("sipdebug", "发送消息的回调之一" + resText);
                        if (resTextJ.has("is_resend")) {
                            is_resend = resTextJ.getInt("is_resend");
                        }
                    }
                    if ("ClientMsg".equals(cmd)) {
                        String msgID = jsonRoot.getString("MsgID");
                        int state = 0;
                        // Status 100, 200 or 202 marks the message state 2 and stores the
                        // payload's "price" as extra coin when it is present, with recent-row
                        // state 0. Any status under 300 other than these and 408, for example 201
                        // or the default -1, falls to the last else and counts as a failure.
                        if (status == 100 || status == 200 || status == 202) {
                            AppLogs.logWarnWithTag("sipdebug", "消息已送达");
                            chatMessageDao.updateState(msgID, 2);// 已发送
                            String extraCoin = "";
                            if (jsonRoot.has("price"))
                                extraCoin = jsonRoot.getString("price");
                            if (!ConstellationUtils.isBlank(extraCoin))
                                chatMessageDao.updateExtraCoin(msgID, extraCoin);
                            state = 0;

                        } else if (status == 408) {
                            // A 408 changes nothing if the stored message is already in state 2 or
                            // 3, so a timeout reported after a success does not overwrite it; in
                            // that case, or when the message is not found, state stays 0.
                            ChatMessage cm = chatMessageDao.getMessage(msgID);
                            if (cm != null) {
                                if (cm.getState() != 2 && cm.getState() != 3) {
                                    if (is_resend == 0) {
                                        chatMessageDao.updateState(msgID, 44);
                                    } else {
                                        chatMessageDao.updateState(msgID, 4);
                                    }
                                    state = 3;
                                }
                            }
                        } else if (status >= 300) {
                            // Statuses 607 and 609 fail the message and add a local tip saying the
                            // other side does not want to talk; 608 adds a tip that the other
                            // side's version is too old; any other status of 300 or more only
                            // fails the message.
                            if (status == 607 || status == 609) {
                                if (is_resend == 0) {
                                    chatMessageDao.updateState(msgID, 44);
                                } else {
                                    chatMessageDao.updateState(msgID, 4);
                                }
                                state = 3;
                                ChatMessage tipMessage = chatMessageDao.findMessage(msgID);
                                // If findMessage returns null, no tip message is added.
                                if (tipMessage != null) {
                                    // The tip is built on the clone: it gets a fresh id from the
                                    // login user id plus the current milliseconds, commType 8 and
                                    // state 6. From and to are swapped so the tip reads as
                                    // received from the recipient, and an open NewChatActivity
                                    // shows it at once.
                                    tipMessage = (ChatMessage) tipMessage.clone();
                                    tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                                    tipMessage.setCommType(8);
                                    tipMessage.setState(6);
                                    String originalFrom = tipMessage.getFromUserid();
                                    tipMessage.setFromUserid(tipMessage.getToUserid());
                                    tipMessage.setToUserid(originalFrom);
                                    tipMessage.setMsgSendType("receiver");
                                    tipMessage.setAck(0);
                                    tipMessage.setBody("对方表示不想和你说话");
                                    //保存到本地数据库
                                    chatMessageDao.insertMessage(tipMessage);
                                    if (NewChatActivity.instance != null) {
                                        NewChatActivity.instance.addChatMessage(tipMessage);
                                    }
                                }
                            } else if (status == 608) {
                                if (is_resend == 0) {
                                    chatMessageDao.updateState(msgID, 44);
                                } else {
                                    chatMessageDao.updateState(msgID, 4);
                                }
                                state = 3;
                                ChatMessage tipMessage = chatMessageDao.findMessage(msgID);
                                if (tipMessage != null) {
                                    tipMessage = (ChatMessage) tipMessage.clone();
                                    tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                                    tipMessage.setCommType(8);
                                    tipMessage.setState(6);
                                    String originalFrom = tipMessage.getFromUserid();
                                    tipMessage.setFromUserid(tipMessage.getToUserid());
                                    tipMessage.setToUserid(originalFrom);
                                    tipMessage.setMsgSendType("receiver");
                                    tipMessage.setAck(0);
                                    tipMessage.setBody("对方版本过低，不支持此功能");
                                    //保存到本地数据库
                                    chatMessageDao.insertMessage(tipMessage);
                                    if (NewChatActivity.instance != null) {
                                        NewChatActivity.instance.addChatMessage(tipMessage);
                                    }
                                }
                            } else {
                                // Any other status of 300 or more.
                                if (is_resend == 0) {
                                    chatMessageDao.updateState(msgID, 44);
                                } else {
                                    chatMessageDao.updateState(msgID, 4);
                                }
                                state = 3;
                            }
                        } else {
                            // Status below 300 that is none of 100, 200, 202 or 408.
                            if (is_resend == 0) {
                                chatMessageDao.updateState(msgID, 44);
                            } else {
                                chatMessageDao.updateState(msgID, 4);
                            }
                            state = 3;
                        }
                        // The recent-conversation row gets the state chosen above only when the
                        // sent message still exists in the chat table.
                        ChatMessage cm = chatMessageDao == null ? null : chatMessageDao.findMessage(msgID);
                        if (cm != null) {// 同步最近消息的状态
                            recentMessageDao.updateState(msgID, state);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存消息记录
     */
    private boolean saveChatMessage(ChatMessage chatMessage) {

        // Stores an incoming message and returns whether showNotification may alert. The alert is
        // suppressed when the sender's chat is open in ChatActivity (types 0 and 7 also get state
        // 6) or in NewChatActivity (types 0, 11, 7, 9 and 5 get state 5). The state is set before
        // insertMessage, so it is what gets stored.
        final int commType = chatMessage.getCommType();

        boolean showAlert = true;

        if (ChatActivity.getInstance() != null
                && ChatActivity.getInstance().friendId != null
                && ChatActivity.getInstance().friendId.equals(chatMessage
                .getFromUserid())) {
            if (commType == 0 || commType == 7) {
                chatMessage.setState(6);
            }
            showAlert = false;
        } else if (NewChatActivity.getInstance() != null
                && NewChatActivity.getInstance().chatUserId != null
                && NewChatActivity.getInstance().chatUserId.equals(chatMessage
                .getFromUserid())) {

            if (commType == 0 || commType == 11 ||commType == 7 || commType == 9 || commType == 5) {
                chatMessage.setState(5);
            }

            showAlert = false;
        }

        // While either chat screen exists, a screen that is off or IICallService.backgroundState 0
        // turns the alert back on, even for the open conversation.
        if (ChatActivity.getInstance() != null
                || NewChatActivity.getInstance() != null) {

            PowerManager pm = (PowerManager) ApplicationBase.instance
                    .getSystemService(Context.POWER_SERVICE);

            if (!pm.isScreenOn() || IICallService.backgroundState == 0) {
                showAlert = true;
            }
        }

        chatMessageDao.insertMessage(chatMessage);

        // Tip messages (commType 8) get no recent-conversation row, no count broadcast and no
        // status-bar update.
        if (chatMessage.getCommType() != 8) {
            RecentMessage recent = new RecentMessage();
            recent.setMsgID(chatMessage.getMsgID());
            recent.setMessage(chatMessage.getBody());
            recent.setUserid(chatMessage.getFromUserid());
            recent.setState(-1);
            recent.setShowName(chatMessage.getShowName());
            // A message in state 6, which above means shown in an open ChatActivity, gives the row
            // an unread count of 0; otherwise the count is recomputed for the sender from the chat
            // table.
            if (chatMessage.getState() != 6) {
                recent.setNewNum(chatMessageDao.countNewMessages(chatMessage
                        .getFromUserid()));
            } else {
                recent.setNewNum(0);
            }

            recent.setCreateTime(chatMessage.getCreateTime());
            recent.setCommType(chatMessage.getCommType());
            // Distance between the message's coordinates and the device's, with getLocation()[0]
            // and [1] used as the latitude and longitude arguments.
            recent.setDistance(ChatMessageHelper.getDistance(chatMessage.getLat(),
                    chatMessage.getLon(), ApplicationBase.getLocation()[0], ApplicationBase.getLocation()[1]));
            recentMessageDao.save(recent);
        }

        ChatMessage tipMessage = null;
        // A non-blank tip content adds a second, local message: a clone with a fresh id, commType
        // 8, state 6 and the tip as its body. It is stored in the chat table only.
        if (!ConstellationUtils.isBlank(chatMessage.getTipContent())) {
            tipMessage = (ChatMessage) chatMessage.clone();
            tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
            tipMessage.setCommType(8);
            tipMessage.setState(6);
            tipMessage.setAck(0);
            tipMessage.setBody(tipMessage.getTipContent());
            //保存到本地数据库
            chatMessageDao.insertMessage(tipMessage);
        }
        if (listeners != null && listeners.size() > 0) {
            if (chatMessage != null) {
                int len = listeners.size();
                // Listeners are called from the last to the first; each gets the message and then
                // its tip. Because iteration uses indexes, a listener that removes itself during
                // the callback does not make the loop skip earlier entries.
                for (int index = len - 1; index >= 0; index--) {
                    MessageListener meh = listeners.get(index);
                    meh.onChatMessage(chatMessage);
                    if (tipMessage != null)
                        meh.onChatMessage(tipMessage);
                }
            }
        }
        if (chatMessage.getCommType() != 8) {
            Intent countIntent = new Intent(
                    "com.evnelix.msg.refresh.chatmessage.count");
            ApplicationBase.instance.sendBroadcast(countIntent);
            if (NewChatActivity.instance != null)
                NewChatActivity.instance.initStatusBarTint();
        }
        // This flag is only the on-screen part of the decision; showNotification still applies the
        // user's settings, the throttle and the offline check.
        return showAlert;
    }

    /**
     * 使用Notify Manager显示提示信息
     */
    private void showNotification(ChatMessage chatMessage, boolean showAlert) {

        // Alerts only when showAlert is true, message notifications are on and do-not-disturb does
        // not apply. Every other case, a null message included, reaches cancelNotification at the
        // end, which also clears the counters. The return statements below skip that cancel.
        if (chatMessage != null) {

            boolean notDisturb = false;// 是否需要免打扰

            // With do-not-disturb on, m_not_disturb_all 1 silences everyone, and 0 silences
            // everyone except senders whose follow state is 1 or 2. Any other value of the first
            // flag leaves alerts allowed.
            if (userSet.Not_Disturb_Start_Boolean == 1) {
                if (userSet.m_not_disturb_all == 1) {
                    notDisturb = true;
                } else if (userSet.m_not_disturb_all == 0) {
                    int rl = FriendDao.getInstance(ApplicationBase.userInfo.getUserid()).getFollowState(chatMessage.getFromUserid());
                    if (rl == 1 || rl == 2) {
                        notDisturb = false;
                    } else {
                        notDisturb = true;
                    }
                }
            }

            // Tip messages always count as do-not-disturb, so storing one cancels the shared
            // notification.
            if (chatMessage.getCommType() == 8) {
                notDisturb = true;
            }

            if (showAlert && userSet.m_receive_message == 1 && !notDisturb) {
                boolean isSound = false;

                String fromUserid = chatMessage.getFromUserid();
                LinkedList<RecentMessage> recentMessages = new LinkedList<>();
                // Reads the sender's recent-conversation rows, newest first by _id and only those
                // with flag 0, joined with their stored profile; only the first row is used, as
                // rm, for its avatar.
                Cursor cursor = recentMessageDao.rawQuery("SELECT a.*,b.username, b.nickname, b.avatar from tab_recent_message a left join tab_user_detial b on a.userid=b.userid  where a.flag=0 and a.userid=? order by a._id desc",
                        new String[]{fromUserid});
                while (cursor.moveToNext()) {
                    String userid = cursor.getString(cursor.getColumnIndex("userid"));
                    String showName = cursor.getString(cursor.getColumnIndex("showName"));
                    String msgID = cursor.getString(cursor.getColumnIndex("msgID"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    int newNum = cursor.getInt(cursor.getColumnIndex("newNum"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    int commType = cursor.getInt(cursor.getColumnIndex("commType"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                    int rowFlag = cursor.getInt(cursor.getColumnIndex("flag"));
                    String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    RecentMessage recent = new RecentMessage(msgID, message, userid,
                            showName, newNum, createTime, commType, distance, state);
                    recent.setState(state);
                    if (!ConstellationUtils.isBlank(username) || !ConstellationUtils.isBlank(nickname)) {
                        UserInfo info = new UserInfo();
                        info.setUserid(userid);
                        info.setUsername(username);
                        info.setAvatar(avatar);
                        info.setNickname(nickname);
                        recent.setUserInfo(info);
                    }
                    recent.setFlag(rowFlag);
                    recentMessages.add(recent);
                }
                RecentMessage rm = null;
                if (recentMessages.size() > 0) {
                    rm = recentMessages.get(0);
                }

                // Adds one to the sender's pending count and sums every sender's count. For {A:2,
                // B:1} messageNum is 3.
                Map<String, Integer> messageCounts = new MessageCounter().incrementMessageCount(chatMessage.getFromUserid());
                int messageNum = MessageCounter.sumMessageCounts(messageCounts);

                //未免打扰,且不是通知消息
                Intent clickToIntent;

                // With one sender pending, a tap opens that chat: ChatActivity for ids in
                // UserConstants.secretaryID, NewChatActivity for anyone else. With several
                // senders, for example {A:2, B:1}, it opens MainTabActivity with newMessage set.
                if (messageCounts.size() == 1) {
                    if (UserConstants.secretaryID.contains(chatMessage.getFromUserid())) {
                        clickToIntent = new Intent(ApplicationBase.instance, ChatActivity.class);
                        clickToIntent.putExtra("userid", chatMessage.getFromUserid());
                        clickToIntent.putExtra("distance", chatMessage.getDistance());
                        clickToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    } else {
                        clickToIntent = new Intent(ApplicationBase.instance, NewChatActivity.class);
                        clickToIntent.putExtra("userid", chatMessage.getFromUserid());
                        clickToIntent.putExtra("distance", chatMessage.getDistance());
                        clickToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                } else {
                    clickToIntent = new Intent(ApplicationBase.instance, MainTabActivity.class);
                    clickToIntent.putExtra("newMessage", true);
                    clickToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                String title = "聊吧";

                String content = "";

                // Text types 0 and 7 show the body; from a secretary id the app name replaces the
                // sender and tag markup is removed. Other known types get a label; an unlisted
                // type leaves the content empty.
                if (chatMessage.getCommType() == 0 || chatMessage.getCommType() == 7) {
                    if (UserConstants.secretaryID.contains(chatMessage.getFromUserid())) {
                        content = ApplicationBase.getAppName() + "发来" + stripTagMarkup(chatMessage.getBody());
                    } else {
                        content = chatMessage.getShowName() + "发来" + chatMessage.getBody();
                    }

                } else if (chatMessage.getCommType() == 1) {
                    content = chatMessage.getShowName() + "发来一张[图片]";
                } else if (chatMessage.getCommType() == 14) {
                    content = chatMessage.getShowName() + "发来一个[小游戏]";
                } else if (chatMessage.getCommType() == 2) {
                    content = chatMessage.getShowName() + "发来一条[语音]";
                } else if (chatMessage.getCommType() == 10) {
                    content = chatMessage.getShowName() + "发来一条[小视频]";
                } else if (chatMessage.getCommType() == 9) {
                    content = chatMessage.getShowName() + "发来一张[私照]";
                } else if (chatMessage.getCommType() == 3) {
                    content = "[通话]";
                } else if (chatMessage.getCommType() == 5) {
                    content = chatMessage.getShowName() + "送来[鲜花]";
                } else if (chatMessage.getCommType() == 6) {
                    content = chatMessage.getShowName() + "发来一个[礼物]";
                }

                if (rm != null) {
                    title = "聊吧";
                }

                // isSound is set when the system-sound setting is 0; the sound is later played by
                // alertUser, not by the notification defaults. m_shake 1 gives vibrate defaults,
                // anything else gives 0. An active call forces vibrate whatever the settings.
                int notificationType = 0;
                if (userSet.m_receive_message == 1) {
                    if (userSet.m_system_sound == 0) {
                        isSound = true;
                    }
                    if (userSet.m_shake == 1) {
                        notificationType = Notification.DEFAULT_VIBRATE;
                    }
                }

                if (notificationType != notificationDefaults) {
                    notificationDefaults = notificationType;
                }
                if (Constants.m_pjSipHelper.isEngagedInCall()) {
                    notificationDefaults = Notification.DEFAULT_VIBRATE;
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so the
                // latest notification's target and extras replace those of the earlier one.
                PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationBase.instance, 0, clickToIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                final Notification.Builder mBuilder = NotificationHelper.buildNotification(title, content, pendingIntent);
                // With content shown (setting 1), the sender's avatar, when known, loads in the
                // background. Its callback builds and posts a second notification under the same
                // id with a rounded large icon, outside the throttle and offline checks below, and
                // may call alertUser again.
                if (userSet.m_receive_message_nomessage == 1) {
                    if (rm != null) {
                        if (rm.getUserInfo() != null) {
                            UserInfo userInfo = rm.getUserInfo();
                            if (!ConstellationUtils.isBlank(userInfo.getAvatar())) {
                                final boolean flag = isSound;
                                ImageLoader.getInstance().loadImage(userInfo.getAvatar(), imageOptions, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        if (bitmap != null && mBuilder != null) {
                                            mBuilder.setLargeIcon(BitmapHelper.roundBitmap(bitmap, (float) DisplayUtils.dpToPx(ApplicationBase.instance, 3.0F)));
                                            Notification notification = mBuilder.build();
                                            notification.defaults = notificationDefaults;
                                            mBuilder.setSmallIcon(R.drawable.ms_logo40);
                                            NotificationHelper.getNotificationManager(ApplicationBase.instance).notify(NOTIFY_ID, notification);

                                            if (flag && (IICallService.backgroundState == 0 || !IICallService.screenOn)) {
                                                alertUser();
                                            } else {
                                                notifyCount = 0;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                    }
                                });
                            }
                        }
                    }

                    mBuilder.setContentTitle(title);

                    mBuilder.setTicker(content);
                    mBuilder.setContentText(content);
                    mBuilder.setContentInfo("");
                } else if (userSet.m_receive_message_nomessage == 0) {
                    // 隐藏消息内容
                    title = "聊吧";
                    // With content hidden (setting 0), only a count shows: messageNum 3 gives
                    // "收到3条聊吧消息", with the app icon as the large icon.
                    mBuilder.setSmallIcon(R.drawable.ms_logo40, 10);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(ApplicationBase.instance.getResources(), R.drawable.obdario_icon));

                    content = "收到" + messageNum + "条聊吧消息";
                    mBuilder.setContentTitle(title);
                    mBuilder.setTicker(content);

                    mBuilder.setContentText(content);
                    mBuilder.setContentInfo("");
                }

                Notification notification = mBuilder.build();
                notification.defaults = notificationDefaults;

                // Throttle: the gap is cut to whole seconds, so a notification is dropped while it
                // is 3 or less. 3999 ms gives 3 and is dropped; 4000 ms gives 4 and goes on. A
                // dropped one leaves lastNotifyTime and the counters as they are.
                if (lastNotifyTime != 0L) {
                    long now = System.currentTimeMillis();
                    long interval = (now - lastNotifyTime) / 1000L;
                    if (interval <= 3L) {
                        return;
                    }
                }

                // Offline messages are never posted, and they do not move the throttle time
                // either.
                if (chatMessage.isOffline()) {
                    return;
                }

                lastNotifyTime = System.currentTimeMillis();

                // Posts when the sender is a secretary id, some message is pending or
                // backgroundState is 0.
                if (UserConstants.secretaryID.contains(chatMessage.getFromUserid()) || messageNum > 0 || IICallService.backgroundState == 0) {

                    NotificationHelper.getNotificationManager(ApplicationBase.instance).notify(NOTIFY_ID, notification);

                    // The alert sound plays only with isSound set and either backgroundState 0 or
                    // the screen off; any other posted notification resets notifyCount, which
                    // restarts alertUser's eight-alert limit.
                    if (isSound && (IICallService.backgroundState == 0 || !IICallService.screenOn)) {
                        alertUser();
                    } else {
                        notifyCount = 0;
                    }
                }

                return;
            }
        }
        cancelNotification();
    }


    /**
     * 把所有<tag></tag>标记替换为其中的内容
     */
    private static String stripTagMarkup(String content) {
        // Replaces every <tag ...>text</tag> with its inner text and drops the attributes: "hi
        // <tag id=1>Bob</tag>!" becomes "hi Bob!". The lazy groups match each tag pair separately.
        // All matches are collected before replacing, so the pattern runs on the unchanged text,
        // and replace swaps every occurrence of an identical tag.
        List<String> s1 = new ArrayList<>();
        List<String> s2 = new ArrayList<>();
        Pattern p1 = Pattern.compile("<tag(.*?)>(.*?)</tag>");

        Matcher m1 = p1.matcher(content);
        while (m1.find()) {
            s1.add(m1.group(0));
            s2.add(m1.group(2));
        }
        for (int k = 0; k < s1.size(); k++) {
            content = content.replace(s1.get(k), s2.get(k));
        }

        return content;
    }

    /**
     * Plays alert sound 50 after stopping any current sound, holds the wake lock and counts the
     * alert. The check allows counts 0 through 7, so the eighth alert takes notifyCount to 8 and
     * later calls do nothing until it is set back to 0.
     */
    public static void alertUser() {
        if (notifyCount <= 7) {
            SoundManager.getInstance().stopSound();
            SoundManager.getInstance().playSound(50);
            WakeLockManager.getInstance().acquire();
            notifyCount++;
        }
    }

    /**
     * 加价提示：{content: 提示语, prompt_time: 秒数, data: [{index, price}, ...]} 存入 ApplicationBase.appInfo，
     * 有可选价格时返回 true
     */
    private static boolean parseRaisePrice(JSONObject jsonObj) throws JSONException {
        // The shared ApplicationBase.appInfo list is cleared first, so a payload without prices
        // still leaves only its prompt there. A missing "content" becomes an empty prompt. Items
        // are added in array order; an item without index or price throws before markFinished, and
        // the exception reaches handleBroadcast's catch.
        RaisePriceList raisePrices = ApplicationBase.appInfo;
        raisePrices.clear();
        raisePrices.setPrompt(jsonObj.optString("content"));
        if (jsonObj.has("prompt_time")) {
            raisePrices.setPromptTime(jsonObj.getString("prompt_time"));
        }
        JSONArray prices = jsonObj.optJSONArray("data");
        if (prices == null || prices.length() == 0) {
            return false;
        }
        for (int i = 0; i < prices.length(); i++) {
            JSONObject item = prices.getJSONObject(i);
            raisePrices.addRaisePrice(item.getString("index"), item.getString("price"));
        }
        raisePrices.markFinished();
        return true;
    }

    /**
     * Implemented by screens that show chat. onChatMessage gets each message saveChatMessage
     * stores, and then its tip when there is one; onMessageRead gets the id from each ReadMsg.
     * Calls from saveChatMessage run from the last listener to the first.
     */
    public interface MessageListener {
        void onChatMessage(ChatMessage message);

        void onMessageRead(String msgID);
    }

}
