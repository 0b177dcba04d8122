package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stands in for the servers of the home, profile, ranking and chat-matching screens (an AppService
 * area): the calls of another user's profile that no other area serves (gifts received, blog
 * summary, praise of a voice signature) and chat matching (chat/*.php: a boy's request, a girl
 * taking orders, the match pushed to both through the SIP engine stand-in). State is in memory,
 * stored by earlier requests or a test's seeding; replies are in the fields the app's parsers read.
 */
public class HomeService implements AppService.Area {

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
        return null;
    }
}
