package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's blog servers: the blog feed and private videos (blogvideo.*), blog
 * details and guest seats (service.example, blog.service.example), comments (api.example, and
 * blogvideo.example that the private-video screen posts to), the voice-and-photo upload and
 * publish (blog.app.example), the blog permission (user_perm.php) and the share list
 * (share.chatapp.example/shareapi.php). Blogs are AppService.blogs and their authors
 * AppService.users; praises, unlocks and comments are kept here. Every reply is worked out from
 * that state and the request; dates go out as the text the app shows (刚刚, N分钟前, ...).
 */
public class BlogService implements AppService.Area {

    /** userids that praised each blog id */
    static final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();
    /** userids that unlocked each blog id */
    static final Map<String, Set<String>> unlocks = new HashMap<String, Set<String>>();
    /** comments, oldest first: id, blog_id, userid, content, replyto_userid, time */
    static final List<JSONObject> comments = new ArrayList<JSONObject>();
    /** the share targets shareapi.php lists (type, title, body, prize) */
    static final Map<String, JSONObject> shareTargets = new LinkedHashMap<String, JSONObject>();
    private static int nextComment = 1;

    public static void reset() {
        praises.clear();
        unlocks.clear();
        comments.clear();
        shareTargets.clear();
        nextComment = 1;
    }

    /** A share target of the share page (type weixin, weixin_moments, qq, qzone, sms, sina_weibo). */
    public static void addShareTarget(String type, String title, String body, String prize) throws Exception {
        shareTargets.put(type, new JSONObject().put("type", type).put("title", title).put("body", body).put("prize", prize));
    }

    /** A photo-and-voice post of the user (as blog_publish.php stores one); returns it. */
    public static JSONObject addPhotoBlog(String userid, String sound, String soundtime, String image) throws Exception {
        JSONObject blog = AppService.addBlog(userid, "").put("sound", sound).put("soundtime", soundtime)
                .put("picture", image).put("images", new JSONArray().put(image));
        return blog;
    }

    /** A comment of the user on the blog (as comment_publish.php stores one); returns it. */
    public static JSONObject addComment(String blogId, String userid, String content, String replyto) throws Exception {
        JSONObject comment = new JSONObject().put("id", String.valueOf(nextComment++)).put("blog_id", blogId)
                .put("userid", userid).put("content", content).put("time", System.currentTimeMillis() / 1000)
                .put("replyto_userid", replyto == null ? "" : replyto);
        comments.add(comment);
        return comment;
    }

    public static List<JSONObject> blogsOf(String userid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject blog : AppService.blogs) {
            if (blog.optString("userid").equals(userid)) {
                list.add(blog);
            }
        }
        return list;
    }

    public static List<JSONObject> commentsOf(String blogId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : comments) {
            if (comment.optString("blog_id").equals(blogId)) {
                list.add(comment);
            }
        }
        return list;
    }

    @Override
    public Object answer(String call, Map<String, String> p, JSONObject me, HttpExchange exchange) throws Exception {
        if (me == null) {
            // another area's call that needs no session (message/geturl.php): none of these is one
            return null;
        }
        String myId = me.getString("userid");
        String name = call.substring(call.indexOf('/') + 1);
        String label = call.substring(0, call.indexOf('/'));
        if (call.equals("user/user_perm.php")) {
            JSONObject perm = new JSONObject().put("perm", me.optString("blogperm", "1"))
                    .put("url", "http://m.chatapp.example/help/blog.php?userid=" + myId);
            return AppService.ok("").put("data", new JSONObject().put("blogPerm", perm));
        } else if (call.equals("share/shareapi.php")) {
            return shareApi(myId);
        } else if (!(label.equals("blogvideo") || label.equals("blog") || label.equals("service") || label.equals("api"))) {
            return null;
        }
        if (name.equals("blog_list.php")) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject blog : AppService.blogs) {
                // no userid: the community feed of voice-and-photo posts (videos are the 私房 tab's); a userid: all that user's posts
                if (AppService.isBlank(p.get("userid")) ? blog.has("sound") : p.get("userid").equals(blog.getString("userid"))) {
                    found.add(0, blog);
                }
            }
            return page(found, p, myId);
        } else if (name.equals("blog_detail.php")) {
            JSONObject blog = blog(p.get("blog_id"));
            if (blog == null) {
                return AppService.error(1, "动态不存在");
            }
            blog.put("view", String.valueOf(AppService.number(blog.optString("view")) + 1));
            JSONObject reply = view(blog, myId).put("errno", 0);
            return reply.put("hot", String.valueOf(AppService.number(reply.getString("praise"))
                    + AppService.number(reply.getString("comments")) + AppService.number(reply.getString("gifts"))));
        } else if (name.equals("member_list.php")) {
            return guests(p);
        } else if (name.equals("blog_praise.php")) {
            JSONObject blog = blog(p.get("blog_id"));
            if (blog == null) {
                return AppService.error(1, "动态不存在");
            }
            if (!of(praises, blog.getString("id")).add(myId)) {
                return AppService.error(2, "你已经赞过了");
            }
            blog.put("praise", String.valueOf(AppService.number(blog.optString("praise")) + 1));
            return AppService.ok("点赞成功");
        } else if (name.equals("blog_unlock.php")) {
            return unlock(p.get("blog_id"), me);
        } else if (name.equals("blog_delete.php")) {
            JSONObject blog = blog(p.get("blog_id"));
            if (blog == null || !blog.getString("userid").equals(myId)) {
                return AppService.error(1, "只能删除自己的动态");
            }
            AppService.blogs.remove(blog);
            return AppService.ok("删除成功");
        } else if (name.equals("upload.php")) {
            // the multipart file is stored by AppService; its URL is what the post then names
            if (AppService.file(p.get("attachment")) == null) {
                return AppService.error(1, "上传失败");
            }
            return AppService.ok("").put("url", p.get("attachment"));
        } else if (name.equals("blog_publish.php")) {
            return publish(label, p, myId);
        } else if (name.equals("comment_list.php")) {
            List<JSONObject> list = commentsOf(p.get("blog_id"));
            Collections.reverse(list);
            int offset = Math.max(AppService.number(p.get("offset")), 0);
            int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
            JSONArray data = new JSONArray();
            for (int i = offset; i < list.size() && i < offset + limit; i++) {
                data.put(comment(list.get(i)));
            }
            return AppService.ok("").put("count", String.valueOf(list.size())).put("data", data);
        } else if (name.equals("comment_publish.php")) {
            if (blog(p.get("blog_id")) == null) {
                return AppService.error(1, "动态不存在");
            }
            if (AppService.isBlank(p.get("content"))) {
                return AppService.error(2, "评论内容不能为空");
            }
            JSONObject comment = addComment(p.get("blog_id"), myId, p.get("content"), p.get("replyto_userid"));
            return AppService.ok("").put("comment_id", comment.getString("id")).put("dateline", when(comment.getLong("time")));
        } else if (name.equals("comment_delete.php")) {
            for (JSONObject comment : comments) {
                if (comment.getString("id").equals(p.get("comment_id"))) {
                    JSONObject blog = blog(comment.getString("blog_id"));
                    if (!comment.getString("userid").equals(myId) && (blog == null || !blog.getString("userid").equals(myId))) {
                        return AppService.error(2, "无权删除这条评论");
                    }
                    comments.remove(comment);
                    return AppService.ok("删除成功");
                }
            }
            return AppService.error(1, "评论不存在");
        }
        return null;
    }

    /** The blog as the viewer sees it: its author's fields, counts, the viewer's praise and lock, dates as text. */
    static JSONObject view(JSONObject blog, String viewer) throws Exception {
        JSONObject copy = new JSONObject(blog.toString());
        JSONObject user = AppService.users.get(blog.getString("userid"));
        if (user != null) {
            copy.put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
                    .put("gender", user.optString("gender")).put("age", AppService.age(user.optString("birthday")))
                    .put("vip_level", user.optString("vip_level"));
        }
        List<JSONObject> list = commentsOf(blog.getString("id"));
        JSONArray latest = new JSONArray();
        for (int i = list.size() - 1; i >= 0 && latest.length() < 3; i--) {
            latest.put(comment(list.get(i)));
        }
        copy.put("comments", String.valueOf(list.size())).put("comment_list", latest)
                .put("is_praise", of(praises, blog.getString("id")).contains(viewer) ? "1" : "0")
                .put("dateline", when(blog.optLong("dateline")))
                .put("share_title", blog.optString("video_desc")).put("share_pic", picture(blog))
                .put("share_add", "http://share.chatapp.example/blog.php?id=" + blog.getString("id"));
        if (locked(blog, viewer)) {
            copy.put("video_status", "3").put("status_desc", blog.optInt("price") + "金币解锁");
        }
        return copy;
    }

    private static JSONObject page(List<JSONObject> list, Map<String, String> p, String viewer) throws Exception {
        int offset = Math.max(AppService.number(p.get("offset")), 0);
        int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
        JSONArray data = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            data.put(view(list.get(i), viewer));
        }
        return AppService.ok("").put("count", list.size()).put("data", data);
    }

    private static JSONObject comment(JSONObject comment) throws Exception {
        JSONObject user = AppService.users.get(comment.getString("userid"));
        JSONObject to = AppService.users.get(comment.optString("replyto_userid"));
        return new JSONObject().put("id", comment.getString("id")).put("blog_id", comment.getString("blog_id"))
                .put("content", comment.getString("content")).put("userid", comment.getString("userid"))
                .put("nickname", user == null ? "" : user.optString("nickname")).put("avatar", user == null ? "" : user.optString("avatar"))
                .put("avatar_verify", user == null ? "0" : user.optString("avatar_verify"))
                .put("vip_level", user == null ? "0" : user.optString("vip_level"))
                .put("replyto_userid", comment.optString("replyto_userid"))
                .put("replyto_nickname", to == null ? "" : to.optString("nickname"))
                .put("dateline", when(comment.optLong("time")));
    }

    /** The guest seats of a blog: those who praised or commented on it, by how often (hot). */
    private static JSONObject guests(Map<String, String> p) throws Exception {
        String blogId = p.get("blog_id");
        Map<String, Integer> hot = new LinkedHashMap<String, Integer>();
        for (String userid : of(praises, blogId)) {
            hot.put(userid, 1);
        }
        for (JSONObject comment : commentsOf(blogId)) {
            String userid = comment.getString("userid");
            hot.put(userid, hot.containsKey(userid) ? hot.get(userid) + 1 : 1);
        }
        List<String> ids = new ArrayList<String>(hot.keySet());
        int offset = Math.max(AppService.number(p.get("offset")), 0);
        int limit = AppService.number(p.get("limit")) > 0 ? AppService.number(p.get("limit")) : 20;
        JSONArray data = new JSONArray();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JSONObject user = AppService.users.get(ids.get(i));
            data.put(new JSONObject().put("userid", ids.get(i)).put("nickname", user.optString("nickname"))
                    .put("avatar", user.optString("avatar")).put("avatar_verify", user.optString("avatar_verify"))
                    .put("gender", user.optString("gender")).put("vip_level", user.optString("vip_level"))
                    .put("hot", String.valueOf(hot.get(ids.get(i)))).put("gift_id", "").put("gift_img", "").put("gift_name", ""));
        }
        return AppService.ok(ids.isEmpty() ? "还没有贵宾，快来抢座吧" : "").put("data", data);
    }

    /** A locked video: unlocked at its price in coins, paid from the viewer's balance. */
    private static JSONObject unlock(String blogId, JSONObject me) throws Exception {
        JSONObject blog = blog(blogId);
        String myId = me.getString("userid");
        if (blog == null) {
            return AppService.error(1, "视频不存在");
        }
        if (!locked(blog, myId)) {
            return AppService.ok("已解锁");
        }
        int price = blog.optInt("price");
        if (CommonService.balance(me) < price) {
            return AppService.error(502, "金币不足，解锁需要" + price + "金币").put("data", "[]").put("skipurl", "liaoba://payment")
                    .put("titledesc", "解锁需要" + price + "金币，你还有" + CommonService.balance(me) + "金币")
                    .put("url", "http://payment.chatapp.example/recharge.php?userid=" + myId).put("pay_modes", "alipay,unionpay");
        }
        CommonService.credit(myId, -price);
        of(unlocks, blog.getString("id")).add(myId);
        return AppService.ok("解锁成功");
    }

    /** blog_publish.php: a video (blogvideo: attachment, cover, content) or a voice-and-photo post (blog: sound, images[]). */
    private static JSONObject publish(String label, Map<String, String> p, String myId) throws Exception {
        if (label.equals("blogvideo")) {
            if (AppService.file(p.get("attachment")) == null) {
                return AppService.error(1, "上传失败，请重新上传视频");
            }
            if (AppService.isBlank(p.get("content"))) {
                return AppService.error(2, "请填写视频描述");
            }
            // a recorded video comes without a cover (the app sends one only for a picked video): the server makes it, as for a chat video
            JSONObject blog = AppService.addBlog(myId, p.get("content")).put("video", p.get("attachment"))
                    .put("video_photo", p.get("cover") == null ? ChatService.cover(640, 480, p.get("attachment")) : p.get("cover")).put("camera", p.get("camera"))
                    .put("videotime", p.get("videotime"));
            return AppService.ok("发布成功").put("blog_id", blog.getString("id"));
        }
        if (AppService.isBlank(p.get("sound"))) {
            return AppService.error(1, "请先录制语音再发布");
        }
        JSONArray images = new JSONArray(p.get("images[]") == null ? "[]" : p.get("images[]"));
        if (images.length() == 0) {
            return AppService.error(2, "请至少选择一张图片");
        }
        JSONObject blog = addPhotoBlog(myId, p.get("sound"), p.get("soundtime"), images.getString(0)).put("images", images);
        return AppService.ok("发布成功").put("blog_id", blog.getString("id"));
    }

    private static JSONObject shareApi(String myId) throws Exception {
        String invite = "http://m.chatapp.example/invite/?userid=" + myId;
        JSONArray data = new JSONArray();
        for (JSONObject target : shareTargets.values()) {
            data.put(new JSONObject(target.toString()).put("url", invite).put("appid", "")
                    .put("imgurl", "http://img.chatapp.example/avatar/" + myId + ".png"));
        }
        int shareCoins = 0;
        for (JSONObject target : shareTargets.values()) {
            shareCoins = Math.max(shareCoins, AppService.number(target.optString("prize")));
        }
        JSONObject config = new JSONObject()
                .put("share_reward", new JSONObject().put("title", "分享奖励").put("content", "每次分享最多得" + shareCoins + "金币"))
                .put("register_reward", new JSONObject().put("title", "邀请奖励").put("content", "好友通过你的邀请注册，你得" + shareCoins + "金币"))
                .put("invite_url", new JSONObject().put("content", invite));
        return AppService.ok("").put("data", data).put("config", config);
    }

    private static boolean locked(JSONObject blog, String viewer) {
        return blog.optInt("price") > 0 && !blog.optString("userid").equals(viewer)
                && !of(unlocks, blog.optString("id")).contains(viewer);
    }

    private static String picture(JSONObject blog) {
        return AppService.isBlank(blog.optString("video_photo")) ? blog.optString("picture") : blog.optString("video_photo");
    }

    static JSONObject blog(String id) {
        for (JSONObject blog : AppService.blogs) {
            if (blog.optString("id").equals(id)) {
                return blog;
            }
        }
        return null;
    }

    private static Set<String> of(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(key, set);
        }
        return set;
    }

    /** How the app shows a time: 刚刚, N分钟前, N小时前, then month-day and time. */
    static String when(long seconds) {
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
