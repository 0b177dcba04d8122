package standin;

import com.evnotor.ubk.sdk.util.SignatureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Stands in for the ad SDK's server (com.evnotor, ServerConfig.serverUrl, host ads.example).
 * Requests are POSTs of the SDK's ApiRequest JSON; replies are {retcode, data, errmsg} with data
 * encrypted by the SDK's SignatureUtil under the calling app's key. Everything it answers comes
 * from what was stored before: apps and their keys, config, the ad inventory (seeded by a test),
 * and the devices, events and reports the SDK sent. It also serves the SDK's images, the ad
 * creatives and the advertised APKs (with Range).
 */
public class AdService implements HttpHandler {

    private static final Map<Integer, String> appKeys = new HashMap<Integer, String>();
    private static final Map<Integer, JSONObject> configs = new HashMap<Integer, JSONObject>();
    private static final Map<Integer, String> notifyConfigs = new HashMap<Integer, String>();
    /** advertised apps by package: {appid, appname, pkg_name, sort, adlist} */
    private static final Map<String, JSONObject> inventory = new LinkedHashMap<String, JSONObject>();
    private static final Map<Long, JSONObject> devices = new LinkedHashMap<Long, JSONObject>();
    private static final Map<Long, List<JSONObject>> events = new HashMap<Long, List<JSONObject>>();
    private static final Map<Long, Map<String, Object>> activeParams = new HashMap<Long, Map<String, Object>>();
    private static final List<Long> activated = new ArrayList<Long>();
    private static final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
    private static long inventoryTime = 0;
    private static int nextAdId = 1;

    // ---- seeding (what a host app or an advertiser set up on the real server)

    public static synchronized void addApp(int appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    public static synchronized void setConfig(int appId, String key, Object value) {
        JSONObject config = configs.get(appId);
        if (config == null) {
            config = new JSONObject();
            configs.put(appId, config);
        }
        try {
            config.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void setNotifyConfig(int appId, String json) {
        notifyConfigs.put(appId, json);
    }

    /**
     * Adds an ad of the given type for the app pkgName and returns it; a test may change its
     * fields. URLs starting with "/" are served here.
     */
    public static synchronized JSONObject addAd(int adType, String pkgName) {
        try {
            JSONObject app = inventory.get(pkgName);
            if (app == null) {
                app = new JSONObject().put("appid", 2000 + inventory.size()).put("appname", "App " + pkgName)
                        .put("pkg_name", pkgName).put("sort", inventory.size()).put("adlist", new JSONArray());
                inventory.put(pkgName, app);
            }
            int id = nextAdId++;
            JSONObject ad = new JSONObject().put("ad_id", id).put("ad_type", adType)
                    .put("ad_title", "Ad " + id + " " + pkgName).put("ad_desc", "Get " + pkgName)
                    .put("ad_url", "/ubk/creative/" + id + ".png").put("ad_down_url", "/ubk/apk/" + pkgName + ".apk")
                    .put("ad_def_down_url", "/ubk/apk/" + pkgName + ".apk").put("pkg_name", pkgName)
                    .put("md5_sign", md5(apk(pkgName))).put("logo", "/ubk/creative/" + id + "-logo.png")
                    .put("width", 640).put("height", 100)
                    .put("clickdo", new JSONObject().put("click_type", 0).put("is_closed", 1).put("click_url", ""))
                    .put("showinfo", new JSONObject().put("show_close_btn", 1).put("show_type", 0).put("prompt_type", 0));
            app.getJSONArray("adlist").put(ad);
            inventoryTime = System.currentTimeMillis() / 1000;
            return ad;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        appKeys.clear();
        configs.clear();
        notifyConfigs.clear();
        inventory.clear();
        devices.clear();
        events.clear();
        activeParams.clear();
        activated.clear();
        received.clear();
        inventoryTime = 0;
    }

    // ---- what the SDK sent

    /**
     * The request envelopes received on a path, oldest first.
     */
    public static synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    public static synchronized List<JSONObject> events(long devId) {
        List<JSONObject> list = events.get(devId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    public static synchronized JSONObject device(long devId) {
        return devices.get(devId);
    }

    public static synchronized boolean isActivated(long devId) {
        return activated.contains(devId);
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            serveFile(exchange, path);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        JSONObject reply;
        try {
            reply = answer(path, new JSONObject(body), "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            reply = envelope(400, null, null, "bad request: " + e);
        }
        if (reply == null) {
            BackendServer.reply(exchange, 404, "text/plain", ("no such call " + path).getBytes("UTF-8"));
        } else {
            BackendServer.reply(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes("UTF-8"));
        }
    }

    private static synchronized JSONObject answer(String path, JSONObject request, String base) throws Exception {
        List<JSONObject> list = received.get(path);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            received.put(path, list);
        }
        list.add(request);
        int appId = request.optInt("appid");
        String key = appKeys.get(appId);
        if (key == null) {
            return envelope(101, null, null, "unknown app " + appId);
        }
        long devId = request.optLong("devid");
        String data = request.optString("data", "");
        if (path.equals("/ubk/sdk_config")) {
            JSONObject config = configs.get(appId);
            return envelope(0, (config == null ? new JSONObject() : config).toString(), key, null);
        } else if (path.equals("/ubk/register_device")) {
            long id = 100001 + devices.size();
            devices.put(id, new JSONObject(data));
            return envelope(0, new JSONObject().put("devid", id).toString(), key, null);
        } else if (path.equals("/ubk/notify_config")) {
            return envelope(0, notifyConfigs.get(appId), key, null);
        }
        if (!devices.containsKey(devId)) {
            return envelope(103, null, null, "device not found");
        }
        if (path.equals("/ubk/recommend_list")) {
            return envelope(0, recommendList(appId, base), key, null);
        } else if (path.equals("/ubk/report_event")) {
            JSONArray list2 = new JSONObject(data).getJSONArray("event_list");
            for (int i = 0; i < list2.length(); i++) {
                eventsOf(devId).add(list2.getJSONObject(i));
            }
            return envelope(0, null, null, null);
        } else if (path.equals("/ubk/report_utype") || path.equals("/ubk/report_startup")
                || path.equals("/ubk/report_day") || path.equals("/ubk/report_error")) {
            new JSONObject(data);
            return envelope(0, null, null, null);
        } else if (path.equals("/ubk/report_active")) {
            Map<String, Object> params = params(request);
            if (!SignatureUtil.signHmacSha1("POST", path, params, key).equals(request.optString("sign"))) {
                return envelope(104, null, null, "bad sign");
            }
            String token = UUID.randomUUID().toString();
            params.put("sign", request.optString("sign"));
            params.put("token", token);
            activeParams.put(devId, params);
            return envelope(0, new JSONObject().put("token", token).toString(), key, null);
        } else if (path.equals("/ubk/active_verify")) {
            Map<String, Object> params = activeParams.get(devId);
            String expected = params == null ? null : SignatureUtil.signHmacSha1("POST", path, params, key);
            if (expected == null || !expected.equals(SignatureUtil.decrypt(data, key.getBytes()))) {
                return envelope(104, null, null, "verify failed");
            }
            activated.add(devId);
            return envelope(0, null, null, null);
        }
        return null;
    }

    private static List<JSONObject> eventsOf(long devId) {
        List<JSONObject> list = events.get(devId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            events.put(devId, list);
        }
        return list;
    }

    /**
     * The envelope's fields as the SDK's ApiRequest.toMap gives them (absent ones as "").
     */
    private static Map<String, Object> params(JSONObject request) {
        Map<String, Object> params = new HashMap<String, Object>();
        String[] keys = {"devid", "appid", "sdk_ver", "app_ver", "channel", "os_type", "data"};
        for (String name : keys) {
            params.put(name, request.optString(name, ""));
        }
        return params;
    }

    /**
     * Every advertised app but the caller itself; "" when there is none.
     */
    private static String recommendList(int appId, String base) throws Exception {
        JSONArray apps = new JSONArray();
        for (JSONObject app : inventory.values()) {
            if (app.getInt("appid") == appId) {
                continue;
            }
            JSONObject copy = new JSONObject(app.toString());
            JSONArray ads = copy.getJSONArray("adlist");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                String[] urls = {"ad_url", "ad_down_url", "ad_def_down_url", "logo"};
                for (String name : urls) {
                    if (ad.optString(name).startsWith("/")) {
                        ad.put(name, base + ad.getString(name));
                    }
                }
            }
            apps.put(copy);
        }
        if (apps.length() == 0) {
            return null;
        }
        return new JSONObject().put("timestamp", inventoryTime).put("applist", apps).toString();
    }

    private static JSONObject envelope(int retcode, String data, String key, String errmsg) {
        try {
            JSONObject reply = new JSONObject().put("retcode", retcode)
                    .put("data", data == null ? "" : SignatureUtil.encrypt(data, key.getBytes()));
            if (errmsg != null) {
                reply.put("errmsg", errmsg);
            }
            return reply;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files

    private static final Pattern CREATIVE = Pattern.compile("/ubk/creative/(\\d+)(-logo)?\\.png");

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Matcher creative = CREATIVE.matcher(path);
        if (path.startsWith("/ubk/images/") || path.startsWith("/ubk/recommend/images/")) {
            BackendServer.reply(exchange, 200, "image/png", BackendServer.png(120, 120, path.hashCode()));
        } else if (creative.matches()) {
            JSONObject ad = findAd(Integer.parseInt(creative.group(1)));
            if (ad == null) {
                BackendServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else if (creative.group(2) != null) {
                BackendServer.reply(exchange, 200, "image/png", BackendServer.png(96, 96, path.hashCode()));
            } else {
                BackendServer.reply(exchange, 200, "image/png", BackendServer.png(ad.optInt("width", 640), ad.optInt("height", 100), path.hashCode()));
            }
        } else if (path.startsWith("/ubk/apk/") && path.endsWith(".apk")) {
            String pkg = path.substring("/ubk/apk/".length(), path.length() - 4);
            synchronized (AdService.class) {
                if (!inventory.containsKey(pkg)) {
                    BackendServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
            }
            serveRange(exchange, apk(pkg));
        } else {
            BackendServer.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static synchronized JSONObject findAd(int adId) {
        for (JSONObject app : inventory.values()) {
            JSONArray ads = app.optJSONArray("adlist");
            for (int i = 0; i < ads.length(); i++) {
                if (ads.optJSONObject(i).optInt("ad_id") == adId) {
                    return ads.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /**
     * "Range: bytes=a-b" gets 206 with bytes a..min(b, end); no Range gets the whole file.
     */
    private void serveRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // A suffix range such as bytes=-500 does not match and gets the whole file with 200, where
        // HTTP Range support would send the last 500 bytes.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) {
            BackendServer.reply(exchange, 200, "application/vnd.android.package-archive", file);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        if (from > to) {
            BackendServer.reply(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(file, from, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        BackendServer.reply(exchange, 206, "application/vnd.android.package-archive", part);
    }

    /**
     * The APK of an advertised package: its name's bytes repeated to 200 KB.
     */
    public static byte[] apk(String pkg) {
        byte[] name = ("APK " + pkg + "\n").getBytes();
        byte[] file = new byte[200 * 1024];
        for (int i = 0; i < file.length; i++) {
            file[i] = name[i % name.length];
        }
        return file;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
