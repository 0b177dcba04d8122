package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;


/**
 * Stands in for the app's own API servers (ServerApi's *.chatapp.example hosts, and
 * sipserver.example that HttpJarNet asks for the SIP server list): the calls of the start path
 * (remote config, device init, SMS code, register, password and third-party login, own profile,
 * message settings, push token) and the main tab's first lists (home anchors, private videos,
 * ranking, visitor count). State is in memory: users, codes, sessions, blogs and follows that
 * earlier requests or a test's seeding stored; every reply is computed from it and from the
 * request, in the format the app's parsers read ({"errno":..,"content":..,...}). A session is the
 * X-API-USERID/X-API-TOKEN pair of the last login; a call that needs one and lacks it gets HTTP
 * 489, on which the app logs in again. Encrypted fields (password) go through BBXXPP, whose
 * stand-in (ShadowBBXXPP) is the identity, so they are read as they come. Signatures (pwd) are
 * not checked.
 */
public class AppService implements HttpHandler {

    /** users by userid; fields as getinfo gives them, plus mobile, areacode, password, token... */
    static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** userid of each third-party account, by "type:openid" */
    static final Map<String, String> openIds = new HashMap<String, String>();
    /** the SMS code last sent to each "areacode:mobile" */
    static final Map<String, String> codes = new HashMap<String, String>();
    /** message settings (getconfig/setconfig) by userid */
    static final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
    /** userids each user follows */
    static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    /** userids that opened each user's profile */
    static final Map<String, List<String>> visitors = new HashMap<String, List<String>>();
    static final List<JSONObject> blogs = new ArrayList<JSONObject>();
    /** udid -> time of its device_init.php */
    private static final Map<String, Long> devices = new LinkedHashMap<String, Long>();
    /** the keys of the abc.php reply (config, msg_unlock, vip_img, ..., ranklist, nearlist) */
    private static JSONObject distributer = new JSONObject();
    private static JSONObject upgrade = null;
    private static JSONObject audioAdapter = null;
    private static final List<JSONObject> sipServers = new ArrayList<JSONObject>();
    private static final List<JSONObject> voipServers = new ArrayList<JSONObject>();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    static final Random random = new Random();
    /** files that multipart requests carried, by name (served as http://img.chatapp.example/file/<name>) */
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static int nextFile = 1;

    /**
     * An area's calls, kept in its own class beside this one and sharing this class's users and state:
     * answer gives the reply (as answer below: a JSONObject, an Integer HTTP status, or null when the
     * call isn't the area's). me is the session's user; it is null only for the calls in OPEN.
     */
    interface Area {
        Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception;
    }

    /** The areas, asked in turn for each call that this class doesn't answer itself. */
    static final List<Area> AREAS = new ArrayList<Area>();
    /** Calls that need no session (an area adds its own). */
    static final Set<String> OPEN = new LinkedHashSet<String>();

    static {
        AREAS.add(new AccountService());
        AREAS.add(new CommonService());
        AREAS.add(new HomeService());
        AREAS.add(new BlogService());
        AREAS.add(new WalletService());
        AREAS.add(new ChatService());
        AREAS.add(new CallService());
        AREAS.add(new ProfileService());
    }
    private static int nextUserId = 100001;
    private static int nextBlogId = 1;

    /** Fields of a user that only the server and the owner's login see. */
    private static final String[] PRIVATE_FIELDS = {"mobile", "areacode", "password", "token", "usersig",
            "pushtoken", "pushtype", "banned", "balance", "tabs", "latitude", "longitude", "regtime"};

    // ---- seeding (what a user or an operator stored on the real server)

    /**
     * Adds a registered user and returns its record (a test may put more fields into it:
     * birthday, city, signtext, charm, "tabs" (home tab codes, comma-separated; none = every tab),
     * "banned" (login then answers 612 with it)...).
     */
    public static synchronized JSONObject addUser(String mobile, String password, String nickname, String gender) {
        JSONObject user = newUser();
        try {
            user.put("mobile", mobile).put("areacode", "0086").put("password", password)
                    .put("nickname", nickname).put("gender", gender);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    /** Sets one key of the abc.php "config" object (showme, ischinaip, smscounts, qqgroup, ...). */
    public static synchronized void setDistributerConfig(String key, Object value) {
        try {
            JSONObject config = distributer.optJSONObject("config");
            if (config == null) {
                config = new JSONObject();
                distributer.put("config", config);
            }
            config.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sets a top-level key of the abc.php reply: msg_unlock, vip_img, gift_tag_img, share_conf
     * (objects), medal_img, ranklist, topic, nearlist (arrays).
     */
    public static synchronized void setDistributer(String key, Object value) {
        try {
            distributer.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The newest app version and its APK: abc.php tells a caller with an older version to upgrade, naming where the APK is served. */
    public static synchronized void setLatestVersion(String version, String title, String description, byte[] apk) {
        try {
            upgrade = new JSONObject().put("version", version).put("title", title)
                    .put("description", description).put("download", store(apk, ".apk"));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The audio adapter (P1..P20) gkconfig.php hands out. */
    public static synchronized void setAudioAdapter(JSONObject adapter) {
        audioAdapter = adapter;
    }

    /** A SIP server for sipserv.php; type "tcp" or "udp". Without any, the list names this server. */
    public static synchronized void addSipServer(String ip, String port, String type) {
        sipServers.add(server(ip, port, type));
    }

    /** A VoIP server for sipserv.php's "voip" list. */
    public static synchronized void addVoipServer(String ip, String port, String type) {
        voipServers.add(server(ip, port, type));
    }

    /** A video blog of the user; returns it (a test may set praise, view, video, video_photo...). */
    public static synchronized JSONObject addBlog(String userid, String description) {
        try {
            JSONObject blog = new JSONObject().put("id", String.valueOf(nextBlogId++)).put("userid", userid)
                    .put("dateline", String.valueOf(System.currentTimeMillis() / 1000)).put("video_desc", description)
                    .put("comments", "0").put("gifts", "0").put("praise", "0").put("view", "0")
                    .put("video", "").put("video_photo", "").put("picture", "").put("video_status", "1")
                    .put("status", "1").put("is_pay", "0");
            blogs.add(blog);
            return blog;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void follow(String userid, String target) {
        followsOf(userid).add(target);
    }

    public static synchronized void reset() {
        users.clear();
        ChatService.secretaries();
        openIds.clear();
        codes.clear();
        settings.clear();
        follows.clear();
        visitors.clear();
        blogs.clear();
        devices.clear();
        distributer = new JSONObject();
        upgrade = null;
        audioAdapter = null;
        sipServers.clear();
        voipServers.clear();
        received.clear();
        files.clear();
        nextUserId = 100001;
        nextBlogId = 1;
    }

    // ---- what the app sent and stored

    public static synchronized JSONObject user(String userid) {
        return users.get(userid);
    }

    public static synchronized JSONObject userByMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (mobile.equals(user.optString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** The SMS code last sent to the number (what the user reads on the phone). */
    public static synchronized String verifyCode(String areacode, String mobile) {
        return codes.get(area(areacode) + ":" + mobile);
    }

    public static synchronized JSONObject settings(String userid) {
        return settings.get(userid);
    }

    public static synchronized boolean deviceInitialized(String udid) {
        return devices.containsKey(udid);
    }

    /** The parameters of each request on "host-label/path" (e.g. "user/ios_token.php"), oldest first. */
    public static synchronized List<Map<String, String>> requests(String call) {
        List<Map<String, String>> list = received.get(call);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String call = host.substring(0, host.indexOf('.') < 0 ? host.length() : host.indexOf('.'))
                + exchange.getRequestURI().getPath();
        if (call.startsWith("img/")) {
            serveImage(exchange, call);
            return;
        }
        Map<String, String> params = params(exchange);
        Object reply;
        synchronized (AppService.class) {
            List<Map<String, String>> list = received.get(call);
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
                received.put(call, list);
            }
            list.add(params);
            JSONObject caller = caller(exchange);
            try {
                reply = answer(call, params, caller, exchange);
            } catch (Exception e) {
                reply = error(400, "bad request: " + e);
            }
        }
        if (reply == null) {
            BackendServer.reply(exchange, 404, "text/plain", ("no such call " + call).getBytes("UTF-8"));
        } else if (reply instanceof Integer) {
            BackendServer.reply(exchange, (Integer) reply, "application/json;charset=utf-8",
                    error((Integer) reply, "登录已过期，请重新登录").toString().getBytes("UTF-8"));
        } else {
            BackendServer.reply(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes("UTF-8"));
        }
    }

    /** The reply: a JSONObject, an Integer HTTP status (489: no session), or null (no such call). */
    private static Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        // calls without a session
        if (call.equals("distributer/abc.php")) {
            return distributer(p.get("version"));
        } else if (call.equals("setting/device_init.php")) {
            devices.put(p.get("udid"), System.currentTimeMillis());
            return ok("");
        } else if (call.equals("user/verifycode.php")) {
            return verifyCode(p);
        } else if (call.equals("user/register.php")) {
            return register(p);
        } else if (call.equals("user/login.php")) {
            return login(p);
        } else if (call.equals("user/connect.php")) {
            return connect(p);
        } else if (call.equals("sipserver/sipserv.php")) {
            return sipList(exchange);
        } else if (call.equals("sys/gkconfig.php")) {
            return audioAdapter == null ? error(1, "no adapter") : ok("").put("adapter", audioAdapter);
        }
        if (me == null && !OPEN.contains(call)) {
            return 489;
        }
        if (!isAppCall(call)) {
            for (Area area : AREAS) {
                Object reply = area.answer(call, p, me, exchange);
                if (reply != null) {
                    return reply;
                }
            }
            return null;
        }
        String myId = me.getString("userid");
        if (call.equals("user/getinfo.php")) {
            return getInfo(p, me);
        } else if (call.equals("user/setinfo.php")) {
            String[] keys = {"nickname", "birthday", "gender", "province", "city", "signtext", "avatar", "hobby", "job"};
            for (String key : keys) {
                if (p.get(key) != null) {
                    me.put(key, p.get(key));
                }
            }
            if (p.get("avatar") != null) {
                me.put("avatar_large", p.get("avatar"));
            }
            return ok("保存成功");
        } else if (call.equals("user/ios_token.php")) {
            me.put("pushtoken", p.get("token")).put("pushtype", p.get("type"));
            return ok("");
        } else if (call.equals("setting/getconfig.php")) {
            return ok("").put("data", settingsOf(myId));
        } else if (call.equals("setting/setconfig.php")) {
            JSONObject set = settingsOf(myId);
            for (Map.Entry<String, String> entry : p.entrySet()) {
                set.put(entry.getKey(), entry.getValue());
            }
            return ok("设置成功");
        } else if (call.equals("location/set_location.php")) {
            me.put("latitude", p.get("latitude")).put("longitude", p.get("longitude"));
            return ok("");
        } else if (call.equals("friend/visitor_new_count.php")) {
            List<String> list = visitors.get(myId);
            return ok("").put("count", String.valueOf(list == null ? 0 : list.size()));
        } else if (call.equals("friend/nearlist.php")) {
            return nearList(p, myId);
        } else if (call.equals("friend/ranklist/")) {
            return rankList(p, myId);
        } else if (call.equals("blogvideo/allblog_tab.php")) {
            // the list kinds allblog_list.php serves
            JSONArray tabs = new JSONArray().put(tab("热门", "hot")).put(tab("最新", "new")).put(tab("关注", "follow"));
            return ok("").put("tab", tabs);
        } else if (call.equals("blogvideo/allblog_list.php")) {
            return blogList(p, myId);
        }
        return null;
    }

    private static boolean isAppCall(String call) {
        String[] known = {"user/getinfo.php", "user/setinfo.php", "user/ios_token.php", "setting/getconfig.php",
                "setting/setconfig.php", "location/set_location.php", "friend/visitor_new_count.php",
                "friend/nearlist.php", "friend/ranklist/", "blogvideo/allblog_tab.php", "blogvideo/allblog_list.php"};
        for (String name : known) {
            if (name.equals(call)) {
                return true;
            }
        }
        return false;
    }

    // ---- config

    /** A top-level key of the abc.php reply (topic, ranklist, ...), or null. */
    static Object config(String key) {
        return distributer.opt(key);
    }

    static JSONObject distributer(String version) throws Exception {
        JSONObject reply = new JSONObject(distributer.toString()).put("errno", 0);
        if (upgrade != null) {
            int newer = compareVersions(upgrade.getString("version"), version == null ? "" : version) > 0 ? 1 : 0;
            reply.put("data", new JSONObject().put("upgrade", newer).put("title", upgrade.getString("title"))
                    .put("description", upgrade.getString("description")).put("download", upgrade.getString("download")));
        }
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0;
            int n = i < y.length ? number(y[i]) : 0;
            if (m != n) {
                return m - n;
            }
        }
        return 0;
    }

    private static JSONObject sipList(HttpExchange exchange) throws Exception {
        JSONArray server = new JSONArray();
        for (JSONObject item : sipServers) {
            server.put(item);
        }
        if (sipServers.isEmpty()) {
            // no SIP server stored: the one SIP service here is this server itself
            server.put(server(exchange.getLocalAddress().getAddress().getHostAddress(),
                    String.valueOf(exchange.getLocalAddress().getPort()), "tcp"));
        }
        JSONArray voip = new JSONArray();
        for (JSONObject item : voipServers) {
            voip.put(item);
        }
        return ok("").put("server", server).put("voip", voip);
    }

    private static JSONObject server(String ip, String port, String type) {
        try {
            return new JSONObject().put("ip", encrypt(ip)).put("port", port).put("type", type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- account

    private static JSONObject verifyCode(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        if (isBlank(mobile)) {
            return error(1, "请输入手机号码");
        }
        JSONObject user = findUser(p.get("areacode"), mobile);
        if ("1".equals(p.get("smstype")) && user != null) {
            return error(301, "该号码已注册，请直接登录");
        }
        if (!"1".equals(p.get("smstype")) && user == null) {
            return error(312, "该号码尚未注册");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(area(p.get("areacode")) + ":" + mobile, code);
        return ok("2".equals(p.get("codetype")) ? "验证码将以语音电话告知" : "验证码已发送");
    }

    private static JSONObject register(Map<String, String> p) throws Exception {
        String key = area(p.get("areacode")) + ":" + p.get("mobile");
        if (findUser(p.get("areacode"), p.get("mobile")) != null) {
            return error(301, "该号码已注册，请直接登录");
        }
        if (codes.get(key) == null || !codes.get(key).equals(p.get("verifycode"))) {
            return error(302, "验证码错误");
        }
        codes.remove(key);
        String password = String.valueOf(100000 + random.nextInt(900000));
        JSONObject user = newUser().put("mobile", p.get("mobile")).put("areacode", p.get("areacode"))
                .put("password", password);
        return ok("注册成功").put("userid", user.getString("userid")).put("password", password);
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        JSONObject user = findUser(p.get("areacode"), p.get("mobile"));
        if (user == null) {
            return error(312, "该号码尚未注册");
        }
        if (!user.optString("password").equals(decrypt(p.get("password")))) {
            return error(305, "密码错误");
        }
        if (!isBlank(user.optString("banned"))) {
            return error(612, user.optString("banned"));
        }
        return session(user, "登录成功");
    }

    private static JSONObject connect(Map<String, String> p) throws Exception {
        if (isBlank(p.get("openid")) || isBlank(p.get("type"))) {
            return error(1, "授权失败");
        }
        String key = p.get("type") + ":" + p.get("openid");
        JSONObject user = users.get(openIds.get(key));
        if (user == null) {
            user = newUser().put("password", String.valueOf(100000 + random.nextInt(900000)));
            openIds.put(key, user.getString("userid"));
        }
        if (!isBlank(user.optString("banned"))) {
            return error(612, user.optString("banned"));
        }
        return session(user, "登录成功").put("password", encrypt(user.getString("password")));
    }

    /** A new session for the user: a fresh token (the one X-API-TOKEN must carry from now on). */
    static JSONObject session(JSONObject user, String content) throws Exception {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("usersig", UUID.randomUUID().toString().replace("-", ""));
        boolean blank = isBlank(user.optString("nickname"))
                || !("1".equals(user.optString("gender")) || "2".equals(user.optString("gender")));
        return ok(content).put("userid", user.getString("userid")).put("token", user.getString("token"))
                .put("usersig", user.getString("usersig")).put("isblank", blank ? "1" : "0")
                .put("gender", user.optString("gender")).put("avatar", user.optString("avatar"))
                .put("birthday", user.optString("birthday"));
    }

    static JSONObject newUser() {
        String userid = String.valueOf(nextUserId++);
        try {
            JSONObject user = new JSONObject().put("userid", userid).put("username", userid).put("nickname", "")
                    .put("gender", "0").put("birthday", "").put("province", "").put("city", "").put("signtext", "")
                    .put("avatar", "http://img.chatapp.example/avatar/" + userid + ".png")
                    .put("avatar_large", "http://img.chatapp.example/avatar/" + userid + ".png")
                    .put("avatar_verify", "0").put("level", "1").put("experience", "0").put("nextexperience", "100")
                    .put("vip_level", "0").put("goldcoin", "0")
                    .put("videocoin", "0").put("charm", "0").put("pictrues", "0").put("max_pictrues", "8")
                    .put("medal_id", new JSONArray()).put("regtime", String.valueOf(System.currentTimeMillis()));
            users.put(userid, user);
            return user;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject findUser(String areacode, String mobile) {
        for (JSONObject user : users.values()) {
            if (!isBlank(mobile) && mobile.equals(user.optString("mobile"))
                    && area(areacode).equals(area(user.optString("areacode")))) {
                return user;
            }
        }
        return null;
    }

    /** The session's user: X-API-USERID with the token of its last login, else null. */
    private static JSONObject caller(HttpExchange exchange) {
        JSONObject user = users.get(exchange.getRequestHeaders().getFirst("X-API-USERID"));
        String token = exchange.getRequestHeaders().getFirst("X-API-TOKEN");
        if (user == null || isBlank(token) || !token.equals(user.optString("token"))) {
            return null;
        }
        return user;
    }

    // ---- profile and settings

    private static JSONObject getInfo(Map<String, String> p, JSONObject me) throws Exception {
        String myId = me.getString("userid");
        if (p.get("username") != null) {
            for (JSONObject user : users.values()) {
                if (p.get("username").equals(user.optString("username"))) {
                    return ok("").put("userid", user.getString("userid"));
                }
            }
            return error(404, "用户不存在");
        }
        String userid = isBlank(p.get("userid")) ? myId : p.get("userid");
        JSONObject user = users.get(userid);
        if (user == null) {
            return error(1, "用户不存在");
        }
        if (!userid.equals(myId)) {
            List<String> list = visitors.get(userid);
            if (list == null) {
                list = new ArrayList<String>();
                visitors.put(userid, list);
            }
            list.add(myId);
        }
        JSONObject reply = publicFields(user, myId).put("errno", 0).put("content", "")
                .put("is_black", CommonService.blacksOf(myId).contains(userid) ? "1" : "0");
        // what callers read before a call or a message: the user's own switches (setconfig.php), else the account's
        String[][] switches = {{"check_voice", "1"}, {"check_video", "1"}, {"check_message", "1"}, {"video_mode", "0"}};
        for (String[] name : switches) {
            reply.put(name[0], settingsOf(userid).optString(name[0], user.optString(name[0], name[1])));
        }
        if (userid.equals(myId)) {
            reply.put("mobile", user.optString("mobile"));
        }
        return reply;
    }

    static JSONObject settingsOf(String userid) throws Exception {
        JSONObject set = settings.get(userid);
        if (set == null) {
            // a new account's settings: messages on, details shown, do-not-disturb off
            set = new JSONObject().put("msgaccept", "1").put("msgdetail", "1").put("dndenable", "0")
                    .put("dndtype", "0").put("dndstarttime", "23:00").put("dndendtime", "08:00")
                    .put("hidden_position", "0").put("invisible", "0").put("msg_style", "0").put("anonymous", "0");
            settings.put(userid, set);
        }
        return set;
    }

    /** The user as others see it, with the counts and relations worked out for the viewer. */
    static JSONObject publicFields(JSONObject user, String viewer) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        for (String name : PRIVATE_FIELDS) {
            copy.remove(name);
        }
        String userid = user.getString("userid");
        int followers = 0;
        for (Set<String> set : follows.values()) {
            if (set.contains(userid)) {
                followers++;
            }
        }
        copy.put("followers", String.valueOf(followers)).put("following", String.valueOf(followsOf(userid).size()))
                .put("isfollowed", followsOf(viewer).contains(userid) ? "1" : "0")
                .put("age", age(user.optString("birthday")));
        copy.put("friendly", ChatService.friendly(viewer, userid));
        int gifts = 0;
        for (JSONObject sent : CommonService.giftsSent) {
            gifts += sent.getString("to").equals(userid) ? number(sent.optString("num")) : 0;
        }
        return copy.put("gift_num", String.valueOf(gifts));
    }

    static String age(String birthday) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(age);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- lists

    /**
     * Other users, of the asked gender ("1"/"2"; else all) and in the asked home tab (user field
     * "tabs"; a user without it is in every tab), with an avatar when avatarstatus is 1, newest
     * first, paged by offset/limit.
     */
    private static JSONObject nearList(Map<String, String> p, String myId) throws Exception {
        String gender = p.get("gender");
        String tab = p.get("tab");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            if (user.getString("userid").equals(myId)) {
                continue;
            }
            if (("1".equals(gender) || "2".equals(gender)) && !gender.equals(user.optString("gender"))) {
                continue;
            }
            if ("1".equals(p.get("avatarstatus")) && isBlank(user.optString("avatar"))) {
                continue;
            }
            String tabs = "," + user.optString("tabs") + ",";
            if (!isBlank(tab) && !isBlank(user.optString("tabs")) && !tabs.contains("," + tab + ",")) {
                continue;
            }
            found.add(0, user);
        }
        return page(found, p, myId).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** Users ranked by the field the type names (charm, glod, ...), highest first; love_new: see loveList. */
    private static JSONObject rankList(Map<String, String> p, String myId) throws Exception {
        final String field = p.get("type") == null ? "" : p.get("type");
        if (field.equals("love_new")) {
            return loveList(p, myId);
        }
        List<JSONObject> ranked = new ArrayList<JSONObject>(users.values());
        Collections.sort(ranked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble(field, 0), a.optDouble(field, 0));
            }
        });
        JSONObject reply = page(ranked, p, myId);
        JSONArray data = reply.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            item.put("description", users.get(item.getString("userid")).optString(field, "0"))
                    .put("duration", item.optString("signsoundtime"));
        }
        return reply;
    }

    /**
     * The love ranking: each pair of users (the giver in from_*, the receiver in the user fields)
     * by friendly, the coins of the gifts the one sent the other (CommonService.giftsSent), most first.
     */
    private static JSONObject loveList(Map<String, String> p, String myId) throws Exception {
        final Map<String, Integer> friendly = new LinkedHashMap<String, Integer>();
        for (JSONObject gift : CommonService.giftsSent) {
            String pair = gift.getString("from") + ":" + gift.getString("to");
            friendly.put(pair, (friendly.containsKey(pair) ? friendly.get(pair) : 0) + number(gift.optString("coins")));
        }
        List<String> pairs = new ArrayList<String>(friendly.keySet());
        Collections.sort(pairs, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return friendly.get(b) - friendly.get(a);
            }
        });
        int offset = Math.max(number(p.get("offset")), 0);
        int limit = number(p.get("limit")) > 0 ? number(p.get("limit")) : 20;
        JSONArray data = new JSONArray();
        for (int i = offset; i < pairs.size() && i < offset + limit; i++) {
            JSONObject from = users.get(pairs.get(i).split(":")[0]);
            JSONObject item = publicFields(users.get(pairs.get(i).split(":")[1]), myId);
            item.put("from_userid", from.getString("userid")).put("from_username", from.optString("username"))
                    .put("from_nickname", from.optString("nickname")).put("from_avatar", from.optString("avatar"))
                    .put("from_vip_level", from.optString("vip_level"))
                    .put("friendly", String.valueOf(friendly.get(pairs.get(i))))
                    .put("description", String.valueOf(friendly.get(pairs.get(i))));
            data.put(item);
        }
        return ok("").put("count", pairs.size()).put("data", data);
    }

    static JSONObject page(List<JSONObject> list, Map<String, String> p, String viewer) throws Exception {
        int offset = Math.max(number(p.get("offset")), 0);
        int limit = number(p.get("limit")) > 0 ? number(p.get("limit")) : 20;
        JSONArray data = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            data.put(publicFields(list.get(i), viewer));
        }
        return ok("").put("count", list.size()).put("data", data);
    }

    /** hot: most praised first; new: newest first; follow: blogs of the users I follow. */
    private static JSONObject blogList(Map<String, String> p, String myId) throws Exception {
        final String type = p.get("type") == null ? "" : p.get("type");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject blog : blogs) {
            // voice-and-photo posts (with a sound) are the blog feed's, not the private videos'
            if (!blog.has("sound") && (!type.equals("follow") || followsOf(myId).contains(blog.getString("userid")))) {
                found.add(blog);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (type.equals("hot") && a.optLong("praise") != b.optLong("praise")) {
                    return Long.compare(b.optLong("praise"), a.optLong("praise"));
                }
                return Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        int offset = Math.max(number(p.get("offset")), 0);
        int limit = number(p.get("limit")) > 0 ? number(p.get("limit")) : 20;
        JSONArray data = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            data.put(BlogService.view(found.get(i), myId));
        }
        return ok("").put("count", found.size()).put("data", data);
    }

    private static JSONObject tab(String name, String type) throws Exception {
        return new JSONObject().put("name", name).put("type", type);
    }

    static Set<String> followsOf(String userid) {
        Set<String> set = follows.get(userid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            follows.put(userid, set);
        }
        return set;
    }

    // ---- images

    /** img.chatapp.example/avatar/<userid>.png: a user's default avatar (one colour per user). */
    private static void serveImage(HttpExchange exchange, String call) throws IOException {
        if (call.startsWith("img/file/")) {
            byte[] data;
            synchronized (AppService.class) {
                data = files.get(call.substring("img/file/".length()));
            }
            BackendServer.reply(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            return;
        }
        if (call.startsWith("img/gift/") && call.endsWith(".png")) {
            // a gift's picture (one colour per gift)
            BackendServer.reply(exchange, 200, "image/png", BackendServer.png(80, 80, call.hashCode()));
            return;
        }
        String name = call.startsWith("img/avatar/") && call.endsWith(".png")
                ? call.substring("img/avatar/".length(), call.length() - 4) : null;
        synchronized (AppService.class) {
            if (name == null || !users.containsKey(name)) {
                BackendServer.reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
        }
        BackendServer.reply(exchange, 200, "image/png", BackendServer.png(160, 160, name.hashCode()));
    }

    // ---- helpers

    /**
     * The query's parameters, then a form body's; a multipart body's text parts likewise, and each
     * file part stored and given as its URL (http://img.chatapp.example/file/N.ext), which a reply
     * may hand back and which serves the file's bytes.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // the app builds some queries unencoded: only %XX is decoded, '+' stays
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                put(params, URLDecoder.decode(key.replace("+", "%2B"), "UTF-8"),
                        URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
            for (String pair : new String(body, "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                put(params, URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
        }
        return params;
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        // ISO-8859-1 keeps each byte as one char, so the file parts come back byte for byte
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                String ext = file.group(1).lastIndexOf('.') < 0 ? "" : file.group(1).substring(file.group(1).lastIndexOf('.'));
                synchronized (AppService.class) {
                    String stored = (nextFile++) + ext;
                    files.put(stored, value.getBytes("ISO-8859-1"));
                    put(params, name.group(1), "http://img.chatapp.example/file/" + stored);
                }
            } else {
                put(params, name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    /** One value of the request; a key ending in [] is a list, as PHP reads it: every value kept, as a JSON array's text. */
    private static void put(Map<String, String> params, String key, String value) {
        try {
            params.put(key, key.endsWith("[]") ? new JSONArray(params.containsKey(key) ? params.get(key) : "[]").put(value).toString() : value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The bytes of a file a multipart request carried, by the URL params gave for it (null if none). */
    static synchronized byte[] file(String url) {
        return url == null ? null : files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Stores bytes the stand-in made (a video's cover...) as a served file, as a multipart file part is; returns its URL. */
    static synchronized String store(byte[] data, String ext) {
        String stored = (nextFile++) + ext;
        files.put(stored, data);
        return "http://img.chatapp.example/file/" + stored;
    }

    static JSONObject ok(String content) throws Exception {
        return new JSONObject().put("errno", 0).put("content", content);
    }

    static JSONObject error(int errno, String content) {
        try {
            return new JSONObject().put("errno", errno).put("content", content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BBXXPP as ShadowBBXXPP has it: the identity both ways. */
    private static String decrypt(String text) {
        return text == null ? "" : text;
    }

    private static String encrypt(String text) {
        return text;
    }

    /** "0086", "+86" and "86" are one country. */
    static String area(String areacode) {
        String code = areacode == null ? "" : areacode.trim();
        code = code.startsWith("+") ? code.substring(1) : code;
        while (code.startsWith("0")) {
            code = code.substring(1);
        }
        return code.isEmpty() ? "86" : code;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty() || text.equals("null");
    }
}
