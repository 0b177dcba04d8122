package standin;

import com.sun.net.httpserver.HttpExchange;

import com.calmevik.dorrerel.sua.ShadowPjsua;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the calls of the app's voice and video calls (an AppService area): the rating after
 * a call (user/score.php), the video call's permission (im/video_plan_client_ten.php: the caller's
 * coin balance against the callee's price a minute, videocoin; 619 with recharge offers when
 * it is short) and the video call records (im/cdr_log_video.php, a connected call charged to the
 * caller), the SIP calls' billing each minute (no_money when the caller's coins run out), the operator's hints and bans,
 * and the notices it pushes through the phone's push service (pushNotice). State is in memory, stored by earlier requests; replies are in the fields the app's parsers read.
 */
public class CallService implements AppService.Area {

    /** ratings given after calls: {from, to, score, time} */
    static final List<JSONObject> scores = new ArrayList<JSONObject>();

    /** video call records as the app uploaded them, plus the coins charged */
    static final List<JSONObject> records = new ArrayList<JSONObject>();
    /** the longest call (seconds) the operator allows when the callee charges nothing */
    static final int FREE_CALL_SECONDS = 3600;

    public static List<JSONObject> records() {
        synchronized (AppService.class) {
            return new ArrayList<JSONObject>(records);
        }
    }

    /**
     * The server pushes a notice {userid (the sender, "" for the system), title, content} to the user through
     * the push service of the user's phone, picked by the token the app uploaded (user/ios_token.php), in the
     * broadcast that service delivers to the app.
     */
    public static void pushNotice(String userid, String from, String title, String content) throws Exception {
        String token;
        synchronized (AppService.class) {
            token = AppService.users.get(userid).optString("pushtoken");
        }
        String message = new JSONObject().put("userid", from).put("title", title).put("content", content).toString();
        android.content.Intent intent;
        if (token.startsWith("hw-")) {
            intent = new android.content.Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", message.getBytes("UTF-8"));
        } else if (token.startsWith("mz-")) {
            intent = new android.content.Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", message);
        } else if (token.startsWith("xm-")) {
            intent = new android.content.Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", message);
        } else {
            return;
        }
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
    }

    static {
        // the SIP server bills the calls it connects
        ShadowPjsua.billing = new ShadowPjsua.Billing() {
            @Override
            public void minute(String caller, String callee, boolean video) {
                try {
                    CallService.minute(caller, callee, video);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * A minute of a connected SIP call passed: the server takes the callee's price a minute (goldcoin for voice, videocoin
     * for video) from the caller, and when the balance can't pay the next minute it tells the caller (no_money), whose app
     * then ends the call.
     */
    static void minute(String caller, String callee, boolean video) throws Exception {
        int price;
        synchronized (AppService.class) {
            JSONObject to = AppService.users.get(callee);
            price = to == null ? 0 : AppService.number(to.optString(video ? "videocoin" : "goldcoin"));
        }
        if (price > 0) {
            CommonService.credit(caller, -price);
            int balance = CommonService.balance(AppService.users.get(caller));
            if (balance < price) {
                push(caller, new JSONObject().put("cmd", "no_money").put("content", "您的金币余额" + balance + "，不够继续通话，请充值"));
            }
        }
    }

    /** The system account the server's SIP MESSAGEs come from. */
    static final String SYSTEM = "10000";
    private static int nextPush = 1;

    /** Sends the user a server command as the SIP server does: a MESSAGE whose body is Base64 of {cmd, MsgID, ...}. */
    static void push(String userid, JSONObject command) throws Exception {
        command.put("MsgID", SYSTEM + "-" + userid + "-" + (nextPush++) + "-" + System.currentTimeMillis());
        ShadowPjsua.deliverMessage(SYSTEM, userid, Base64.getEncoder().encodeToString(command.toString().getBytes("UTF-8")), "");
    }

    /** An operator's hint to a user: a page (html_url) of the given height in a dialog, with a button when one is named. */
    public static void operatorHint(String userid, int high, String htmlUrl, String buttonName, String buttonUrl) throws Exception {
        JSONObject data = new JSONObject().put("high", String.valueOf(high)).put("html_url", htmlUrl);
        if (buttonName != null) {
            data.put("botton_name", buttonName).put("botton_url", buttonUrl);
        }
        push(userid, new JSONObject().put("cmd", "common_hint_msg").put("data", data));
    }

    /** An operator bans a user: the session ends (the app's next call gets 489) and a login gets 612 with the reason. */
    public static void ban(String userid, String reason) throws Exception {
        synchronized (AppService.class) {
            AppService.users.get(userid).put("banned", reason).put("token", "");
        }
    }

    /** How long (seconds) the caller's balance pays a video call to the callee at the callee's price a minute. */
    static int calltime(JSONObject caller, JSONObject callee) {
        int price = AppService.number(callee.optString("videocoin"));
        return price > 0 ? CommonService.balance(caller) / price * 60 : FREE_CALL_SECONDS;
    }

    /** A peer calls the user by video as the peer's app does: an iLive call carrying the caller's card and the plan's call time. */
    public static int peerVideoCall(String from, String to) throws Exception {
        JSONObject card;
        synchronized (AppService.class) {
            JSONObject caller = AppService.users.get(from);
            card = new JSONObject().put("calltimestamp", String.valueOf(System.currentTimeMillis() / 1000L))
                    .put("nickname", caller.optString("nickname")).put("avatar", caller.optString("avatar"))
                    .put("callType", "N").put("calltime", String.valueOf(calltime(caller, AppService.users.get(to))))
                    .put("callId", from + System.currentTimeMillis());
        }
        return com.tencent.callsdk.ILVCallManager.getInstance().incomingCall(from, 2, card.toString());
    }

    public static List<JSONObject> scores() {
        synchronized (AppService.class) {
            return new ArrayList<JSONObject>(scores);
        }
    }

    public static void reset() {
        synchronized (AppService.class) {
            scores.clear();
            records.clear();
        }
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // another area's call that needs no session: none of these is
            return null;
        }
        String myId = me.getString("userid");
        if (call.equals("user/score.php")) {
            int score = AppService.number(p.get("score"));
            if (AppService.users.get(p.get("to_userid")) == null || score < 1 || score > 5) {
                return AppService.error(1, "评价失败");
            }
            scores.add(new JSONObject().put("from", myId).put("to", p.get("to_userid")).put("score", score)
                    .put("time", System.currentTimeMillis() / 1000L));
            return AppService.ok("评价成功");
        } else if (call.equals("im/video_plan_client_ten.php")) {
            JSONObject callee = AppService.users.get(p.get("to"));
            if (callee == null || !myId.equals(p.get("from"))) {
                return AppService.error(404, "对方不在线");
            }
            int price = AppService.number(callee.optString("videocoin"));
            int balance = CommonService.balance(me);
            if (price > 0 && balance < price) {
                JSONArray offers = new JSONArray();
                for (int minutes : new int[] {10, 30, 60}) {
                    int coins = minutes * price - balance;
                    offers.put(WalletService.offer("coin" + coins, coins + "金币", "可视频通话" + minutes + "分钟", "￥" + (coins + 9) / 10));
                }
                return AppService.error(619, "金币不足").put("data", offers).put("pay_modes", "alipay,wxpay")
                        .put("titledesc", "视频通话" + price + "金币/分钟，您的金币余额" + balance + "，请充值")
                        .put("skipurl", "http://payment.chatapp.example/recharge.php")
                        .put("url", "http://help.app.example/help_pay.php");
            }
            return AppService.ok("").put("data", new JSONObject().put("calltime", String.valueOf(calltime(me, callee))));
        } else if (call.equals("im/cdr_log_video.php")) {
            JSONObject record = new JSONObject();
            for (Map.Entry<String, String> entry : p.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
            JSONObject callee = AppService.users.get(p.get("to"));
            int seconds = AppService.number(p.get("timeclose")) - AppService.number(p.get("timestart"));
            int coins = 0;
            for (JSONObject earlier : records) {
                // both ends upload the record of a call: it is charged once
                seconds = earlier.optString("messageid").equals(p.get("messageid")) ? 0 : seconds;
            }
            if ("200".equals(p.get("close_reason")) && callee != null && AppService.users.get(p.get("from")) != null && seconds > 0) {
                coins = (seconds + 59) / 60 * AppService.number(callee.optString("videocoin"));
                CommonService.credit(p.get("from"), -coins);
            }
            records.add(record.put("coins", coins));
            return AppService.ok("");
        }
        return null;
    }
}
