package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the servers of the home, profile, ranking and chat-matching screens (an AppService
 * area): the calls of another user's profile that no other area serves (gifts received, blog
 * summary, praise of a voice signature) and chat matching (chat/*.php: a boy's request, a girl
 * taking orders, the match pushed to both through the SIP engine stand-in). State is in memory,
 * stored by earlier requests or a test's seeding; replies are in the fields the app's parsers read.
 */
public class HomeService implements AppService.Area {

    /** who praised each user's voice signature */
    static final Map<String, Set<String>> praisers = new HashMap<String, Set<String>>();
    /** open chat requests by the requester (start_chat): {topic_id, topic_name, chat_type} */
    static final Map<String, JSONObject> chatRequests = new LinkedHashMap<String, JSONObject>();
    /** who takes orders (start_orders): {topics: ids (none = every topic), orders_type 0 voice, 1 video, 2 both} */
    static final Map<String, JSONObject> takingOrders = new LinkedHashMap<String, JSONObject>();
    /** "taker:requester" of each order offered (chat_success sent) or passed over (next_orders, next_chat) */
    static final Set<String> offered = new LinkedHashSet<String>();
    /** the request each requester was last matched on (for next_chat) */
    static final Map<String, JSONObject> matched = new HashMap<String, JSONObject>();
    /** every push sent: {to, message} */
    static final List<JSONObject> pushes = new ArrayList<JSONObject>();

    public static void reset() {
        synchronized (AppService.class) {
            praisers.clear();
            chatRequests.clear();
            takingOrders.clear();
            offered.clear();
            matched.clear();
            pushes.clear();
        }
    }

    /** The user asks for a chat partner from another device (what start_chat.php stores); returns its errno. */
    public static int requestChat(String userid, String topicId, String topicName, String chatType) {
        synchronized (AppService.class) {
            try {
                return startChat(AppService.users.get(userid), topicId, topicName, chatType).getInt("errno");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user starts taking orders from another device (what start_orders.php stores); returns its errno. */
    public static int takeOrders(String userid, String topicList, String ordersType) {
        synchronized (AppService.class) {
            try {
                return startOrders(AppService.users.get(userid), topicList, ordersType).getInt("errno");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user takes an order from another device (what rob_orders.php does); returns its errno. */
    public static int robOrder(String userid, String requester) {
        synchronized (AppService.class) {
            try {
                return rob(AppService.users.get(userid), requester).getInt("errno");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The pushes (cmd ...) sent to the user so far, oldest first. */
    public static List<JSONObject> pushesTo(String userid) {
        synchronized (AppService.class) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject push : pushes) {
                if (push.optString("to").equals(userid)) {
                    list.add(push.optJSONObject("message"));
                }
            }
            return list;
        }
    }

    /** A gift the user sent another (what gift/gift_send stores): it counts in the love ranking. */
    public static void giftSent(String from, String to, String giftid, int num, int coins) {
        synchronized (AppService.class) {
            try {
                CommonService.giftsSent.add(new JSONObject().put("from", from).put("to", to).put("giftid", giftid)
                        .put("num", num).put("coins", coins).put("time", System.currentTimeMillis() / 1000));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // another area's call that needs no session (message/geturl.php): none of these is one
            return null;
        }
        String myId = me.getString("userid");
        String userid = AppService.isBlank(p.get("userid")) ? myId : p.get("userid");
        if (call.equals("chat/start_chat.php")) {
            return startChat(me, p.get("topic_id"), p.get("topic_name"), p.get("chat_type"));
        } else if (call.equals("chat/quit_chat.php")) {
            chatRequests.remove(myId);
            return AppService.ok("已退出");
        } else if (call.equals("chat/start_orders.php")) {
            return startOrders(me, p.get("topic_list"), p.get("orders_type"));
        } else if (call.equals("chat/stop_orders.php")) {
            takingOrders.remove(myId);
            return AppService.ok("已停止接单");
        } else if (call.equals("chat/rob_orders.php")) {
            return rob(me, p.get("f_userid"));
        } else if (call.equals("chat/next_orders.php")) {
            offered.add(myId + ":" + p.get("f_userid"));
            return AppService.ok("");
        } else if (call.equals("chat/next_chat.php")) {
            // the requester passes over the partner who took his order: it goes to the others again
            JSONObject request = matched.get(myId);
            if (request == null) {
                return AppService.error(1, "没有可以继续的聊天");
            }
            offered.add(p.get("q_userid") + ":" + myId);
            chatRequests.put(myId, request);
            for (String taker : new ArrayList<String>(takingOrders.keySet())) {
                offer(myId, request, taker);
            }
            return AppService.ok("");
        } else if (call.equals("gift/my_gift")) {
            return receivedGifts(userid, p);
        } else if (call.equals("blogvideo/blog_general.php")) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject blog : AppService.blogs) {
                if (blog.getString("userid").equals(userid)) {
                    found.add(0, blog);
                }
            }
            JSONArray data = new JSONArray();
            int offset = Math.max(AppService.number(p.get("offset")), 0);
            int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                JSONObject blog = found.get(i);
                String picture = AppService.isBlank(blog.optString("picture")) ? blog.optString("video_photo") : blog.optString("picture");
                data.put(new JSONObject().put("id", blog.getString("id")).put("picture", picture)
                        .put("status", blog.optString("status")).put("is_pay", blog.optString("is_pay")));
            }
            return AppService.ok("").put("count", String.valueOf(found.size())).put("data", data);
        } else if (call.equals("friend/praisesoundsign.php")) {
            JSONObject user = AppService.users.get(userid);
            if (user == null || AppService.isBlank(user.optString("signsound"))) {
                return AppService.error(1, "对方还没有语音签名");
            }
            Set<String> set = praisers.get(userid);
            if (set == null) {
                set = new LinkedHashSet<String>();
                praisers.put(userid, set);
            }
            if (!set.add(myId)) {
                return AppService.error(2, "已经赞过了");
            }
            user.put("soundsignpraise", String.valueOf(set.size()));
            return AppService.ok("点赞成功");
        }
        return null;
    }

    /**
     * A chat request: the topic's price (abc.php topic: coin, or video_coin for a video chat; none
     * for a topic it doesn't list) must be in the requester's coins (else 104); the request then
     * goes as chat_success to each user taking orders of that topic and chat type.
     */
    private static JSONObject startChat(JSONObject me, String topicId, String topicName, String chatType) throws Exception {
        String topic = AppService.isBlank(topicId) ? "0" : topicId;
        boolean video = "1".equals(chatType);
        JSONObject config = topic(topic);
        int price = config == null ? 0 : AppService.number(config.optString(video ? "video_coin" : "coin"));
        if (CommonService.balance(me) < price) {
            return AppService.error(104, "金币不足，充值后才能求聊");
        }
        JSONObject request = new JSONObject().put("topic_id", topic)
                .put("topic_name", AppService.isBlank(topicName) ? (config == null ? "随便聊聊" : config.optString("topic_name")) : topicName)
                .put("chat_type", video ? "1" : "0")
                .put("price", config == null ? "0" : config.optString(video ? "v_earnings" : "earnings", "0"));
        String myId = me.getString("userid");
        chatRequests.put(myId, request);
        for (String taker : new ArrayList<String>(takingOrders.keySet())) {
            offer(myId, request, taker);
        }
        return AppService.ok("").put("goldcoin", String.valueOf(CommonService.balance(me)));
    }

    /** A verified user (avatar_verify 1, else 104) takes orders of the topics and type; the open requests that fit go to her. */
    private static JSONObject startOrders(JSONObject me, String topicList, String ordersType) throws Exception {
        if (!"1".equals(me.optString("avatar_verify"))) {
            return AppService.error(104, "通过真人认证后才能接单");
        }
        String myId = me.getString("userid");
        takingOrders.put(myId, new JSONObject().put("topics", new JSONArray(topicList == null ? "[]" : topicList))
                .put("orders_type", ordersType == null ? "2" : ordersType));
        for (Map.Entry<String, JSONObject> request : new ArrayList<Map.Entry<String, JSONObject>>(chatRequests.entrySet())) {
            offer(request.getKey(), request.getValue(), myId);
        }
        return AppService.ok("开始接单");
    }

    /** Sends the request to the taker as chat_success, once, when the taker takes its topic and chat type. */
    private static void offer(String requester, JSONObject request, String taker) throws Exception {
        JSONObject orders = takingOrders.get(taker);
        String type = orders.optString("orders_type");
        JSONArray topics = orders.getJSONArray("topics");
        boolean topicTaken = topics.length() == 0 || request.getString("topic_id").equals("0");
        for (int i = 0; i < topics.length(); i++) {
            topicTaken |= topics.getString(i).equals(request.getString("topic_id"));
        }
        if (taker.equals(requester) || !topicTaken || !(type.equals("2") || type.equals(request.getString("chat_type")))
                || !offered.add(taker + ":" + requester)) {
            return;
        }
        JSONObject user = AppService.users.get(requester);
        // the order screen shows these as they come: sex as a word, the taker's earnings as a text beside its title
        push(taker, "chat_success", new JSONObject().put("userid", requester).put("sex", sex(user))
                .put("price_t", "收益：").put("price", request.getString("price") + "积分/分钟").put("nickname", user.optString("nickname"))
                .put("avatar", user.optString("avatar")).put("age", AppService.age(user.optString("birthday")))
                .put("topic_name_t", "话题：").put("topic_name", request.getString("topic_name")).put("topic_id", request.getString("topic_id"))
                .put("video", request.getString("chat_type")));
    }

    /** A user's sex as the matching screens show it. */
    private static String sex(JSONObject user) {
        return "1".equals(user.optString("gender")) ? "男" : "女";
    }

    /** The first taker of an open request gets it: rob_success goes to the requester, chat_fail to the others it was offered. */
    private static JSONObject rob(JSONObject me, String requester) throws Exception {
        String myId = me.getString("userid");
        JSONObject request = requester == null ? null : chatRequests.get(requester);
        if (request == null || !offered.contains(myId + ":" + requester)) {
            return AppService.error(1, "手慢了，订单已被抢走");
        }
        chatRequests.remove(requester);
        matched.put(requester, request);
        push(requester, "rob_success", new JSONObject().put("userid", myId).put("sex", sex(me))
                .put("nickname", me.optString("nickname")).put("avatar", me.optString("avatar"))
                .put("age", AppService.age(me.optString("birthday"))).put("signtext", me.optString("signtext"))
                .put("star_level", me.optString("star_level", "0")).put("video", request.getString("chat_type")));
        for (String pair : offered) {
            String taker = pair.substring(0, pair.indexOf(':'));
            if (pair.endsWith(":" + requester) && !taker.equals(myId) && takingOrders.containsKey(taker)) {
                JSONObject fail = new JSONObject().put("cmd", "chat_fail")
                        .put("topic_id", request.getString("topic_id")).put("userid", requester);
                send(taker, fail);
            }
        }
        return AppService.ok("抢单成功");
    }

    private static JSONObject topic(String id) throws Exception {
        Object topics = AppService.config("topic");
        JSONArray list = topics instanceof JSONArray ? (JSONArray) topics : new JSONArray(topics == null ? "[]" : topics.toString());
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("topic_id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void push(String to, String cmd, JSONObject data) throws Exception {
        send(to, new JSONObject().put("cmd", cmd).put("data", data));
    }

    /** A server push as the SIP server sends it (CallService.push); every push is kept in pushes. */
    private static void send(String to, JSONObject message) throws Exception {
        pushes.add(new JSONObject().put("to", to).put("message", message));
        CallService.push(to, message);
    }

    /** The gifts others sent the user (CommonService.giftsSent), one row a gift with the number received. */
    private static JSONObject receivedGifts(String userid, Map<String, String> p) throws Exception {
        Map<String, Integer> nums = new LinkedHashMap<String, Integer>();
        for (JSONObject sent : CommonService.giftsSent) {
            if (sent.getString("to").equals(userid)) {
                String id = sent.getString("giftid");
                nums.put(id, (nums.containsKey(id) ? nums.get(id) : 0) + AppService.number(sent.optString("num")));
            }
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject gift : CommonService.gifts) {
            if (nums.containsKey(gift.getString("id"))) {
                rows.add(new JSONObject(gift.toString()).put("num", String.valueOf(nums.get(gift.getString("id")))));
            }
        }
        JSONArray data = new JSONArray();
        int offset = Math.max(AppService.number(p.get("offset")), 0);
        int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            data.put(rows.get(i));
        }
        return AppService.ok("").put("count", rows.size()).put("data", data);
    }
}
