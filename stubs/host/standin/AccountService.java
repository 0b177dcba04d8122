package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the account calls of the app's user server (user.chatapp.example: checkmobile.php,
 * lostpwd.php, modpwd.php) and for WeChat's sign-in API (api.weixin.qq.com: sns/oauth2/access_token,
 * sns/userinfo), which the app calls over HTTPS. The passwords are AppService's users' records; the
 * SMS codes are the ones AppService's verifycode.php sent; a WeChat account, the code its user's
 * approval gives the app, and the access tokens that code is exchanged for are kept here.
 */
public class AccountService implements AppService.Area {

    /** WeChat accounts by openid: openid, nickname, sex ("1" man, "2" woman), headimgurl */
    private static final Map<String, JSONObject> weixinUsers = new HashMap<String, JSONObject>();
    /** openid by the not yet used authorization code */
    private static final Map<String, String> weixinCodes = new HashMap<String, String>();
    /** openid by access token */
    private static final Map<String, String> weixinTokens = new HashMap<String, String>();

    static {
        String[] open = {"user/checkmobile.php", "user/lostpwd.php", "api/sns/oauth2/access_token", "api/sns/userinfo"};
        for (String call : open) {
            AppService.OPEN.add(call);
        }
    }

    /**
     * A WeChat user approves the app's sign-in request: returns the code WeChat hands the app
     * (its SendAuth answer), which access_token exchanges once.
     */
    public static synchronized String weixinApprove(String openid, String nickname, String sex) {
        try {
            weixinUsers.put(openid, new JSONObject().put("openid", openid).put("nickname", nickname).put("sex", Integer.parseInt(sex))
                    .put("headimgurl", "http://img.chatapp.example/wx/" + openid + ".png"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        weixinCodes.put(code, openid);
        return code;
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (call.equals("user/checkmobile.php")) {
            // 301: the number is registered (a code may be sent to it); 0: it is not
            return AppService.findUser(p.get("areacode"), p.get("mobile")) != null
                    ? AppService.error(301, "该号码已注册") : AppService.ok("该号码尚未注册");
        } else if (call.equals("user/lostpwd.php")) {
            JSONObject user = AppService.findUser(p.get("areacode"), p.get("mobile"));
            String key = AppService.area(p.get("areacode")) + ":" + p.get("mobile");
            if (user == null) {
                return AppService.error(312, "该号码尚未注册");
            }
            if (p.get("verifycode") == null || !p.get("verifycode").equals(AppService.codes.get(key))) {
                return AppService.error(302, "验证码错误");
            }
            AppService.codes.remove(key);
            user.put("password", p.get("password"));
            return AppService.ok("密码已重置");
        } else if (call.equals("user/modpwd.php")) {
            if (!me.optString("password").equals(p.get("password"))) {
                return AppService.error(305, "原密码错误");
            }
            me.put("password", p.get("newpwd"));
            return AppService.ok("密码修改成功");
        } else if (call.equals("api/sns/oauth2/access_token")) {
            // Here a code stays usable until exchanged, and appid and secret are not checked;
            // WeChat rejects a code after five minutes and checks both.
            String openid = weixinCodes.remove(p.get("code"));
            if (openid == null) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            weixinTokens.put(token, openid);
            // Tokens here never expire despite expires_in 7200, while WeChat's end after that many
            // seconds.
            return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", openid)
                    .put("scope", "snsapi_userinfo");
        } else if (call.equals("api/sns/userinfo")) {
            String openid = weixinTokens.get(p.get("access_token"));
            if (openid == null || !openid.equals(p.get("openid"))) {
                return new JSONObject().put("errcode", 40001).put("errmsg", "invalid access_token");
            }
            return weixinUsers.get(openid);
        }
        return null;
    }
}
