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
 * follows and visitors): the voice signature upload, real-person verification (anchor_info,
 * avatar_verify, apply_verify), and the people lists: fans and greeting them, follows, visitors,
 * chat partners, guards and medals. State is in memory: what earlier requests or a test's seeding
 * stored; every reply is computed from it, in the fields the app's parsers read.
 */
public class ProfileService implements AppService.Area {

    /** greetings sent to fans: {from, to, text, time}, oldest first */
    static final List<JSONObject> greetings = new ArrayList<JSONObject>();
    /** the medal catalogue by id: {id, name, desc, charm, image, image_lighten} */
    static final Map<String, JSONObject> medals = new LinkedHashMap<String, JSONObject>();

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

    /** The stand-in's reviewer passes (1) or rejects (2) the user's verification. */
    public static void review(String userid, boolean pass) throws Exception {
        synchronized (AppService.class) {
            AppService.users.get(userid).put("avatar_verify", pass ? "1" : "2")
                    .put("verify_avatar_status", pass ? "1" : "2");
        }
    }

    public static synchronized List<JSONObject> greetings() {
        return new ArrayList<JSONObject>(greetings);
    }

    public static synchronized void reset() {
        greetings.clear();
        medals.clear();
    }

    // ---- calls

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        String myId = me.getString("userid");
        if (call.equals("user/upmedia.php")) {
            if (AppService.file(p.get("media")) == null) {
                return AppService.error(1, "上传失败");
            }
            me.put("signsound", p.get("media")).put("signsoundtime", p.get("duration"));
            return AppService.ok("上传成功").put("signsound", p.get("media"));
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
