package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the chat's calls on the app's servers (registered in AppService's AREAS):
 * message/upload.php stores a voice, image or video file that a chat message carries and answers
 * its mid; message/geturl.php{mid} gives that file back (a redirect to where the stand-in serves
 * it; with cover=1 a video's cover picture); friend/recommend.php lists the users the operator
 * recommends that the user doesn't follow; gift/gift_send takes the gift's price from the sender's coins,
 * records the gift in CommonService.giftsSent and raises the two users' friendliness, which
 * getinfo gives as friendly (short of coins, its 502 offers the wallet's coin products). It also holds the secretary users 8000 and 9000, whose info the
 * app fetches at login. State is in memory: what uploads stored, by mid.
 */
public class ChatService implements AppService.Area {

    /** the users the operator recommends (friend/recommend.php lists those the asker doesn't follow) */
    static final java.util.Set<String> recommended = new java.util.LinkedHashSet<String>();
    /** uploaded files by mid: {url, mediatype, userid} */
    static final Map<String, JSONObject> media = new LinkedHashMap<String, JSONObject>();
    private static int nextMid = 1;

    static {
        // a message's media is fetched by its URL alone (the downloader and image loader send no session)
        AppService.OPEN.add("message/geturl.php");
        secretaries();
    }

    /** The secretary users, always on the server (AppService.reset keeps them). */
    static void secretaries() {
        secretary("8000", "小秘书");
        secretary("9000", "客服小秘书");
    }

    /** A secretary account as the server holds it (no mobile: nobody logs in with it). */
    private static void secretary(String userid, String nickname) {
        try {
            AppService.users.put(userid, new JSONObject().put("userid", userid).put("username", userid)
                    .put("nickname", nickname).put("gender", "2").put("birthday", "").put("province", "").put("city", "")
                    .put("signtext", "").put("avatar", "http://img.chatapp.example/avatar/" + userid + ".png")
                    .put("avatar_large", "http://img.chatapp.example/avatar/" + userid + ".png").put("avatar_verify", "1")
                    .put("level", "1").put("vip_level", "0").put("goldcoin", "0").put("videocoin", "0").put("charm", "0")
                    .put("pictrues", "0").put("max_pictrues", "8").put("medal_id", new JSONArray()).put("online", "1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The operator recommends the user to others. */
    public static synchronized void recommend(String userid) {
        recommended.add(userid);
    }

    /** A file that userid's client uploaded for a message (e.g. a peer's voice); returns its mid. */
    public static String upload(String userid, byte[] data, String ext, String mediatype) throws Exception {
        return upload(userid, AppService.store(data, ext), mediatype);
    }

    static synchronized String upload(String userid, String url, String mediatype) throws Exception {
        String mid = String.valueOf(nextMid++);
        media.put(mid, new JSONObject().put("url", url).put("mediatype", mediatype).put("userid", userid));
        return mid;
    }

    /** The upload stored under mid (url, mediatype, userid), or null. */
    public static synchronized JSONObject media(String mid) {
        return media.get(mid);
    }

    /** The friendliness (亲密度) of two users: what the gifts between them raised. */
    static String friendly(String a, String b) throws Exception {
        float total = 0;
        for (JSONObject sent : CommonService.giftsSent) {
            if ((sent.optString("from").equals(a) && sent.optString("to").equals(b)) || (sent.optString("from").equals(b) && sent.optString("to").equals(a))) {
                total += (float) sent.optDouble("friendly", 0);
            }
        }
        return String.valueOf(total);
    }

    /** A video's cover picture in the size asked for, stored and served as an upload is; returns its URL. */
    static String cover(int w, int h, String video) throws java.io.IOException {
        return AppService.store(BackendServer.png(w, h, video.hashCode()), ".png");
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (call.equals("message/upload.php")) {
            if (AppService.file(p.get("attachment")) == null) {
                return AppService.error(1, "上传失败").put("is_resend", 1);
            }
            return AppService.ok("").put("mid", upload(me.getString("userid"), p.get("attachment"), p.get("mediatype")));
        } else if (call.equals("message/geturl.php")) {
            JSONObject file = media(p.get("mid"));
            if (file == null) {
                return 404;
            }
            if ("1".equals(p.get("cover")) && !file.has("cover")) {
                // the video's cover, made once in the size asked for
                file.put("cover", cover(AppService.number(p.get("w")), AppService.number(p.get("h")), p.get("mid")));
            }
            // where the stand-in serves the file
            exchange.getResponseHeaders().set("Location", file.getString("1".equals(p.get("cover")) ? "cover" : "url"));
            return 302;
        } else if (call.equals("gift/gift_send")) {
            JSONObject gift = null;
            for (JSONObject item : CommonService.gifts) {
                gift = item.getString("id").equals(p.get("id")) ? item : gift;
            }
            JSONObject to = AppService.users.get(p.get("userid"));
            if (gift == null || to == null) {
                return AppService.error(503, "礼物已下架");
            }
            int num = Math.max(AppService.number(p.get("num")), 1);
            int coins = AppService.number(gift.getString("price")) * num;
            if (CommonService.balance(me) < coins) {
                // the recharge offer: the wallet's coin products
                return AppService.error(502, "金币不足").put("data", WalletService.coinOffers()).put("skipurl", "").put("titledesc", "金币不足，请先充值")
                        .put("url", "").put("pay_modes", WalletService.coinPayModes());
            }
            CommonService.credit(me.getString("userid"), -coins);
            float raise = Float.parseFloat(gift.optString("friendly", "0")) * num;
            CommonService.giftsSent.add(new JSONObject().put("from", me.getString("userid")).put("to", to.getString("userid"))
                    .put("giftid", gift.getString("id")).put("num", num).put("coins", coins).put("friendly", raise)
                    .put("time", System.currentTimeMillis() / 1000L));
            return AppService.ok("赠送成功").put("data", new JSONObject().put("gold", coins).put("friendly", String.valueOf(raise)));
        } else if (call.equals("friend/recommend.php")) {
            JSONArray data = new JSONArray();
            for (String userid : recommended) {
                JSONObject user = AppService.users.get(userid);
                if (user != null && !userid.equals(me.getString("userid")) && !AppService.followsOf(me.getString("userid")).contains(userid)) {
                    data.put(new JSONObject().put("userid", userid).put("avatar", user.optString("avatar"))
                            .put("nickname", user.optString("nickname")));
                }
            }
            return AppService.ok("").put("custom_msg", "关注她们，开始聊天吧").put("description", "为你推荐").put("data", data);
        }
        return null;
    }
}
