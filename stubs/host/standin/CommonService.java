package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the calls that several areas of the app share (an AppService area): the coin
 * balance (payment/credit.php), follows, the blacklist and reports (friend/*), the gift catalogue
 * (gift/gift_list) and the record of gifts sent, a user's album (album/photo_list.php), the avatar
 * upload (user/upimg.php) and the operator's ads (webad/ad.php, webad/ad_banner.php). State is in
 * memory, stored by earlier requests or a test's seeding; replies are in the fields the app's
 * parsers read.
 */
public class CommonService implements AppService.Area {

    /** userids each user has blacklisted */
    static final Map<String, Set<String>> blacks = new HashMap<String, Set<String>>();
    /** reports: {from, userid, type, content, attachment} */
    static final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** the gift catalogue: {id, name, image, price, type, desc, friendly, tag, num} */
    static final List<JSONObject> gifts = new ArrayList<JSONObject>();
    /** gifts sent: {from, to, giftid, num, coins, time}; what raises friendliness and the love ranking */
    static final List<JSONObject> giftsSent = new ArrayList<JSONObject>();
    /** each user's album: {id, thumb, large, description, reason, price, praise, egg, is_praise, unlock_times, status, private, weight} */
    static final Map<String, List<JSONObject>> photos = new HashMap<String, List<JSONObject>>();
    /** the operator's ads: {id, flag, url, adpic, content, duration, expires (epoch seconds, 0 = never)} */
    static final List<JSONObject> ads = new ArrayList<JSONObject>();
    private static int nextId = 1;

    // ---- seeding and what other areas call

    /** The user's coin balance (getinfo's goldcoin and videocoin are the user's call prices a minute). */
    public static int balance(JSONObject user) {
        return AppService.number(user.optString("balance"));
    }

    /**
     * Adds coins to the user's balance (a negative number takes them). Coins spent are the user's experience: reaching
     * the next level's experience (100 a level) raises the level, which the server tells the user (userlevel).
     */
    public static void credit(String userid, int coins) {
        synchronized (AppService.class) {
            JSONObject user = AppService.users.get(userid);
            try {
                user.put("balance", String.valueOf(balance(user) + coins));
                int experience = AppService.number(user.optString("experience")) + Math.max(0, -coins);
                int level = AppService.number(user.optString("level"));
                int next = AppService.number(user.optString("nextexperience", "100"));
                user.put("experience", String.valueOf(experience));
                if (coins < 0 && experience >= next) {
                    for (; experience >= next; next = level * 100) {
                        level++;
                    }
                    user.put("level", String.valueOf(level)).put("nextexperience", String.valueOf(next));
                    CallService.push(userid, new JSONObject().put("cmd", "userlevel").put("errno", 0)
                            .put("data", new JSONObject().put("level", String.valueOf(level))));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A gift of the catalogue; returns it. */
    public static JSONObject addGift(String name, int price) {
        synchronized (AppService.class) {
            try {
                String id = String.valueOf(nextId++);
                JSONObject gift = new JSONObject().put("id", id).put("name", name)
                        .put("image", "http://img.chatapp.example/gift/" + id + ".png").put("price", String.valueOf(price))
                        .put("type", "hot").put("desc", name).put("friendly", String.valueOf(price)).put("tag", "").put("num", "1");
                gifts.add(gift);
                return gift;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An ad the operator shows at a place (flag: ad.php's 1..6, or ad_banner.php's "list"/"msg"); returns its id. */
    public static String addAd(String flag, String url, String adpic, String content, int duration, long expires) {
        synchronized (AppService.class) {
            try {
                String id = String.valueOf(nextId++);
                ads.add(new JSONObject().put("id", id).put("flag", flag).put("url", url).put("adpic", adpic)
                        .put("content", content).put("duration", String.valueOf(duration)).put("expires", expires));
                return id;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Set<String> blacksOf(String userid) {
        Set<String> set = blacks.get(userid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            blacks.put(userid, set);
        }
        return set;
    }

    public static List<JSONObject> photosOf(String userid) {
        List<JSONObject> list = photos.get(userid);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            photos.put(userid, list);
        }
        return list;
    }

    public static void reset() {
        synchronized (AppService.class) {
            blacks.clear();
            reports.clear();
            gifts.clear();
            giftsSent.clear();
            photos.clear();
            ads.clear();
        }
    }

    // ---- HTTP

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // none of these calls is open
            return null;
        }
        String myId = me.getString("userid");
        String userid = p.get("userid");
        if (call.equals("payment/credit.php")) {
            JSONObject data = new JSONObject();
            for (String type : (p.get("type") == null ? "goldcoin" : p.get("type")).split(",")) {
                data.put(type, type.equals("goldcoin") ? String.valueOf(balance(me)) : me.optString(type, "0"));
            }
            return AppService.ok("").put("data", data);
        } else if (call.equals("friend/addfollow.php")) {
            if (AppService.users.get(userid) == null || userid.equals(myId)) {
                return AppService.error(1, "用户不存在");
            }
            AppService.followsOf(myId).add(userid);
            return AppService.ok("关注成功").put("isfollowed", 1);
        } else if (call.equals("friend/delfollow.php")) {
            AppService.followsOf(myId).remove(userid);
            return AppService.ok("已取消关注").put("isfollowed", 0);
        } else if (call.equals("friend/addblack.php")) {
            if (AppService.users.get(userid) == null || userid.equals(myId)) {
                return AppService.error(1, "用户不存在");
            }
            blacksOf(myId).add(userid);
            AppService.followsOf(myId).remove(userid);
            return AppService.ok("已加入黑名单");
        } else if (call.equals("friend/delblack.php")) {
            blacksOf(myId).remove(userid);
            return AppService.ok("已移出黑名单");
        } else if (call.equals("friend/blacklist.php")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String id : blacksOf(myId)) {
                list.add(AppService.users.get(id));
            }
            return AppService.page(list, p, myId);
        } else if (call.equals("friend/report.php")) {
            if (AppService.users.get(userid) == null) {
                return AppService.error(1, "用户不存在");
            }
            reports.add(new JSONObject().put("from", myId).put("userid", userid).put("type", p.get("type"))
                    .put("content", p.get("content") == null ? "" : p.get("content"))
                    .put("attachment", p.get("attachment") == null ? "" : p.get("attachment")));
            return AppService.ok("举报成功，我们会尽快处理");
        } else if (call.equals("gift/gift_list")) {
            JSONArray types = new JSONArray();
            JSONObject data = new JSONObject();
            for (JSONObject gift : gifts) {
                String type = gift.getString("type");
                if (!data.has(type)) {
                    types.put(new JSONObject().put("key", type).put("name", type.equals("hot") ? "热门" : type));
                    data.put(type, new JSONArray());
                }
                data.getJSONArray(type).put(gift);
            }
            return AppService.ok("").put("type", types).put("data", data);
        } else if (call.equals("album/photo_list.php")) {
            JSONArray list = new JSONArray();
            for (JSONObject photo : photosOf(AppService.isBlank(userid) ? myId : userid)) {
                list.put(photo);
            }
            return AppService.ok("").put("photos", list);
        } else if (call.equals("user/upimg.php")) {
            if (AppService.file(p.get("image")) == null) {
                return AppService.error(1, "上传失败,请重试");
            }
            me.put("avatar", p.get("image")).put("avatar_large", p.get("image"));
            return AppService.ok("上传成功").put("avatar", p.get("image")).put("avatar_large", p.get("image"));
        } else if (call.equals("webad/ad.php")) {
            return ad(p);
        } else if (call.equals("webad/ad_banner.php")) {
            JSONArray data = new JSONArray();
            for (JSONObject ad : ads) {
                if (ad.getString("flag").equals(p.get("flag")) && live(ad)) {
                    data.put(new JSONObject().put("adpic", ad.getString("adpic")).put("url", ad.getString("url")));
                }
            }
            return new JSONObject().put("errno", "0").put("data", data);
        }
        return null;
    }

    /** adid=N: that ad's page (401 once it has expired); flag=N: the live ad shown at that place. */
    private static JSONObject ad(Map<String, String> p) throws Exception {
        for (JSONObject ad : ads) {
            if (ad.getString("id").equals(p.get("adid"))) {
                if (!live(ad)) {
                    return AppService.error(401, "广告已过期");
                }
                return AppService.ok("").put("url", ad.getString("url")).put("duration", ad.getString("duration"))
                        .put("content", ad.getString("content"));
            }
            if (p.get("adid") == null && ad.getString("flag").equals(p.get("flag")) && live(ad)) {
                return AppService.ok("").put("data", new JSONObject().put("id", ad.getString("id")).put("url", ad.getString("url"))
                        .put("content", ad.getString("content")).put("duration", ad.getString("duration")).put("type", "1"));
            }
        }
        return AppService.error(1, "暂无广告");
    }

    private static boolean live(JSONObject ad) {
        return ad.optLong("expires") == 0 || ad.optLong("expires") > System.currentTimeMillis() / 1000;
    }
}
