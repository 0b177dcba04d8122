package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the calls of the app's voice and video calls (an AppService area): the rating after
 * a call (user/score.php). State is in memory, stored by earlier requests; replies are in the fields
 * the app's parsers read.
 */
public class CallService implements AppService.Area {

    /** ratings given after calls: {from, to, score, time} */
    static final List<JSONObject> scores = new ArrayList<JSONObject>();

    public static List<JSONObject> scores() {
        synchronized (AppService.class) {
            return new ArrayList<JSONObject>(scores);
        }
    }

    public static void reset() {
        synchronized (AppService.class) {
            scores.clear();
        }
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        String myId = me.getString("userid");
        if (call.equals("user/score.php")) {
            int score = AppService.number(p.get("score"));
            if (AppService.users.get(p.get("to_userid")) == null || score < 1 || score > 5) {
                return AppService.error(1, "评价失败");
            }
            scores.add(new JSONObject().put("from", myId).put("to", p.get("to_userid")).put("score", score)
                    .put("time", System.currentTimeMillis() / 1000L));
            return AppService.ok("评价成功");
        }
        return null;
    }
}
