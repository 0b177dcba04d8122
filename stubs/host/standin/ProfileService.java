package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's servers on the 我的 tab's calls (an area of AppService, sharing its users,
 * follows and visitors, and CommonService's albums and gifts sent): the voice signature upload,
 * album upload, edit, delete and sort, real-person verification (anchor_info, avatar_verify,
 * apply_verify, get_verify_avatar), and the people lists: fans and greeting them, follows, visitors, chat partners,
 * guards (who sent whom gifts) and medals. State is in memory: what earlier requests or a test's seeding
 * stored; every reply is computed from it, in the fields the app's parsers read.
 */
public class ProfileService implements AppService.Area {

    /** greetings sent to fans: {from, to, text, time}, oldest first */
    static final List<JSONObject> greetings = new ArrayList<JSONObject>();
    /** the medal catalogue by id: {id, name, desc, charm, image, image_lighten} */
    static final Map<String, JSONObject> medals = new LinkedHashMap<String, JSONObject>();
    private static int nextPhoto = 1;

    // ---- seeding

    /** A medal of the catalogue; a user owns it when its id is in the user's medal_id array. */
    public static synchronized JSONObject addMedal(String name, String desc, String charm) {
        try {
            String id = String.valueOf(medals.size() + 1);
            JSONObject medal = new JSONObject().put("id", id).put("name", name).put("desc", desc).put("charm", charm)
                    .put("image", "http://img.chatapp.example/avatar/medal" + id + ".png")
                    .put("image_lighten", "http://img.chatapp.example/avatar/medal" + id + ".png");
            medals.put(id, medal);
            return medal;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visitor opened the user's profile (what getinfo.php records when one user views another). */
    public static void visit(String visitor, String userid) {
        synchronized (AppService.class) {
            List<String> list = AppService.visitors.get(userid);
            if (list == null) {
                list = new ArrayList<String>();
                AppService.visitors.put(userid, list);
            }
            list.add(visitor);
        }
    }

    /** A gift the sender gave (what gift_send records in CommonService.giftsSent). */
    public static void giftSent(String from, String to, int coins) throws Exception {
        synchronized (AppService.class) {
            CommonService.giftsSent.add(new JSONObject().put("from", from).put("to", to).put("giftid", "1").put("num", 1)
                    .put("coins", coins).put("time", System.currentTimeMillis() / 1000));
        }
    }

    /** The stand-in's reviewer passes (1) or rejects (2) the user's verification. */
    public static void review(String userid, boolean pass) throws Exception {
        synchronized (AppService.class) {
            AppService.users.get(userid).put("avatar_verify", pass ? "1" : "2")
                    .put("verify_avatar_status", pass ? "1" : "2");
        }
    }

    /** The user's album as the stand-in holds it, in its order. */
    public static List<JSONObject> photosOf(String userid) {
        synchronized (AppService.class) {
            return CommonService.photosOf(userid);
        }
    }

    public static synchronized List<JSONObject> greetings() {
        return new ArrayList<JSONObject>(greetings);
    }

    public static synchronized void reset() {
        greetings.clear();
        medals.clear();
        nextPhoto = 1;
    }

    // ---- calls

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // every call here needs a session; the calls without one belong to other areas
            return null;
        }
        String myId = me.getString("userid");
        if (call.equals("user/upmedia.php")) {
            if (AppService.file(p.get("media")) == null) {
                return AppService.error(1, "上传失败");
            }
            me.put("signsound", p.get("media")).put("signsoundtime", p.get("duration"));
            return AppService.ok("上传成功").put("signsound", p.get("media"));
        } else if (call.equals("album/photo_upload.php") || call.equals("album/photo_edit.php")
                || call.equals("album/photo_delete.php") || call.equals("album/photo_sort.php")) {
            return album(call, p, me);
        } else if (call.equals("friend/watchme") || call.equals("friend/mywatch.php")) {
            return AppService.ok("").put("data", guards(myId, call.equals("friend/watchme"))).put("type", new JSONArray()
                    .put(new JSONObject().put("key", "0").put("name", "即将守护"))
                    .put(new JSONObject().put("key", "1").put("name", "守护天使"))
                    .put(new JSONObject().put("key", "2").put("name", "曾经守护")));
        } else if (call.equals("friend/watchlist.php")) {
            JSONArray all = guards(p.get("userid"), true);
            JSONArray data = new JSONArray();
            for (int i = AppService.number(p.get("offset")); i < all.length() && data.length() < Math.max(AppService.number(p.get("limit")), 1); i++) {
                data.put(all.get(i));
            }
            // what a gift must pass to put the asker above the top guard (the gifts they gave counted)
            Map<String, Integer> coins = giftCoins(p.get("userid"), true);
            int top = coins.isEmpty() ? 0 : coins.values().iterator().next();
            int price = Math.max(top - (coins.containsKey(myId) ? coins.get(myId) : 0), 0);
            return AppService.ok("").put("watch_price", String.valueOf(price)).put("tips_message", "送礼物成为TA的守护").put("data", data);
        } else if (call.equals("user/my_chatters.php")) {
            return partners(p, myId);
        } else if (call.equals("user/anchor_info.php")) {
            return AppService.ok("").put("avatar_status", AppService.isBlank(me.optString("avatar")) ? "0" : "1")
                    .put("avatar_verify", me.optString("verify_avatar"))
                    .put("verify_avatar_status", me.optString("verify_avatar_status", "0"))
                    .put("verify_media", me.optString("verify_media"))
                    .put("verify_media_status", me.optString("verify_media_status", "0"));
        } else if (call.equals("user/avatar_verify.php")) {
            if (AppService.file(p.get("imageurl")) == null) {
                return AppService.error(1, "请上传认证照片");
            }
            me.put("verify_avatar", p.get("imageurl")).put("verify_avatar_status", "3");
            return AppService.ok("上传成功").put("avatar", p.get("imageurl"));
        } else if (call.equals("user/get_verify_avatar.php")) {
            if (AppService.isBlank(me.optString("verify_avatar"))) {
                return AppService.error(1, "还没有上传认证照片");
            }
            return AppService.ok("1".equals(me.optString("avatar_verify")) ? "已认证" : "审核中")
                    .put("avatar", me.optString("verify_avatar"));
        } else if (call.equals("user/apply_verify.php")) {
            if (AppService.isBlank(me.optString("verify_avatar"))) {
                return AppService.error(1, "请先上传认证审核头像");
            }
            String[] keys = {"nickname", "birthday", "province", "city", "signtext", "hobby", "job"};
            for (String key : keys) {
                if (p.get(key) != null) {
                    me.put(key, p.get(key));
                }
            }
            me.put("avatar_verify", "3");
            return AppService.ok("提交成功,请等待审核");
        } else if (call.equals("friend/funslist.php")) {
            List<JSONObject> fans = new ArrayList<JSONObject>();
            String keyword = p.get("keyword") == null ? "" : p.get("keyword");
            for (JSONObject user : AppService.users.values()) {
                if (AppService.followsOf(user.getString("userid")).contains(myId)
                        && user.optString("nickname").contains(keyword)) {
                    fans.add(0, user);
                }
            }
            return AppService.page(fans, p, myId);
        } else if (call.equals("friend/followlist.php")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String userid : AppService.followsOf(myId)) {
                if (AppService.users.containsKey(userid)) {
                    list.add(0, AppService.users.get(userid));
                }
            }
            return AppService.page(list, new LinkedHashMap<String, String>(), myId).put("count", list.size());
        } else if (call.equals("friend/follower_greet.php")) {
            JSONArray ids = new JSONArray(p.get("useridlist") == null ? "[]" : p.get("useridlist"));
            if (ids.length() == 0) {
                return AppService.error(1, "请选择要打招呼的粉丝");
            }
            for (int i = 0; i < ids.length(); i++) {
                greetings.add(new JSONObject().put("from", myId).put("to", ids.getString(i))
                        .put("time", System.currentTimeMillis() / 1000));
            }
            return AppService.ok("打招呼成功");
        } else if (call.equals("friend/visitorlist.php")) {
            return visitors(p, me);
        } else if (call.equals("gift/medal_list.php")) {
            JSONObject user = AppService.users.get(AppService.isBlank(p.get("userid")) ? myId : p.get("userid"));
            if (user == null) {
                return AppService.error(1, "用户不存在");
            }
            String owned = user.optJSONArray("medal_id") == null ? "[]" : user.optJSONArray("medal_id").toString();
            JSONArray data = new JSONArray();
            for (JSONObject medal : medals.values()) {
                data.put(new JSONObject(medal.toString())
                        .put("is_own", owned.contains("\"" + medal.getString("id") + "\"") ? "1" : "0"));
            }
            return AppService.ok("").put("data", data);
        }
        return null;
    }

    /** upload (multipart pic, description, private), edit (id, data[private], data[description]), delete (id[]), sort (weights[id]). */
    private static Object album(String call, Map<String, String> p, JSONObject me) throws Exception {
        List<JSONObject> photos = CommonService.photosOf(me.getString("userid"));
        if (call.equals("album/photo_upload.php")) {
            if (AppService.file(p.get("pic")) == null) {
                return AppService.error(1, "上传失败");
            }
            boolean hidden = "1".equals(p.get("private"));
            JSONObject photo = new JSONObject().put("id", nextPhoto++).put("thumb", p.get("pic")).put("large", p.get("pic"))
                    .put("description", p.get("description") == null ? "" : p.get("description")).put("reason", "")
                    .put("price", "0").put("praise", "0").put("egg", "0").put("is_praise", "0").put("unlock_times", "0")
                    .put("status", hidden ? "2" : "1").put("private", hidden ? "1" : "0").put("weight", photos.size() + 1);
            photos.add(photo);
            me.put("pictrues", String.valueOf(photos.size()));
            return AppService.ok("上传成功").put("data", photo);
        }
        if (call.equals("album/photo_sort.php")) {
            for (JSONObject photo : photos) {
                String weight = p.get("weights[" + photo.getString("id") + "]");
                if (weight != null) {
                    photo.put("weight", AppService.number(weight));
                }
            }
            java.util.Collections.sort(photos, new java.util.Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return a.optInt("weight") - b.optInt("weight");
                }
            });
            return AppService.ok("排序成功");
        }
        String id = call.equals("album/photo_delete.php") ? new JSONArray(p.get("id[]")).getString(0) : p.get("id");
        for (JSONObject photo : photos) {
            if (!photo.getString("id").equals(id)) {
                continue;
            }
            if (call.equals("album/photo_delete.php")) {
                photos.remove(photo);
                me.put("pictrues", String.valueOf(photos.size()));
                return AppService.ok("删除成功");
            } else if (call.equals("album/photo_edit.php")) {
                if (p.get("data[description]") != null) {
                    photo.put("description", p.get("data[description]"));
                }
                boolean hidden = "1".equals(p.get("data[private]"));
                photo.put("private", hidden ? "1" : "0").put("status", hidden ? "2" : "1");
                return AppService.ok(hidden ? "已设为私照" : "已取消私照").put("status", photo.getString("status"))
                        .put("price", photo.getString("price"));
            }
        }
        return AppService.error(1, "照片不存在");
    }

    /** Coins of the gifts each sender gave the user (toUser) or each receiver got from the user, most first. */
    private static Map<String, Integer> giftCoins(String userid, boolean toUser) throws Exception {
        final Map<String, Integer> coins = new LinkedHashMap<String, Integer>();
        for (JSONObject gift : CommonService.giftsSent) {
            String other = toUser ? gift.optString("from") : gift.optString("to");
            if (userid != null && userid.equals(toUser ? gift.optString("to") : gift.optString("from"))
                    && AppService.users.containsKey(other)) {
                coins.put(other, (coins.containsKey(other) ? coins.get(other) : 0) + AppService.number(gift.optString("coins")));
            }
        }
        List<String> ids = new ArrayList<String>(coins.keySet());
        java.util.Collections.sort(ids, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return coins.get(b) - coins.get(a);
            }
        });
        Map<String, Integer> sorted = new LinkedHashMap<String, Integer>();
        for (String other : ids) {
            sorted.put(other, coins.get(other));
        }
        return sorted;
    }

    /**
     * Guards: of me (watchme, watchlist: who sent the user gifts, the most generous its angel, is_angel 1)
     * or mine (mywatch: whom I sent gifts, is_angel 1 where I am their top giver).
     */
    private static JSONArray guards(String userid, boolean ofUser) throws Exception {
        JSONArray data = new JSONArray();
        Map<String, Integer> coins = giftCoins(userid, ofUser);
        int total = 0;
        for (int c : coins.values()) {
            total += c;
        }
        for (Map.Entry<String, Integer> entry : coins.entrySet()) {
            JSONObject user = AppService.users.get(entry.getKey());
            boolean angel = ofUser ? data.length() == 0
                    : giftCoins(entry.getKey(), true).keySet().iterator().next().equals(userid);
            data.put(new JSONObject().put("userid", entry.getKey()).put("avatar", user.optString("avatar"))
                    .put("username", user.optString("username")).put("nickname", user.optString("nickname"))
                    .put("gender", user.optString("gender")).put("age", AppService.age(user.optString("birthday")))
                    .put("friendly", String.valueOf(entry.getValue()))
                    .put("percent", String.valueOf(total == 0 ? 0 : entry.getValue() * 100 / total))
                    .put("is_angel", angel ? "1" : "0").put("watch_type", angel ? "1" : "0")
                    .put("watch_name", angel ? "守护天使" : "即将守护").put("watch_honor", "").put("watch_img", "")
                    .put("description", "亲密度" + entry.getValue()));
        }
        return data;
    }

    /** Chat partners: the users I exchanged gifts with, closest first, paged by offset/limit. */
    private static JSONObject partners(Map<String, String> p, String myId) throws Exception {
        Map<String, Integer> both = giftCoins(myId, true);
        for (Map.Entry<String, Integer> entry : giftCoins(myId, false).entrySet()) {
            both.put(entry.getKey(), (both.containsKey(entry.getKey()) ? both.get(entry.getKey()) : 0) + entry.getValue());
        }
        Map<String, Integer> mine = giftCoins(myId, true);
        JSONArray data = new JSONArray();
        int offset = Math.max(AppService.number(p.get("offset")), 0);
        int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
        List<String> ids = new ArrayList<String>(both.keySet());
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JSONObject user = AppService.users.get(ids.get(i));
            boolean angel = !mine.isEmpty() && mine.keySet().iterator().next().equals(ids.get(i));
            data.put(new JSONObject().put("userid", ids.get(i)).put("nickname", user.optString("nickname"))
                    .put("age", AppService.age(user.optString("birthday"))).put("gender", user.optString("gender"))
                    .put("avatar", user.optString("avatar")).put("medal_url", "").put("friendly", String.valueOf(both.get(ids.get(i))))
                    .put("describe", user.optString("signtext")).put("is_up", "0").put("is_angel", angel ? "1" : "0"));
        }
        return AppService.ok("").put("data", data);
    }

    /** visitme: who opened my profile, newest first; myvisit: whose profiles I opened. */
    private static JSONObject visitors(Map<String, String> p, JSONObject me) throws Exception {
        String myId = me.getString("userid");
        List<String> ids = new ArrayList<String>();
        if ("visitme".equals(p.get("type"))) {
            List<String> list = AppService.visitors.get(myId);
            if (list != null) {
                ids.addAll(list);
            }
        } else {
            for (Map.Entry<String, List<String>> entry : AppService.visitors.entrySet()) {
                for (String visitor : entry.getValue()) {
                    if (visitor.equals(myId)) {
                        ids.add(entry.getKey());
                    }
                }
            }
        }
        JSONArray data = new JSONArray();
        List<String> seen = new ArrayList<String>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject user = AppService.users.get(ids.get(i));
            if (user == null || seen.contains(ids.get(i))) {
                continue;
            }
            seen.add(ids.get(i));
            data.put(new JSONObject().put("userid", ids.get(i)).put("nickname", user.optString("nickname"))
                    .put("avatar", user.optString("avatar")).put("age", AppService.age(user.optString("birthday")))
                    .put("gender", user.optString("gender")).put("vip_level", user.optString("vip_level"))
                    .put("avatar_verify", user.optString("avatar_verify")).put("signsound", user.optString("signsound"))
                    .put("duration", user.optString("signsoundtime")).put("visit_time", ""));
        }
        boolean vip = !AppService.isBlank(me.optString("vip_level")) && !"0".equals(me.optString("vip_level"));
        return AppService.ok("").put("total", String.valueOf(data.length())).put("isview", vip ? "1" : "0").put("data", data);
    }
}
