package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's wallet, payment, VIP, task and settings calls (setting.*, payment.*,
 * member.*, the register gift of user.*): the wallet menu, the coin and VIP products an operator
 * seeds, payment orders (stored unpaid; only setPaid, the payment provider's notice that a test
 * gives, makes one paid, and then the coins join the balance or the VIP level is set), the VIP
 * privilege switches (kept in the user's message settings, as setconfig.php stores them), tasks
 * and their rewards, the register gift (once per user), feedback, the upgrade check and the call
 * price tiers (a chosen price is kept in the user's record under getinfo's goldcoin/videocoin).
 */
public class WalletService implements AppService.Area {

    private static final List<JSONObject> menus = new ArrayList<JSONObject>();
    private static final List<JSONObject> products = new ArrayList<JSONObject>();
    private static final List<JSONObject> vipPages = new ArrayList<JSONObject>();
    private static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private static final List<JSONObject> vipSwitches = new ArrayList<JSONObject>();
    private static final List<JSONObject> tasks = new ArrayList<JSONObject>();
    /** tids each user has done, and those whose reward each user has claimed */
    private static final Map<String, Set<String>> done = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> claimed = new HashMap<String, Set<String>>();
    private static final List<JSONObject> registerGifts = new ArrayList<JSONObject>();
    private static final List<String> registerGiftTexts = new ArrayList<String>();
    private static final Set<String> registerGiftTaken = new LinkedHashSet<String>();
    static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    /** call price tiers by type ("1" audio, "2" video) */
    private static final Map<String, List<JSONObject>> tiers = new HashMap<String, List<JSONObject>>();
    private static int nextId = 1;

    static {
        reset();
    }

    // ---- seeding (what an operator or a user's earlier actions stored)

    /** A row of the wallet menu (url: liaoba://..., webview://http://...). */
    public static synchronized JSONObject addMenu(String name, String url) throws Exception {
        JSONObject menu = new JSONObject().put("id", String.valueOf(nextId++)).put("name", name)
                .put("img", "").put("url", url).put("reddot", "0");
        menus.add(menu);
        return menu;
    }

    /** A coin product: paying for it adds coins to the balance. */
    public static synchronized JSONObject addProduct(String title, String priceText, int coins, String payModes) throws Exception {
        JSONObject product = new JSONObject().put("id", String.valueOf(nextId++)).put("title", title)
                .put("price_text", priceText).put("pay_modes", payModes).put("subtitle", "").put("decription", "")
                .put("icon", "").put("goldcoin", coins);
        products.add(product);
        return product;
    }

    /** A VIP product on the VIP page's tab title: paying for it makes the user VIP of level for days. */
    public static synchronized JSONObject addVipProduct(String title, String name, String priceText, String level, int days) throws Exception {
        JSONObject page = null;
        for (JSONObject item : vipPages) {
            if (item.getString("title").equals(title)) {
                page = item;
            }
        }
        if (page == null) {
            page = new JSONObject().put("title", title).put("info", new JSONArray()).put("rights", new JSONArray());
            vipPages.add(page);
        }
        JSONObject info = new JSONObject().put("name", name).put("price_text", priceText)
                .put("product_id", String.valueOf(nextId++)).put("pay_modes", "alipay,wxpay,unionpay")
                .put("level", level).put("icon", "").put("description", days + "天").put("days", days);
        page.getJSONArray("info").put(info);
        return info;
    }

    /** A privilege switch of the VIP settings; vipOnly: only a VIP may change it. */
    public static synchronized void addVipSwitch(String title, String description, String field, boolean vipOnly) throws Exception {
        vipSwitches.add(new JSONObject().put("title", title).put("description", description).put("field", field)
                .put("vip_only", vipOnly));
    }

    /** A task of kind "daily" or "newbie" whose reward is goldcoin coins. */
    public static synchronized JSONObject addTask(String kind, String name, int goldcoin, String goTo) throws Exception {
        JSONObject task = new JSONObject().put("tid", String.valueOf(nextId++)).put("name", name)
                .put("goldcoin", String.valueOf(goldcoin)).put("go_to", goTo).put("kind", kind);
        tasks.add(task);
        return task;
    }

    /** The user has done the task: its reward may be claimed. */
    public static synchronized void taskDone(String userid, String tid) {
        of(done, userid).add(tid);
    }

    /** The register gift: the texts shown before claiming, then after, and the gifts {name, url}. */
    public static synchronized void setRegisterGift(List<String> before, String later, JSONObject... gifts) {
        registerGiftTexts.clear();
        registerGiftTexts.addAll(before);
        registerGiftTexts.add(later);
        registerGifts.clear();
        for (JSONObject gift : gifts) {
            registerGifts.add(gift);
        }
    }

    /** A call price tier of type "1" (audio) or "2" (video), price coins a minute. */
    public static synchronized JSONObject addPriceTier(String type, int price, String desc) throws Exception {
        JSONObject tier = new JSONObject().put("cid", String.valueOf(nextId++)).put("name", price + "金币/分钟")
                .put("desc", desc).put("extdesc", "").put("price", String.valueOf(price));
        List<JSONObject> list = tiers.get(type);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            tiers.put(type, list);
        }
        list.add(tier);
        return tier;
    }

    // ---- what the app stored; the payment provider's notice

    /** The orders the app committed, oldest first ({orderid, userid, productid, paymode, paid}). */
    public static synchronized List<JSONObject> orders() {
        return new ArrayList<JSONObject>(orders.values());
    }

    public static synchronized List<JSONObject> feedbacks() {
        return new ArrayList<JSONObject>(feedbacks);
    }

    /** The payment provider tells the server the order is paid (a test's own call): coins or VIP follow. */
    public static synchronized void setPaid(String orderid) throws Exception {
        JSONObject order = orders.get(orderid);
        if (order == null || order.getBoolean("paid")) {
            return;
        }
        order.put("paid", true);
        JSONObject product = product(order.getString("productid"));
        JSONObject user = AppService.users.get(order.getString("userid"));
        if (product.has("goldcoin")) {
            CommonService.credit(user.getString("userid"), product.getInt("goldcoin"));
        } else {
            user.put("vip_level", product.getString("level")).put("vip_expired",
                    new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(
                            System.currentTimeMillis() + product.getInt("days") * 86400000L)));
        }
    }

    public static synchronized void reset() {
        menus.clear();
        products.clear();
        vipPages.clear();
        orders.clear();
        vipSwitches.clear();
        try {
            // the operator's privilege switches: on the server from its start, as get_vipset_list.php always lists some
            addVipSwitch("隐身访问", "访问别人时不留下足迹", "invisible_visit", true);
            addVipSwitch("消息提醒", "收到消息时提醒", "msg_notify", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tasks.clear();
        done.clear();
        claimed.clear();
        registerGifts.clear();
        registerGiftTexts.clear();
        registerGiftTaken.clear();
        feedbacks.clear();
        tiers.clear();
    }

    // ---- the calls

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // another area's call that needs no session: none of these is one
            return null;
        }
        String myId = me.getString("userid");
        if (call.equals("setting/mypurse_menu.php")) {
            return AppService.ok("").put("data", list(menus));
        } else if (call.equals("payment/product_list.php")) {
            return AppService.ok("").put("data", list(products));
        } else if (call.equals("payment/order_commit.php")) {
            return commitOrder(p, myId);
        } else if (call.equals("setting/vipnew_info.php")) {
            JSONArray data = new JSONArray();
            for (JSONObject page : vipPages) {
                data.put(new JSONObject(page.toString()));
            }
            return AppService.ok("").put("vip", new JSONObject().put("level", me.optString("vip_level", "0"))
                    .put("expired", me.optString("vip_expired"))).put("data", data);
        } else if (call.equals("setting/get_vipset_list.php")) {
            boolean vip = !"0".equals(me.optString("vip_level", "0"));
            JSONObject settings = AppService.settingsOf(myId);
            JSONArray data = new JSONArray();
            for (JSONObject item : vipSwitches) {
                data.put(new JSONObject().put("title", item.getString("title")).put("description", item.getString("description"))
                        .put("field", item.getString("field")).put("switch", settings.optString(item.getString("field"), "0"))
                        .put("is_vip", vip || !item.getBoolean("vip_only") ? "1" : "0"));
            }
            return AppService.ok("").put("data", data);
        } else if (call.equals("member/task")) {
            JSONObject data = new JSONObject();
            for (String kind : (p.get("type") == null ? "" : p.get("type")).split(",")) {
                JSONArray list = new JSONArray();
                for (JSONObject task : tasks) {
                    if (task.getString("kind").equals(kind)) {
                        String tid = task.getString("tid");
                        list.put(new JSONObject(task.toString()).put("status",
                                of(claimed, myId).contains(tid) ? "3" : of(done, myId).contains(tid) ? "1" : "2"));
                    }
                }
                data.put(kind, list);
            }
            return AppService.ok("").put("data", data);
        } else if (call.equals("member/getreward")) {
            JSONObject task = null;
            for (JSONObject item : tasks) {
                if (item.getString("tid").equals(p.get("taskid"))) {
                    task = item;
                }
            }
            if (task == null || !of(done, myId).contains(task.getString("tid"))) {
                return AppService.error(1, "任务未完成");
            }
            if (!of(claimed, myId).add(task.getString("tid"))) {
                return AppService.error(2, "奖励已领取");
            }
            CommonService.credit(myId, task.getInt("goldcoin"));
            return AppService.ok("领取成功");
        } else if (call.equals("user/get_register_gift_list.php")) {
            if (registerGiftTaken.contains(myId) || registerGifts.isEmpty()) {
                return AppService.error(1, "没有可领取的礼物");
            }
            JSONArray before = new JSONArray();
            for (int i = 0; i < registerGiftTexts.size() - 1; i++) {
                before.put(registerGiftTexts.get(i));
            }
            return AppService.ok("").put("data", new JSONObject().put("get_before", before)
                    .put("get_later", registerGiftTexts.get(registerGiftTexts.size() - 1)).put("gift", list(registerGifts)));
        } else if (call.equals("user/get_register_gift.php")) {
            if (registerGifts.isEmpty() || !registerGiftTaken.add(myId)) {
                return AppService.error(1, "礼物已领取");
            }
            return AppService.ok("领取成功");
        } else if (call.equals("setting/feedback.php")) {
            if (AppService.isBlank(p.get("content"))) {
                return AppService.error(1, "请输入反馈内容");
            }
            feedbacks.add(new JSONObject().put("userid", myId).put("content", p.get("content"))
                    .put("contact", p.get("contact") == null ? "" : p.get("contact")));
            return AppService.ok("感谢您的反馈");
        } else if (call.equals("setting/upgrade.php")) {
            JSONObject data = AppService.distributer(p.get("version")).optJSONObject("data");
            return AppService.ok("").put("data", data == null ? new JSONObject().put("upgrade", 0) : data);
        } else if (call.equals("setting/callcharge.php")) {
            String type = "2".equals(p.get("type")) ? "2" : "1";
            String price = me.optString(type.equals("1") ? "goldcoin" : "videocoin");
            JSONArray data = new JSONArray();
            for (JSONObject tier : of(type)) {
                data.put(new JSONObject(tier.toString()).put("selected", tier.getString("price").equals(price) ? "2" : "1"));
            }
            return AppService.ok("").put("data", data);
        } else if (call.equals("setting/setcallcharge.php")) {
            return setCallCharge(p, me);
        }
        return null;
    }

    private static JSONObject commitOrder(Map<String, String> p, String myId) throws Exception {
        JSONObject product = product(p.get("productid"));
        String paymode = p.get("paymode") == null ? "" : p.get("paymode");
        if (product == null) {
            return AppService.error(1, "商品不存在");
        }
        if (!("," + product.optString("pay_modes") + ",").contains("," + paymode + ",")) {
            return AppService.error(2, "不支持该支付方式");
        }
        String orderid = String.valueOf(System.currentTimeMillis()) + (nextId++);
        orders.put(orderid, new JSONObject().put("orderid", orderid).put("userid", myId)
                .put("productid", p.get("productid")).put("paymode", paymode).put("paid", false));
        String title = product.optString("title", product.optString("name"));
        String price = product.getString("price_text");
        JSONObject data = new JSONObject().put("paymode", paymode);
        if (paymode.equals("alipay")) {
            String info = "out_trade_no=\"" + orderid + "\"&subject=\"" + title + "\"&total_fee=\"" + price + "\"";
            // This is only the Base64 of the order fields, with no signature. Alipay's order
            // string carries a sign made with the merchant's key, so Alipay itself would refuse
            // this one.
            data.put("alipay_sign", Base64.getEncoder().encodeToString(info.getBytes("UTF-8")));
        } else if (paymode.equals("unionpay")) {
            // This is a Base64 of the order id. A real UnionPay tn is issued by UnionPay's server
            // for the order.
            data.put("unionpay_tn", Base64.getEncoder().encodeToString(orderid.getBytes("UTF-8")));
        } else {
            String nonce = Long.toHexString(AppService.random.nextLong());
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The sign is the hex of Java's String hashCode, and appid and partnerid are fixed.
            // WeChat Pay signs these fields with MD5 or HMAC-SHA256 and the merchant key, and it
            // issues the appid and partnerid.
            data.put("wxpay_args", new JSONObject().put("appid", "wxstandin").put("partnerid", "standin")
                    .put("prepayid", orderid).put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
                    .put("sign", Integer.toHexString((orderid + nonce + time).hashCode())));
        }
        return AppService.ok("").put("data", data);
    }

    private static JSONObject setCallCharge(Map<String, String> p, JSONObject me) throws Exception {
        String[][] kinds = {{"1", "voiceid", "goldcoin", "isvoice", "check_voice"}, {"2", "videoid", "videocoin", "isvideo", "check_video"}};
        for (String[] kind : kinds) {
            if (!AppService.isBlank(p.get(kind[1])) && tier(kind[0], p.get(kind[1])) == null) {
                return AppService.error(303, "该价格不可选");
            }
        }
        for (String[] kind : kinds) {
            if (!AppService.isBlank(p.get(kind[1]))) {
                me.put(kind[2], tier(kind[0], p.get(kind[1])).getString("price"));
            }
            me.put(kind[4], "1".equals(p.get(kind[3])) ? "1" : "0");
        }
        if (p.get("signtext") != null) {
            me.put("signtext", p.get("signtext"));
        }
        if (!AppService.isBlank(p.get("avatar"))) {
            me.put("avatar", p.get("avatar"));
        }
        return AppService.ok("设置成功");
    }

    // ---- helpers


    /** The coin products as a recharge answer lists them (its data: the pay screen's rows). */
    static synchronized JSONArray coinOffers() throws Exception {
        JSONArray offers = new JSONArray();
        for (JSONObject product : products) {
            offers.put(offer(product.getString("id"), product.getString("title"), product.optString("decription"), product.getString("price_text")));
        }
        return offers;
    }

    /** The pay modes of the coin products, each once (a recharge answer's pay_modes). */
    static synchronized String coinPayModes() {
        Set<String> modes = new LinkedHashSet<String>();
        for (JSONObject product : products) {
            modes.addAll(java.util.Arrays.asList(product.optString("pay_modes").split(",")));
        }
        modes.remove("");
        return String.join(",", modes);
    }

    /** An offer of a recharge answer (502, 619), in the fields the app's recharge list reads. */
    static JSONObject offer(String productId, String title, String description, String priceText) throws Exception {
        return new JSONObject().put("product_id", productId).put("title", title).put("description", description).put("price_text", priceText);
    }

    /** The coin product or VIP product of the id (null if none). */
    private static JSONObject product(String id) throws Exception {
        for (JSONObject product : products) {
            if (product.getString("id").equals(id)) {
                return product;
            }
        }
        for (JSONObject page : vipPages) {
            JSONArray info = page.getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                if (info.getJSONObject(i).getString("product_id").equals(id)) {
                    return info.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject tier(String type, String cid) throws Exception {
        for (JSONObject tier : of(type)) {
            if (tier.getString("cid").equals(cid)) {
                return tier;
            }
        }
        return null;
    }

    private static List<JSONObject> of(String type) {
        List<JSONObject> list = tiers.get(type);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    private static Set<String> of(Map<String, Set<String>> map, String userid) {
        Set<String> set = map.get(userid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(userid, set);
        }
        return set;
    }

    private static JSONArray list(List<JSONObject> items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(new JSONObject(item.toString()));
        }
        return array;
    }
}
