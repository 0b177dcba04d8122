/*
 * Wraps the app's server endpoints as static methods, so callers get an HttpResult from one call
 * without building requests themselves. Each request method makes its own HttpHelper, fills a
 * PostParams body or a query string, and returns whatever post or get gives back. Account, device
 * and OAuth calls add a "pwd" signature: the MD5 of the MD5 of their fields joined in a fixed
 * order, followed by a fixed key string, so the server can recheck it. The static protocol and
 * uploadUrl constants are the only state in the class; device identifiers and stored user values
 * are read fresh on every call. A few methods only build URL strings, and uploadVideo hands a
 * request to UploadService instead of returning a result.
 */
package com.evnelix.model.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alexbbb.uploadservice.UploadService;
import com.alexbbb.uploadservice.f;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.entity.TXCallCdrLog;
import com.evnelix.control.device.DeviceIds;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.HttpHelper.PostParam;
import com.evnelix.model.net.HttpHelper.PostParams;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserLoginInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class ServerApi {
    /**
     * Prefix of almost every URL below. The Weixin calls add "s" to it, so changing it also
     * changes their scheme; connectOAuth and gkConfig write their scheme out and do not use it.
     */
    public static final String protocol = "http";
    // upload.php?mediatype="video"
    public static final String uploadUrl = protocol + "://message.chatapp.example/upload.php";

    /**
     * Plain GET with no parameters or signature; the HttpResult is returned unchanged.
     */
    public static HttpResult shareApiRequest() {

        String url = protocol + "://share.chatapp.example/shareapi.php";
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;

    }

    /**
     * Only builds and returns the share page address with its fixed t=4 query; nothing is sent.
     */
    public static String shareUrl() {
        return protocol + "://share.chatapp.example/share.php?t=4";

    }

    /**
     * Builds a query string that carries the login credentials and device identifiers, plus a pwd
     * signature over the same values. No request is sent; the string is returned for the caller to
     * append.
     */
    public static String buildAuthQuery(UserLoginInfo usersInfo) {
        String userCountry = usersInfo.getUserCountry();
        String loginUserName = usersInfo.getLoginUserName();
        String userPassword = usersInfo.getUserPassword();
        String userToken = usersInfo.getToken();
        String userid = usersInfo.getUserid();
        String andriodId = DeviceIds.getImei();
        String mac = NetworkUtils.getMacAddress2();
        String simid = DeviceIds.getImsi();

        // Java string concatenation turns null into the text "null", so a missing token becomes an
        // empty string in both the signature and the query. The other fields get no such guard.
        if (userToken == null) {
            userToken = "";
        }
        // Despite the variable name, this is the serverCrptyEncrypt output of the password, not an
        // MD5 hash. The same value goes into the signature and into the password field.
        String MD5Pass = MyCrpty.serverCrptyEncrypt(userPassword, "SIGN_KEY_PLACEHOLDER");

        // The join order here (mobile, country, encrypted password, udid, imei, mac, imsi, token)
        // is what the signature covers. Reordering it, or adding a field to the query without
        // adding it here, changes pwd.
        String pwdStr = loginUserName + userCountry + MD5Pass + DeviceIds.getUdid() + andriodId + mac + simid + userToken;
        // Two rounds of MD5: first over the joined fields, then over that hex digest followed by
        // the fixed key.
        String pwd = MyCrpty.MD5(MyCrpty.MD5(pwdStr) + "SIGN_KEY_PLACEHOLDER");

        return "udid=" + DeviceIds.getUdid() + "&userid=" + userid + "&token=" + userToken + "&pwd=" + pwd + "&mobile=" + loginUserName + "&country=" + userCountry + "&password=" + MD5Pass + "&imei=" + andriodId + "&mac=" + mac + "&imsi=" + simid;
    }

    /**
     * 发送注册和找回密码验证码
     *
     * @param areacode
     * @param mobile
     * @param smstype
     * @param codetype
     */
    public static HttpResult requestVerifyCode(String areacode, String mobile, String smstype, String codetype) {
        // Sends an SMS code request. The signature joins areacode, mobile, udid, smstype and
        // codetype in that order, which differs from the order the fields are added to the body.
        String url = protocol + "://user.chatapp.example/verifycode.php";
        PostParams parmesList = new PostParams();
        parmesList.add("udid", DeviceIds.getUdid());
        parmesList.add("areacode", areacode);
        parmesList.add("mobile", mobile);
        parmesList.add("smstype", smstype);
        parmesList.add("codetype", codetype);
        // DeviceIds.getUdid() is called again inside the signature. It only matches the posted
        // udid if the call returns the same value each time.
        parmesList.add("pwd", MyCrpty.MD5(MyCrpty.MD5(areacode + mobile + DeviceIds.getUdid() + smstype + codetype) + "SIGN_KEY_PLACEHOLDER"));
        HttpHelper http = new HttpHelper();
        HttpResult result = http.post(url, parmesList);
        return result;

    }

    /**
     * Registers with the SMS code and posts every device identifier. The signature covers all
     * posted fields, with devicestr last.
     */
    public static HttpResult register(String areacode, String mobile, String verifycode) {
        String url = protocol + "://user.chatapp.example/register.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("areacode", areacode);
        parmesList.add("mobile", mobile);
        parmesList.add("verifycode", verifycode);
        parmesList.add("imei", DeviceIds.getImei());
        parmesList.add("imsi", DeviceIds.getImsi());
        parmesList.add("mac", NetworkUtils.getMacAddress2());
        // devicestr is computed once and reused, so the posted field and the signed text are the
        // same string.
        String devicestr = MyCrpty.serverCrptyEncrypt(ApplicationBase.getDeviceInfo(), "SIGN_KEY_PLACEHOLDER");
        parmesList.add("devicestr", devicestr);
        parmesList.add("udid", DeviceIds.getUdid());
        parmesList.add("pwd", MyCrpty.MD5(MyCrpty.MD5(areacode + mobile + verifycode + DeviceIds.getUdid() + DeviceIds.getImei() + NetworkUtils.getMacAddress2() + DeviceIds.getImsi() + devicestr) + "SIGN_KEY_PLACEHOLDER"));
        HttpResult result = http.post(url, parmesList);
        return result;

    }

    /**
     * Sends the old and new passwords, each run through serverCrptyEncrypt with the fixed key. No
     * pwd signature is added to this request.
     */
    public static HttpResult modifyPassword(String password, String newpassword) {

        String url = protocol + "://user.chatapp.example/modpwd.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("password", MyCrpty.serverCrptyEncrypt(password, "SIGN_KEY_PLACEHOLDER"));
        parmesList.add("newpwd", MyCrpty.serverCrptyEncrypt(newpassword, "SIGN_KEY_PLACEHOLDER"));

        HttpResult result = http.post(url, parmesList);
        return result;

    }

    /**
     * Posts mode, platform and app version with no signature. The platform is the capitalised
     * "Android" here, while checkUpgrade sends lowercase "android".
     */
    public static HttpResult checkDistributer() {
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("mode", "noserver");
        String url = protocol + "://distributer.chatapp.example/abc.php";
        parmesList.add("platform", "Android");
        parmesList.add("version", DeviceInfo.getVersionName());
        HttpResult result = http.post(url, parmesList);

        return result;
    }

    /**
     * Device registration by udid alone. Unlike the other signed calls, the key is placed inside
     * the inner MD5 (udid + key) and the outer MD5 has nothing appended.
     */
    public static HttpResult deviceInit() {

        HttpHelper http = new HttpHelper();


        HttpResult result = null;
        PostParams parmesList = new PostParams();
        String url = protocol + "://setting.chatapp.example/device_init.php";
        parmesList.add("udid", DeviceIds.getUdid());
        parmesList.add("pwd", MyCrpty.MD5(MyCrpty.MD5(DeviceIds.getUdid() + "SIGN_KEY_PLACEHOLDER")));
        result = http.post(url, parmesList);


        return result;
    }

    /**
     * 登陆接口请求
     */
    public static HttpResult login(String areacode, String userName, String passWord) {


        // Builds signed credentials but sends them as a GET. Every value, including the encrypted
        // password and pwd, goes into the query string.
        HttpHelper http = new HttpHelper();

        PostParams parmesList = new PostParams();
        parmesList.add("areacode", areacode);
        parmesList.add("mobile", userName);
        parmesList.add("password", MyCrpty.serverCrptyEncrypt(passWord, "SIGN_KEY_PLACEHOLDER"));
        parmesList.add("udid", DeviceIds.getUdid());
        parmesList.add("imei", DeviceIds.getImei());
        parmesList.add("imsi", DeviceIds.getImsi());
        parmesList.add("mac", NetworkUtils.getMacAddress2());
        // Signature order: areacode, mobile, encrypted password, udid, imei, mac, imsi. The
        // encrypted password is recomputed here rather than reused from the body field.
        String pwd = MyCrpty.MD5(MyCrpty.MD5(areacode + userName + MyCrpty.serverCrptyEncrypt(passWord, "SIGN_KEY_PLACEHOLDER") + DeviceIds.getUdid() + DeviceIds.getImei() + NetworkUtils.getMacAddress2() + DeviceIds.getImsi()) + "SIGN_KEY_PLACEHOLDER");
        parmesList.add("pwd", pwd);
        // The query values are concatenated as given with no URL encoding, so callers must pass
        // values that are already URL-safe.
        String url = protocol + "://user.chatapp.example/login.php?areacode=" + areacode + "&mobile=" + userName + "&password=" + MyCrpty.serverCrptyEncrypt(passWord, "SIGN_KEY_PLACEHOLDER") + "&udid=" + DeviceIds.getUdid() + "&imei=" + DeviceIds.getImei() + "&imsi=" + DeviceIds.getImsi() + "&mac=" + NetworkUtils.getMacAddress2() + "&pwd=" + pwd;

        return http.get(url);

    }

    /**
     * Checks a phone number. The signature covers only areacode followed by mobile.
     */
    public static HttpResult checkMobile(String areacode, String mobile) {
        String url = protocol + "://user.chatapp.example/checkmobile.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("areacode", areacode);
        parmesList.add("mobile", mobile);
        parmesList.add("pwd", MyCrpty.MD5(MyCrpty.MD5(areacode + mobile) + "SIGN_KEY_PLACEHOLDER"));

        HttpResult result = http.post(url, parmesList);
        return result;

    }


    /**
     * Password reset by SMS code. The signature covers areacode, mobile, verifycode and the
     * encrypted new password, in that order.
     */
    public static HttpResult resetPassword(String areacode, String mobile, String verifycode, String password) {
        String url = protocol + "://user.chatapp.example/lostpwd.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("areacode", areacode);
        parmesList.add("mobile", mobile);
        parmesList.add("verifycode", verifycode);
        parmesList.add("password", MyCrpty.serverCrptyEncrypt(password, "SIGN_KEY_PLACEHOLDER"));
        parmesList.add("pwd", MyCrpty.MD5(MyCrpty.MD5(areacode + mobile + verifycode + MyCrpty.serverCrptyEncrypt(password, "SIGN_KEY_PLACEHOLDER")) + "SIGN_KEY_PLACEHOLDER"));

        HttpResult result = http.post(url, parmesList);
        return result;

    }


    /**
     * Posts an empty body; the server has only what HttpHelper itself adds to go on.
     */
    public static HttpResult followList() {
        String url = protocol + "://friend.chatapp.example/followlist.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * The id argument is posted under the field name "type".
     */
    public static HttpResult creditRecords(String id) {
        String url = protocol + "://payment.chatapp.example/credit.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("type", id);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 请求话费
     *
     * @param voice
     * @param video
     */
    public static HttpResult setCallCharge(String voice, String video, String isvoice, String isvideo, String signtext, String avatar) {
        // Sends the call-charge settings. The online field is always an empty string whatever the
        // caller holds.
        String url = protocol + "://setting.chatapp.example/setcallcharge.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("voiceid", voice);
        parmesList.add("videoid", video);
        parmesList.add("isvoice", isvoice);
        parmesList.add("isvideo", isvideo);
        parmesList.add("signtext", signtext);
        parmesList.add("avatar", avatar);
        parmesList.add("online", "");
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 回应好友接口
     *
     * @param useridlist
     */
    public static HttpResult greetFollowers(String useridlist) {
        // useridlist is posted as one string; any joining of several ids is up to the caller.
        String url = protocol + "://friend.chatapp.example/follower_greet.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("useridlist", useridlist);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    public static HttpResult callCharge(String type) {

        String url = protocol + "://setting.chatapp.example/callcharge.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("type", type);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Empty POST body, like followList.
     */
    public static HttpResult vipInfo() {
        String url = protocol + "://setting.chatapp.example/vipnew_info.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * The path has no .php suffix, like the other member endpoints.
     */
    public static HttpResult taskList(String type) {
        String url = protocol + "://member.chatapp.example/task";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("type", type);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 粉丝列表
     *
     * @param keyword
     * @param offset
     * @param limit
     */
    public static HttpResult funsList(String keyword, String offset, String limit) {
        // Paging values are posted as strings exactly as the caller formats them.
        String url = protocol + "://friend.chatapp.example/funslist.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("offset", offset);
        parmesList.add("keyword", keyword);
        parmesList.add("limit", limit);

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 增加关注
     */
    public static HttpResult addFollow(String userid) {
        String url = protocol + "://friend.chatapp.example/addfollow.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 领取注册礼物接口
     *
     * @param userid
     */
    public static HttpResult claimRegisterGift(String userid) {
        String url = protocol + "://user.chatapp.example/get_register_gift.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userid);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Posts the nearby-user query. offset, gender, limit, latitude, longitude and timestamp are
     * always added, while tag, avatarstatus, onecity and tab are added only when set.
     */
    public static HttpResult nearbyList(String tag, Integer gender,
                                        Double longitude, Double latitude, Integer offset, Integer limit,
                                        String timestamp, String onecity, String avatarstatus, String tab) {
        String url = protocol + "://friend.chatapp.example/nearlist.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        // Debug log of the offset under the tag "tester"; it has no effect on the request.
        AppLogs.log("tester", "offset3:" + offset);

        parmesList.add("offset", offset);
        if (!ConstellationUtils.isBlank(tag))
            parmesList.add("tag", tag);
        parmesList.add("gender", gender);

        // A value of "0" counts as unset. For example, avatarstatus "0" or "" leaves the field
        // out, while "1" sends avatarstatus=1; onecity below follows the same rule.
        if (!ConstellationUtils.isBlank(avatarstatus) && !avatarstatus.equals("0")) {
            parmesList.add("avatarstatus", avatarstatus);
        }

        if (!ConstellationUtils.isBlank(onecity) && !onecity.equals("0")) {
            parmesList.add("onecity", onecity);
        }

        if (!ConstellationUtils.isBlank(tab)) {
            parmesList.add("tab", tab);
        }

        parmesList.add("limit", limit);
        parmesList.add("latitude", latitude);
        parmesList.add("longitude", longitude);
        parmesList.add("timestamp", timestamp);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Blog list for one user, paged by offset and limit. timestamp is posted as given.
     */
    public static HttpResult blogList(String userid, Integer offset,
                                      Integer limit, String timestamp) {
        String url = protocol + "://blogvideo.chatapp.example/blog_list.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userid);
        parmesList.add("offset", offset);
        parmesList.add("limit", limit);
        parmesList.add("timestamp", timestamp);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 获取所有blog
     *
     * @param offset
     * @param limit
     * @param timestamp
     */
    public static HttpResult allBlogList(String tabId, Integer offset,
                                         Integer limit, String timestamp) {
        // The tab id is posted under the field name "type".
        String url = protocol + "://blogvideo.chatapp.example/allblog_list.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("type", tabId);
        parmesList.add("offset", offset);
        parmesList.add("limit", limit);
        parmesList.add("timestamp", timestamp);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 获取所有blog的分类
     */
    public static HttpResult allBlogTabs() {
        String url = protocol + "://blogvideo.chatapp.example/allblog_tab.php";
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;
    }

    /**
     * 删除blog
     *
     * @param blogId
     */
    public static HttpResult deleteBlog(String blogId) {
        // blogId is put into the query without encoding.
        String url = protocol + "://blogvideo.chatapp.example/blog_delete.php?blog_id=" + blogId;
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;
    }

    /**
     * 获取用户权限
     *
     * @param type
     */
    public static HttpResult userPermission(String type) {
        String url = protocol + "://user.chatapp.example/user_perm.php?type=" + type;
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;
    }

    /**
     * 相册推广
     *
     * @param userid
     * @param albumid
     */
    public static HttpResult albumNearby(String userid, int albumid) {
        // Reuses the nearby-list endpoint with a fixed first page: offset 0, limit 18, plus the
        // album id.
        String url = protocol + "://friend.chatapp.example/nearlist.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        parmesList.add("albumid", albumid);
        parmesList.add("limit", 18);
        parmesList.add("offset", 0);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * flag is the only field in the body.
     */
    public static HttpResult adList(Integer flag) {
        String url = protocol + "://webad.chatapp.example/ad.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("flag", flag);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Same getinfo endpoint as getUserInfoById, but sent as a POST that includes the caller's
     * coordinates.
     */
    public static HttpResult getUserInfo(String userId,
                                         Double longitude, Double latitude) {
        String url = protocol + "://user.chatapp.example/getinfo.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userId);
        parmesList.add("latitude", latitude);
        parmesList.add("longitude", longitude);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * GET with no parameters.
     */
    public static HttpResult visitorNewCount() {
        String url = protocol + "://friend.chatapp.example/visitor_new_count.php";

        HttpHelper http = new HttpHelper();

        HttpResult result = http.get(url);
        return result;
    }

    /**
     * userId is a long here but a String in other methods; either way PostParams receives it as an
     * object.
     */
    public static HttpResult setRemark(long userId, String remark) {

        String url = protocol + "://friend.chatapp.example/remark.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userId);
        parmesList.add("remark", remark);

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Removes a follow for the given numeric user id.
     */
    public static HttpResult removeFollow(long userId) {

        String url = protocol + "://friend.chatapp.example/delfollow.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userId);

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * reason is posted as "type". The attachment is added through a PostParam with its third
     * argument true, which marks the value as a file path in the other upload methods; a blank
     * path sends no attachment field.
     */
    public static HttpResult reportUser(String userId, int reason, String content, String attachmentPaths) {

        String url = protocol + "://friend.chatapp.example/report.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userId);
        parmesList.add("type", reason);
        parmesList.add("content", content);
        if (!ConstellationUtils.isBlank(attachmentPaths))
            parmesList.addParam(new PostParam("attachment",
                    attachmentPaths, true));

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Adds a user to the block list by numeric id.
     */
    public static HttpResult addBlack(long userId) {

        String url = protocol + "://friend.chatapp.example/addblack.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("userid", userId);

        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 领取任务奖励
     *
     * @param taskid
     */
    public static HttpResult claimReward(String taskid) {
        // Claims a task reward; the path has no .php suffix.
        String url = protocol + "://member.chatapp.example/getreward";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("taskid", taskid);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 谁关注了我
     */
    public static HttpResult watchMe() {
        // Plain GET with no parameters.
        String url = protocol + "://friend.chatapp.example/watchme";
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;
    }

    /**
     * 我的关注
     */
    public static HttpResult myWatch() {
        // Plain GET with no parameters.
        String url = protocol + "://friend.chatapp.example/mywatch.php";
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);
        return result;
    }

    /**
     * 黑名单
     *
     * @param offset
     * @param limit
     */
    public static HttpResult blackList(String offset, String limit) {
        // Paged block list, with offset and limit passed as strings.
        String url = protocol + "://friend.chatapp.example/blacklist.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("offset", offset);
        parmesList.add("limit", limit);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 移除黑名单
     *
     * @param userid
     */
    public static HttpResult removeBlack(String userid) {
        // Posts only the user id.
        String url = protocol + "://friend.chatapp.example/delblack.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * 恢复拉黑
     *
     * @param userid
     */
    public static HttpResult restoreBlack(String userid) {
        // Posts only the user id, to the revertblack endpoint.
        String url = protocol + "://friend.chatapp.example/revertblack.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * Sends the editable profile fields. The avatar value is the large avatar URL from UserInfo.
     */
    public static HttpResult setUserInfo(UserInfo myusersInfo) {
        String url = protocol + "://user.chatapp.example/setinfo.php";
        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();

        parmesList.add("nickname", myusersInfo.getNickname());
        parmesList.add("birthday", myusersInfo.getBirthday());
        parmesList.add("gender", myusersInfo.getGender());
        parmesList.add("province", myusersInfo.getProvince());
        parmesList.add("city", myusersInfo.getCity());
        parmesList.add("signtext", myusersInfo.getSigntext());
        parmesList.add("avatar", myusersInfo.getAvatar_large());
        parmesList.add("hobby", myusersInfo.getHobby());
        parmesList.add("job", myusersInfo.getJob());
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * GET variant keyed by userid in the query.
     */
    public static HttpResult getUserInfoById(String userId) {

        String url = protocol + "://user.chatapp.example/getinfo.php?userid=" + userId;
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);

        return result;

    }

    /**
     * username is an int, so it goes into the query as its decimal digits.
     */
    public static HttpResult getUserInfoByName(int username) {

        String url = protocol + "://user.chatapp.example/getinfo.php?username=" + username;
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(url);

        return result;

    }

    /**
     * 获得相册列表
     *
     * @param friendName
     */
    public static HttpResult photoList(String friendName) {

        // Despite the parameter name, the value is sent as userid.
        HttpHelper http = new HttpHelper();
        HttpResult result = http.get(protocol + "://album.chatapp.example/photo_list.php?userid=" + friendName);
        return result;

    }

    /**
     * 编辑照片
     */
    public static HttpResult editPhoto(Long imageId, String disc, int isPrivate) {
        // Uses bracketed field names (data[description], data[private]) that the server reads as a
        // nested array.
        HttpHelper httpNet = new HttpHelper();
        String requesUrl = protocol + "://album.chatapp.example/photo_edit.php";
        PostParams pad = new PostParams();
        pad.add("id", imageId);
        pad.add("data[description]", disc);
        pad.add("data[private]", isPrivate);
        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }

    /**
     * Posts the photo id under photo_id and the owner's userid.
     */
    public static HttpResult unlockPhoto(String userid, long imageId) {
        HttpHelper httpNet = new HttpHelper();
        String requesUrl = protocol + "://album.chatapp.example/photo_unlock.php";
        PostParams pad = new PostParams();
        pad.add("photo_id", imageId);
        pad.add("userid", userid);
        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }

    /**
     * The praise type is fixed to "flower".
     */
    public static HttpResult praisePhoto(Long imageId, String userid) {
        HttpHelper httpNet = new HttpHelper();
        String requesUrl = protocol + "://album.chatapp.example/photo_praise.php";
        PostParams pad = new PostParams();
        pad.add("id", imageId);
        pad.add("userid", userid);
        pad.add("type", "flower");
        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }


    /**
     * Reports a photo. The content field is always posted; type is added only when it can be
     * mapped.
     */
    public static HttpResult complainPhoto(Long imageId, String type, String content, String userid) {
        HttpHelper httpNet = new HttpHelper();
        String requesUrl = protocol + "://album.chatapp.example/photo_complain.php";
        PostParams pad = new PostParams();
        pad.add("id", imageId);
        pad.add("userid", userid);

        if (!ConstellationUtils.isBlank(type)) {
            // Maps the codes "1" to "4" to words. For example, "3" sends type=politics, while "5",
            // blank or null sends no type field.
            if (type.equals("1"))
                pad.add("type", "pornographic");
            else if (type.equals("2"))
                pad.add("type", "violence");
            else if (type.equals("3"))
                pad.add("type", "politics");
            else if (type.equals("4"))
                pad.add("type", "plagiarize");
        }
        pad.add("content", content);

        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }


    /**
     * Each id becomes a repeated "id[]" field, so [4, 9] posts id[]=4 and id[]=9. An empty list
     * posts an empty body, and a null element throws when longValue() unboxes it.
     */
    public static HttpResult deletePhotos(ArrayList<Long> id) {
        HttpHelper httpNet = new HttpHelper();
        String requesUrl = protocol + "://album.chatapp.example/photo_delete.php";
        PostParams pad = new PostParams();
        for (int i = 0; i < id.size(); i++) {
            pad.addParam(new PostParam("id[]", id.get(i).longValue(), false));
        }
        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }

    /**
     * 上传照片
     */
    public static HttpResult uploadPhoto(String aFilePath, String intro, boolean isUpload) {
        HttpHelper httpNet = new HttpHelper();
        String url = protocol + "://album.chatapp.example/photo_upload.php";
        PostParams pad = new PostParams();

        pad.add("description", intro == null ? "" : intro);

        if (isUpload) {
            pad.add("private", 1);
        } else {
            pad.add("private", 0);
        }

        // The third argument true marks aFilePath as a file to send rather than as text.
        pad.add("pic", aFilePath, true);
        HttpResult result = httpNet.post(url, pad);
        return result;
    }

    /**
     * Posts a single file field, "image". hasFile is set so HttpHelper sends the body as a file
     * upload.
     */
    public static HttpResult uploadImage(String aFilePath) {

        String url = protocol + "://user.chatapp.example/upimg.php";
        HttpHelper httpNet = new HttpHelper();
        PostParams pad = new PostParams(new PostParam("image", aFilePath, true));
        pad.hasFile = true;
        HttpResult result = null;
        result = httpNet.post(url, pad);
        return result;


    }


    /**
     * 提交视频认证
     *
     * @param aFilePath
     */
    public static HttpResult submitAvatarVerify(String aFilePath) {
        // Uploads the verification image under the field name "imageurl". resubmitAvatarVerify
        // sends an identical request.
        String url = protocol + "://user.chatapp.example/avatar_verify.php";
        HttpHelper httpNet = new HttpHelper();
        PostParams pad = new PostParams(new PostParam("imageurl", aFilePath, true));
        pad.hasFile = true;
        HttpResult result = null;
        result = httpNet.post(url, pad);
        return result;
    }


    /**
     * 获取视频认证信息
     */
    public static HttpResult getAvatarVerify() {
        // GET with no parameters.
        String url = protocol + "://user.chatapp.example/get_verify_avatar.php";
        HttpHelper httpNet = new HttpHelper();
        return httpNet.get(url);
    }

    /**
     * The media file goes with a plain-text duration field; only the first PostParam is marked as
     * a file.
     */
    public static HttpResult uploadMedia(String aFilePath, String time) {
        String url = protocol + "://user.chatapp.example/upmedia.php";
        HttpHelper httpNet = new HttpHelper();
        PostParams kParams = new PostParams();
        kParams.addParam(new PostParam("media", aFilePath, true));
        kParams.addParam(new PostParam("duration", time, false));
        kParams.hasFile = true;

        HttpResult result = null;
        result = httpNet.post(url, kParams);

        return result;
    }

    /**
     * The position in the list becomes the weight, starting at 1. For example, [42, 7] posts
     * weights[42]=1 and weights[7]=2.
     */
    public static HttpResult sortPhotos(ArrayList<Long> id) {
        HttpHelper httpNet = new HttpHelper();

        String requesUrl = protocol + "://album.chatapp.example/photo_sort.php";
        PostParams pad = new PostParams();
        for (int i = 0; i < id.size(); i++) {
            pad.addParam(new PostParam("weights[" + String.valueOf(id.get(i)) + "]", i + 1));
        }
        pad.hasFile = false;
        HttpResult result = httpNet.post(requesUrl, pad);
        return result;
    }

    /**
     * 获得产品列表
     */
    public static HttpResult productList() {
        // Reads "payliaodou" from the private "user_sjb" preferences and sets it as this helper's
        // baseUrl; a missing key gives an empty string.
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        String postUrl = protocol + "://payment.chatapp.example/product_list.php";
        SharedPreferences preferences = ApplicationBase.instance.getSharedPreferences("user_sjb",
                Context.MODE_PRIVATE);
        String paramData = preferences != null ? preferences.getString("payliaodou", "") : "";
        httpNet.baseUrl = paramData;
        return httpNet.post(postUrl, httpPostList);
    }

    /**
     * 提交订单
     *
     * @param proid
     * @param paytype
     * @param cardno
     * @param cardpwd
     */
    public static HttpResult commitOrder(String proid, String paytype, String cardno, String cardpwd) {
        // Caching is switched off for this helper so that an order submission is not answered from
        // a cached result.
        HttpHelper httpNet = new HttpHelper();
        httpNet.useCache = false;
        PostParams httpPostList = new PostParams();
        httpPostList.add("productid", proid);
        httpPostList.add("paymode", paytype);
        httpPostList.add("cardno", cardno);
        httpPostList.add("cardpwd", cardpwd);
        return httpNet.post(protocol + "://payment.chatapp.example/order_commit.php", httpPostList);
    }


    /**
     * 获得配置文件
     */
    public static HttpResult getConfig() {
        // Empty POST body.
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        return httpNet.post(protocol + "://setting.chatapp.example/getconfig.php",
                httpPostList);
    }

    /**
     * 会员设置
     */
    public static HttpResult getVipSetList() {
        // Empty POST body.
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        return httpNet.post(protocol + "://setting.chatapp.example/get_vipset_list.php",
                httpPostList);

    }

    /**
     * 提交设置
     *
     * @param mag_accept
     * @param msg_details
     * @param dnd_enable
     * @param dnd_type
     * @param dnd_starttime
     * @param dnd_endtime
     */
    public static HttpResult setConfig(int mag_accept, int msg_details, int dnd_enable, int dnd_type, String dnd_starttime, String dnd_endtime) {
        // The four int settings are always sent. The do-not-disturb start and end times are sent
        // only when they are not blank.
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        String postUrl = protocol + "://setting.chatapp.example/setconfig.php";

        httpPostList.add("msgaccept", mag_accept);
        httpPostList.add("msgdetail", msg_details);
        httpPostList.add("dndenable", dnd_enable);
        httpPostList.add("dndtype", dnd_type);

        if (!ConstellationUtils.isBlank(dnd_starttime)) {
            httpPostList.add("dndstarttime", dnd_starttime);
        }

        if (!ConstellationUtils.isBlank(dnd_endtime)) {
            httpPostList.add("dndendtime", dnd_endtime);
        }

        return httpNet.post(postUrl, httpPostList);
    }

    /**
     * 提交好友打招呼&视频聊天设置
     */
    public static HttpResult setConfigMap(Map<String, String> _map) {
        // Posts every map entry as its own field, in the map's iteration order. An empty map posts
        // an empty body, and a null map throws at entrySet().
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        String postUrl = protocol + "://setting.chatapp.example/setconfig.php";
        Iterator<Map.Entry<String, String>> entryIt = _map.entrySet().iterator();
        while (entryIt.hasNext()) {
            Map.Entry<String, String> entry = entryIt.next();
            httpPostList.add(entry.getKey(), entry.getValue());
        }
        return httpNet.post(postUrl, httpPostList);
    }

    /**
     * 提交反馈
     *
     * @param contact
     * @param content
     */
    public static HttpResult sendFeedback(String contact, String content) {
        // Posts contact and content as they are.
        HttpHelper httpNet = new HttpHelper();
        PostParams httpPostList = new PostParams();
        String postUrl = protocol + "://setting.chatapp.example/feedback.php";
        httpPostList.add("contact", contact);
        httpPostList.add("content", content);
        return httpNet.post(postUrl, httpPostList);
    }

    /**
     * 检测升级请求
     */
    public static HttpResult checkUpgrade() {
        // Sets 10-second connect and read timeouts and enables the helper before posting the
        // platform and app version.
        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 10 * 1000;
        httpNet.readTimeout = 10 * 1000;
        httpNet.enabled = true;
        PostParams httpPostList = new PostParams();
        httpPostList.add("platform", "android");
        httpPostList.add("version", DeviceInfo.getVersionName());
        return httpNet.post(protocol + "://setting.chatapp.example/upgrade.php", httpPostList);
    }

    /**
     * 提交经纬度
     */
    public static HttpResult setLocation(String lat, String lng) {
        // Note the order in the query: longitude is sent first and latitude second, while the
        // parameters are taken as latitude first and longitude second.
        HttpHelper httpNet = new HttpHelper();
        return httpNet.get(protocol + "://location.chatapp.example/set_location.php?longitude=" + lng + "&latitude=" + lat);
    }

    /**
     * 分享
     */
    @SuppressLint("SimpleDateFormat")
    public static HttpResult shareLog(String type) {
        // sn is the MD5 of "userid|yyyyMMdd|type", using today's date in the device's default time
        // zone, so the value changes each calendar day. ApplicationBase.loginInfo must be set
        // before this is called.
        HttpHelper httpNet = new HttpHelper();
        return httpNet.get(protocol + "://member.chatapp.example/share_log?type=" + type + "&sn=" + MyCrpty.MD5(ApplicationBase.loginInfo.getUserid() + "|" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "|" + type));
    }

    /**
     * 上传附件
     *
     * @param aFilePath annex path url
     * @param mediatype 媒体类型
     */
    public static HttpResult uploadAttachment(String aFilePath, String mediatype) {
        // The same address as uploadUrl, written out again. It uses a 5-second connect timeout and
        // a 30-second read timeout, and sends the file with its mediatype field.
        String url = protocol + "://message.chatapp.example/upload.php";

        HttpHelper httpNet = new HttpHelper();
        httpNet.connectTimeout = 5000;
        httpNet.readTimeout = 30000;
        PostParams pad = new PostParams(new PostParam("attachment", aFilePath, true));
        pad.add("mediatype", mediatype);
        pad.hasFile = true;
        return httpNet.post(url, pad);
    }

    /**
     * 获取消息媒体url
     *
     * @param mid
     */
    public static String getMessageUrl(String mid) {
        // mid is inserted without encoding; the Uri.parse round trip returns the text built here.
        return Uri.parse(protocol + "://message.chatapp.example/geturl.php?mid=" + mid).toString();
    }

    public static String getMessageThumbUrl(String mid) {
        // Same as getMessageUrl with a fixed 280x280 size requested.
        return Uri.parse(protocol + "://message.chatapp.example/geturl.php?mid=" + mid + "&w=280&h=280").toString();
    }

    /**
     * 礼物列表
     */
    public static HttpResult giftList() {
        // Uses a 15-second connect timeout; the read timeout is whatever HttpHelper defaults to.
        String url = protocol + "://gift.chatapp.example/gift_list";


        HttpHelper http = new HttpHelper();

        http.connectTimeout = 15000;

        return http.get(url);
    }

    /**
     * 我的礼物
     *
     * @param userid
     */
    public static HttpResult myGifts(String userid, String offset, String limit) {
        // Paging values go straight into the query. The connect timeout is 5 seconds.
        String url = protocol + "://gift.chatapp.example/my_gift?userid=" + userid + "&offset=" + offset + "&limit=" + limit;


        HttpHelper http = new HttpHelper();

        http.connectTimeout = 5000;
        HttpResult result = http.get(url);

        return result;
    }

    public static HttpResult sendGift(String userid, String giftId, String num, String blogId) {
        String url;

        // blog_id is added only when blogId is not blank, so gifts sent to a blog and to a user
        // share one endpoint.
        if (ConstellationUtils.isBlank(blogId)) {
            url = protocol + "://gift.chatapp.example/gift_send?id=" + giftId + "&userid=" + userid + "&num=" + num;
        } else {
            url = protocol + "://gift.chatapp.example/gift_send?id=" + giftId + "&userid=" + userid + "&blog_id=" + blogId + "&num=" + num;
        }


        HttpHelper http = new HttpHelper();

        http.connectTimeout = 5000;
        return http.get(url);
    }

    /**
     * 第三方登录接口
     */
    public static HttpResult connectOAuth(String type, String token, String openid) {


        // Third-party login sent as a GET. Its signature covers type, token, openid, udid, imei,
        // mac, imsi and devicestr, in that order.
        HttpHelper http = new HttpHelper();


        String devicestr = MyCrpty.serverCrptyEncrypt(ApplicationBase.getDeviceInfo(), "SIGN_KEY_PLACEHOLDER");

        String imsi = DeviceIds.getImsi();
        String imei = DeviceIds.getImei();
        String udid = DeviceIds.getUdid();
        String mac = NetworkUtils.getMacAddress2();
        String pwd = MyCrpty.MD5(MyCrpty.MD5(type + token + openid + udid + imei + mac + imsi + devicestr) + "SIGN_KEY_PLACEHOLDER");

        // The scheme is written out here rather than taken from protocol.
        String url = "http://user.chatapp.example/connect.php?type=" + type + "&access_token=" + token + "&openid=" + openid + "&udid=" + udid + "&imei=" + imei + "&imsi=" + imsi + "&mac=" + mac + "&devicestr=" + devicestr + "&pwd=" + pwd;

        return http.get(url);

    }

    public static HttpResult getWeixinAccessToken(String code) {
        HttpHelper http = new HttpHelper();
        // protocol + "s" gives "https" only while protocol is "http". The app id, secret and code
        // go into the query for the authorization_code grant.
        String url = protocol + "s://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppConstants.wxAppId + "&secret=" + AppConstants.wxAppSecret + "&code=" + code + "&grant_type=authorization_code";
        return http.get(url);
    }

    public static HttpResult getWeixinUserInfo(String token, String openid) {
        HttpHelper http = new HttpHelper();
        // Fetches the Weixin profile using the token and openid from getWeixinAccessToken.
        String url = protocol + "s://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;
        return http.get(url);
    }


    public static HttpResult rtpServer() {
        HttpHelper http = new HttpHelper();
        // GET with no parameters.
        String url = protocol + "://sys.chatapp.example/rtpserv.php";
        return http.get(url);
    }

    // 推荐列表
    public static HttpResult recommendList() {
        HttpHelper http = new HttpHelper();
        // GET with no parameters.
        String url = protocol + "://friend.chatapp.example/recommend.php";
        return http.get(url);
    }

    // 礼物勋章
    public static HttpResult medalList(String userid) {
        HttpHelper http = new HttpHelper();
        // userid is put into the query without encoding.
        String url = protocol + "://gift.chatapp.example/medal_list.php?userid=" + userid;
        return http.get(url);
    }

    /**
     * 访客列表
     *
     * @param type
     */
    public static HttpResult visitorList(String type) {
        // Always asks for the first 100 visitors; the paging is fixed in the URL.
        String url = protocol + "://friend.chatapp.example/visitorlist.php?type=" + type + "&offset=0&limit=100";
        HttpHelper http = new HttpHelper();
        return http.get(url);
    }

    /**
     * 获取注册礼物列表
     */
    public static HttpResult registerGiftList() {
        // GET with no parameters.
        String url = protocol + "://user.chatapp.example/get_register_gift_list.php";
        HttpHelper http = new HttpHelper();
        return http.get(url);
    }

    /**
     * 开启聊天（消息）
     *
     * @param userid
     */
    public static HttpResult unlockMessage(String userid) {
        HttpHelper http = new HttpHelper();
        // GET to the member endpoint; the path has no .php suffix.
        return http.get(protocol + "://member.chatapp.example/msg_unlock?userid=" + userid);
    }

    /**
     * 圆桌获取问题
     *
     * @param tab
     */
    public static HttpResult getQuestion(String tab, String friendId) {
        HttpHelper http = new HttpHelper();
        // tab is sent as type and friendId as touid.
        return http.get(protocol + "://truth.chatapp.example/question.php?type=" + tab + "&touid=" + friendId);
    }

    /**
     * 圆桌的回答问题
     */
    public static HttpResult answerQuestion(String qaid, String aid) {
        HttpHelper http = new HttpHelper();
        // Sends the question id and the chosen answer id.
        return http.get(protocol + "://truth.chatapp.example/answer.php?qaid=" + qaid + "&aid=" + aid);
    }

    public static HttpResult watchList(String userid, String offset, String limit) {
        // Paged watch list for the given user.
        String url = protocol + "://friend.chatapp.example/watchlist.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        parmesList.add("offset", offset);
        parmesList.add("limit", limit);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    /**
     * bloggeneral list
     *
     * @param offset
     * @param limit
     */
    public static HttpResult blogGeneralList(String userid, String offset, String limit) {
        // Same fields as watchList, sent to the blog endpoint.
        String url = protocol + "://blogvideo.chatapp.example/blog_general.php";

        HttpHelper http = new HttpHelper();
        PostParams parmesList = new PostParams();
        parmesList.add("userid", userid);
        parmesList.add("offset", offset);
        parmesList.add("limit", limit);
        HttpResult result = http.post(url, parmesList);
        return result;
    }

    public static String getCoverUrl(String mid) {
        // Asks for a 500x375 cover image rather than the media itself.
        return Uri.parse(protocol + "://message.chatapp.example/geturl.php?mid=" + mid + "&cover=1&w=500&h=375").toString();
    }

    /**
     * 排行榜
     */
    public static HttpResult rankList(String type, String offset, String limit) {
        HttpHelper httpNet = new HttpHelper();
        // The path ends in a slash instead of a .php file.
        String postUrl = protocol + "://friend.chatapp.example/ranklist/";
        PostParams httpPostList = new PostParams();
        httpPostList.add("type", type);
        httpPostList.add("offset", offset);
        httpPostList.add("limit", limit);
        HttpResult result = httpNet.post(postUrl, httpPostList);
        return result;
    }

    /**
     * 上传视频文件
     *
     * @param context  应用环境
     * @param uploadID 上传文件id
     * @param filePath 文件路径
     * @throws Exception
     */
    public static void uploadVideo(Context context, String uploadID, String filePath)
            throws Exception {
        // Calls run in this order on the request object: file path and "attachment" name, three
        // key-value pairs with the user agent, stored userid and stored token, the mediatype
        // "video" pair, the user agent again, a no-argument call, and finally UploadService.a.
        // Exceptions from any step propagate to the caller.
        f request = new f(context, uploadID, uploadUrl);
        request.b(filePath, "attachment");
        request.a("X-API-UA", HttpHelper.getUserAgent());
        request.a("X-API-USERID",
                SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        // token
        String token = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("token");
        // A missing stored token is sent as an empty string rather than as null.
        if (token == null)
            token = "";
        request.a("X-API-TOKEN", token);
        request.c("mediatype", "video");
        request.a(HttpHelper.getUserAgent());
        request.c();
        UploadService.a(request);

    }

    /**
     * 拒绝关注
     */
    public static HttpResult dissolveWatch(String userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts only the user id.
        String postUrl = protocol + "://friend.chatapp.example/dissolve_watch.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("userid", userid);
        HttpResult result = httpNet.post(postUrl, httpPostList);
        return result;
    }

    /**
     * 拒绝推荐
     */
    public static HttpResult rejectWatch(String userid) {
        HttpHelper httpNet = new HttpHelper();
        // Same body as dissolveWatch, to the reject endpoint.
        String postUrl = protocol + "://friend.chatapp.example/reject_watch.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("userid", userid);
        HttpResult result = httpNet.post(postUrl, httpPostList);
        return result;
    }

    /**
     * 广告界面
     */
    public static HttpResult adDetail(String id) {
        // id goes into the query as adid without encoding.
        String url = protocol + "://webad.chatapp.example/ad.php?adid=" + id;
        HttpHelper http = new HttpHelper();
        return http.get(url);
    }

    // ad_banner.php
    public static HttpResult bannerAd(String flag) {
        // flag is passed as a string here, while adList posts an Integer.
        String url = protocol + "://webad.chatapp.example/ad_banner.php?flag=" + flag;
        HttpHelper http = new HttpHelper();
        return http.get(url);
    }

    // start_chat.php
    public static HttpResult startChat(String topic_id, String topic_name, String chat_type) {
        HttpHelper httpNet = new HttpHelper();
        // Posts the topic id, the topic name and the chat type.
        String url = protocol + "://chat.chatapp.example/start_chat.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("topic_id", topic_id);
        httpPostList.add("topic_name", topic_name);
        httpPostList.add("chat_type", chat_type);
        return httpNet.post(url, httpPostList);
    }

    // quit_chat.php
    public static HttpResult quitChat() {
        // GET with no parameters.
        String url = protocol + "://chat.chatapp.example/quit_chat.php";
        HttpHelper http = new HttpHelper();
        return http.get(url);
    }

    // start_orders.php
    public static HttpResult startOrders(List<String> topic_id_list, String orders_type) {

        HttpHelper httpNet = new HttpHelper();
        String url = protocol + "://chat.chatapp.example/start_orders.php";

        PostParams httpPostList = new PostParams();
        // The topic ids are sent as one JSON array string, so ["3","5"] posts
        // topic_list=["3","5"].
        httpPostList.add("topic_list", new JSONArray(topic_id_list).toString());
        httpPostList.add("orders_type", orders_type);
        return httpNet.post(url, httpPostList);
    }

    // next_orders.php
    public static HttpResult nextOrder(String f_userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts the user id under f_userid.
        String url = protocol + "://chat.chatapp.example/next_orders.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("f_userid", f_userid);
        return httpNet.post(url, httpPostList);
    }

    public static HttpResult nextChat(String q_userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts the user id under q_userid.
        String url = protocol + "://chat.chatapp.example/next_chat.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("q_userid", q_userid);
        return httpNet.post(url, httpPostList);
    }

    // stop_orders.php
    public static HttpResult stopOrders() {
        HttpHelper httpNet = new HttpHelper();
        // Empty POST body.
        String url = protocol + "://chat.chatapp.example/stop_orders.php";
        PostParams httpPostList = new PostParams();

        return httpNet.post(url, httpPostList);
    }

    /**
     * 重新提交视频认证
     *
     * @param aFilePath
     */
    public static HttpResult resubmitAvatarVerify(String aFilePath) {
        // Identical request to submitAvatarVerify.
        String url = protocol + "://user.chatapp.example/avatar_verify.php";
        HttpHelper httpNet = new HttpHelper();
        PostParams pad = new PostParams(new PostParam("imageurl", aFilePath, true));
        pad.hasFile = true;
        HttpResult result = null;
        result = httpNet.post(url, pad);
        return result;
    }

    // apply_verify.php post
    public static HttpResult applyVerify(UserInfo usersInfo) {
        // Sends the same profile fields as setUserInfo, except the avatar.
        HttpHelper httpNet = new HttpHelper();
        String postUrl = protocol + "://user.chatapp.example/apply_verify.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("nickname", usersInfo.getNickname());
        httpPostList.add("birthday", usersInfo.getBirthday());
        httpPostList.add("gender", usersInfo.getGender());
        httpPostList.add("province", usersInfo.getProvince());
        httpPostList.add("city", usersInfo.getCity());
        httpPostList.add("signtext", usersInfo.getSigntext());
        httpPostList.add("hobby", usersInfo.getHobby());
        httpPostList.add("job", usersInfo.getJob());
        return httpNet.post(postUrl, httpPostList);
    }

    // rob_orders.php
    public static HttpResult robOrder(String topic_id, String f_userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts the topic id and f_userid.
        String postUrl = protocol + "://chat.chatapp.example/rob_orders.php";
        PostParams httpPostList = new PostParams();
        httpPostList.add("topic_id", topic_id);
        httpPostList.add("f_userid", f_userid);
        return httpNet.post(postUrl, httpPostList);
    }

    // anchor_info.php
    public static HttpResult anchorInfo() {
        HttpHelper httpNet = new HttpHelper();
        // Empty POST body.
        String postUrl = protocol + "://user.chatapp.example/anchor_info.php";
        PostParams httpPostList = new PostParams();
        return httpNet.post(postUrl, httpPostList);
    }


    public static HttpResult submitScore(String from, String to, String score) {
        HttpHelper httpNet = new HttpHelper();
        // The from and to user ids and the score are sent in the query.
        return httpNet.get(protocol + "://user.chatapp.example/score.php?from_userid=" + from + "&to_userid=" + to + "&score=" + score);
    }

    // price_id
    public static HttpResult raisePrice(String Price_id) {
        HttpHelper httpNet = new HttpHelper();
        // Price_id goes into the query without encoding.
        return httpNet.get(protocol + "://chat.chatapp.example/raise_price.php?price_id=" + Price_id);
    }

    /*
     * blog_publish.php
     * 参数：
     * content:说事
     * attachment： 视频
     * cover: 封面图片（camera 为 -1 时）
     * camera
     */
    public static HttpResult publishBlog(String videoPath, String videoDescrip, String camera, String cover) {
        // Posts the video file, the description and the camera value. videotime is always "0".
        HttpHelper httpNet = new HttpHelper();
        String url = protocol + "://blogvideo.chatapp.example/blog_publish.php";

        PostParams pad = new PostParams();
        pad.add("attachment", videoPath, true);
        // A cover file is attached only when camera is exactly "-1"; a null camera throws here.
        if (camera.equals("-1")) {
            pad.add("cover", cover, true);
        }
        pad.add("content", videoDescrip);
        pad.add("camera", camera);
        pad.add("videotime", "0");

        return httpNet.post(url, pad);
    }

    // blog_unlock.php
    // 参数：
    // blog_id
    public static HttpResult unlockBlog(String blog_id) {
        HttpHelper httpNet = new HttpHelper();
        // Posts only blog_id.
        String url = protocol + "://blogvideo.chatapp.example/blog_unlock.php";

        PostParams pad = new PostParams();
        pad.add("blog_id", blog_id);

        return httpNet.post(url, pad);
    }

    // blog_praise.php
    // 参数：
    // blog_id
    // type(flower)
    public static HttpResult praiseBlog(String blog_id) {
        HttpHelper httpNet = new HttpHelper();
        // The praise type is fixed to "flower", as in praisePhoto.
        String url = protocol + "://blogvideo.chatapp.example/blog_praise.php";

        PostParams pad = new PostParams();
        pad.add("blog_id", blog_id);
        pad.add("type", "flower");

        return httpNet.post(url, pad);
    }

    // my_chatters.php
    public static HttpResult myChatters(String userid, String offset, String limit) {
        HttpHelper httpNet = new HttpHelper();
        // Paged list for the given user.
        String url = protocol + "://user.chatapp.example/my_chatters.php";

        PostParams pad = new PostParams();
        pad.add("userid", userid);
        pad.add("offset", offset);
        pad.add("limit", limit);

        return httpNet.post(url, pad);
    }

    // ta_chatters.php
    public static HttpResult taChatters(String userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts only the user id.
        String url = protocol + "://user.chatapp.example/ta_chatters.php";

        PostParams pad = new PostParams();
        pad.add("userid", userid);

        return httpNet.post(url, pad);
    }

    // praisesoundsign.php
    // 参数：
    // userid 个签对应个人userid
    public static HttpResult praiseSoundSign(String userid) {
        HttpHelper httpNet = new HttpHelper();
        // Posts the user id that owns the sound signature.
        String url = protocol + "://friend.chatapp.example/praisesoundsign.php";

        PostParams pad = new PostParams();
        pad.add("userid", userid);

        return httpNet.post(url, pad);
    }

    // mypurse_menu.php
    public static HttpResult purseMenu() {
        HttpHelper httpNet = new HttpHelper();
        // Empty POST body.
        String url = protocol + "://setting.chatapp.example/mypurse_menu.php";

        PostParams pad = new PostParams();

        return httpNet.post(url, pad);
    }

    /**
     * 上报通话记录
     */
    public static HttpResult sendCallCdrLog(TXCallCdrLog _log) {
        // Copies each field of the call record into a same-named POST field, passing values on as
        // the getters return them.
        HttpHelper httpNet = new HttpHelper();
        String url = protocol + "://im.chatapp.example/cdr_log_video.php";

        PostParams pad = new PostParams();
        pad.add("call_type", _log.getCall_type());
        pad.add("close_reason", _log.getClose_reason());
        pad.add("from", _log.getFrom());
        pad.add("from_nets", _log.getFrom_nets());
        pad.add("hangup", _log.getHangup());
        pad.add("invite_times", _log.getInvite_times());
        pad.add("messageid", _log.getMessageid());
        pad.add("timeclose", _log.getTimeclose());
        pad.add("up_type", _log.getUp_type());
        pad.add("to", _log.getTo());
        pad.add("timestart", _log.getTimestart());
        pad.add("to_nets", _log.getTo_nets());
        return httpNet.post(url, pad);
    }

    public static HttpResult videoPlanRequest(String to, String from, String callid, String calltype) {
        HttpHelper httpNet = new HttpHelper();
        // callid is posted under the name msgid.
        String url = protocol + "://im.chatapp.example/video_plan_client_ten.php";

        PostParams pad = new PostParams();
        pad.add("to", to);
        pad.add("from", from);
        pad.add("msgid", callid);
        pad.add("calltype", calltype);
        return httpNet.post(url, pad);
    }

    /**
     * 获得注册任务活动信息
     */
    public static HttpResult activityInfo() {
        // Empty POST body.
        HttpHelper httpNet = new HttpHelper();
        String postUrl = protocol + "://activity.chatapp.example/get_activity_info.php";
        PostParams httpPostList = new PostParams();
        return httpNet.post(postUrl, httpPostList);
    }

    // gkconfig.php
    public static HttpResult gkConfig() {
        HttpHelper httpNet = new HttpHelper();
        // The scheme is written out here rather than taken from protocol.
        return httpNet.get("http://sys.chatapp.example/gkconfig.php");
    }

    /**
     * 上传ios token
     *
     * @param token
     */
    public static HttpResult uploadIosToken(String token) {
        // The type is always 2; the token is posted as given.
        String url = protocol + "://user.chatapp.example/ios_token.php";
        HttpHelper httpNet = new HttpHelper();
        PostParams pad = new PostParams();
        pad.add("token", token);
        pad.add("type", 2);
        return httpNet.post(url, pad);
    }

}
