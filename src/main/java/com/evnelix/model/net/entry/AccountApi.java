/*
 * Wraps the account server calls (password and OAuth login, profile update and fetch, avatar and
 * image upload, avatar review status) and turns each HttpHelper.HttpResult into a UserLoginInfo,
 * an EventArgs or a positional String array. Each method first requires both success and HTTP 200,
 * then parses the JSON body with JsonHelper, where an errno of 0 means the server accepted the
 * request. The two login methods also write the result into shared preferences and may broadcast
 * an intent. uploadAvatar builds on uploadHeaderImage, and getUserInfo hands the body to
 * ResponseParser before saving it through UserFacade. Every method is static and waits for its
 * request on the calling thread.
 */
package com.evnelix.model.net.entry;

import android.content.Intent;

import com.google.gson.Gson;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.RegisterGift;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserLoginInfo;

import org.json.JSONObject;

/**
 * 用户账号相关Api<br>
 */
public final class AccountApi {
    /*
     * 用户登录
     * 
     */
    public static UserLoginInfo login(String areacode, String userName, String passWord) {
        // This default object is returned on the non-200 branch, so callers always get a
        // UserLoginInfo there, never null.
        UserLoginInfo info = new UserLoginInfo();
        HttpHelper.HttpResult requestCallBackInfo = ServerApi.login(areacode, userName, passWord);
        if ((requestCallBackInfo.success) && (requestCallBackInfo.statusCode == 200)) {
            try {
                info = new UserLoginInfo();
                String result = requestCallBackInfo.content;
                AppLogs.debug("=====用户登录===result received===");
                // A 200 reply with a blank body makes the method return null, so callers must
                // check for null as well as errno.
                if (!ConstellationUtils.isBlank(result)) {
                    JSONObject json = JsonHelper.parseObject(result);
                    // The default of -1 separates a body with no errno field from a real server
                    // code, so the success branch below never runs for it.
                    int errno = JsonHelper.optInt(json, "errno", -1);
                    String content = JsonHelper.optString(json, "content", null);

                    // errno and content are copied before the success check, so a refused login
                    // still carries the server's code and message to the caller.
                    info.errno = errno;
                    info.content = content;

                    if (errno == 0) {
                        String userid = JsonHelper.optString(json, "userid", null);
                        String token = JsonHelper.optString(json, "token", null);
                        String usersig = JsonHelper.optString(json, "usersig", null);
                        String isblank = JsonHelper.optString(json, "isblank", null);
                        String gender = JsonHelper.optString(json, "gender", null);
                        String avatar = JsonHelper.optString(json, "avatar", null);
                        String birthday = JsonHelper.optString(json, "birthday", null);

                        RegisterGift register_gift = null;
                        // The gift is parsed only when the field holds text, and a malformed value
                        // becomes null instead of failing the whole login.
                        if (!ConstellationUtils.isBlank(JsonHelper.optString(json, "register_gift", null)))
                            try {
                                register_gift = (RegisterGift) new Gson().fromJson(JsonHelper.optString(json, "register_gift", null), RegisterGift.class);
                            } catch (Exception e) {
                                register_gift = null;
                            }

                        // An errno of 0 alone is not enough: both userid and token must be present
                        // before the login data is stored or persisted.
                        if ((!ConstellationUtils.isBlank(userid)) && (!ConstellationUtils.isBlank(token))) {

                            info.setRegister_gift(register_gift);
                            info.setUserCountry(areacode);
                            info.setLoginUserName(userName);
                            info.setUsersig(usersig);
                            info.setUserPassword(passWord);
                            info.setUserid(userid);
                            info.setToken(token);
                            info.setGender(gender);
                            info.setAvatar(avatar);
                            info.setIsblank(isblank);
                            info.setBirthday(birthday);

                            // Only a gender that parses to 1 stores isGirl as false. For example,
                            // "1" gives false and "2" gives true.
                            SharedPrefsHelper.saveBoolean("isGirl", ConstellationUtils.safeParseInt(gender) != 1);
                            // commit() writes the isblank flag synchronously before the method
                            // goes on.
                            ApplicationBase.defaultPrefs.edit().putInt("isblank", ConstellationUtils.safeParseInt(isblank)).commit();
                            // The plain password passed in is stored under "setPassword".
                            SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("setPassword", passWord);
                            // 发送一个广播跳转到完善信息页面
                            if (isblank.equals("1")) {
                                // The calling thread is held for three seconds before the
                                // profile-completion broadcast is sent.
                                Thread.sleep(3000);
                                Intent intent = new Intent("com.evnelix.perfect.information");
                                ApplicationBase.instance.sendBroadcast(intent);
                            }
                        }
                    }
                } else {
                    info = null;
                }
            } catch (Exception e) {
                // Any parse or persistence exception ends the method with whatever fields were set
                // before the failure.
                AppLogs.error(e);
                return info;
            }
        } else {
            // A transport failure or non-200 reply puts the HTTP status code into errno. For
            // example, a 500 reply returns errno 500 with the raw body as content.
            info.errno = requestCallBackInfo.statusCode;
            info.content = requestCallBackInfo.content;
        }
        return info;
    }

    /**
     * Follows the same flow as login but authenticates with an OAuth type, token and openid, and
     * stores no area code, user name or birthday.
     */
    public static UserLoginInfo thirdPartyLogin(String type, String token_other, String openid) {
        UserLoginInfo info = new UserLoginInfo();
        HttpHelper.HttpResult requestCallBackInfo = ServerApi.connectOAuth(type, token_other, openid);
        if ((requestCallBackInfo.success) && (requestCallBackInfo.statusCode == 200)) {
            try {
                info = new UserLoginInfo();
                String result = requestCallBackInfo.content;
                if (!ConstellationUtils.isBlank(result)) {
                    JSONObject json = JsonHelper.parseObject(result);
                    int errno = JsonHelper.optInt(json, "errno", -1);
                    String content = JsonHelper.optString(json, "content", null);
                    info.errno = errno;
                    info.content = content;

                    if (errno == 0) {
                        String userid = JsonHelper.optString(json, "userid", null);
                        String token = JsonHelper.optString(json, "token", null);
                        String usersig = JsonHelper.optString(json, "usersig", null);
                        String isblank = JsonHelper.optString(json, "isblank", null);
                        String gender = JsonHelper.optString(json, "gender", null);
                        String avatar = JsonHelper.optString(json, "avatar", null);
                        // The password comes from the response and is decrypted with MyCrpty using
                        // the given key string. This decrypted value is what gets stored below.
                        String password = MyCrpty.serverCrptyDecryp(
                                JsonHelper.optString(json, "password", null), "YOUR_DECRYPT_KEY");

                        RegisterGift register_gift = null;
                        if (!ConstellationUtils.isBlank(JsonHelper.optString(json, "register_gift", null)))
                            try {
                                register_gift = (RegisterGift) new Gson().fromJson(JsonHelper.optString(json, "register_gift", null), RegisterGift.class);
                            } catch (Exception e) {
                                register_gift = null;
                            }

                        // As in login, both userid and token must be non-blank before anything is
                        // saved.
                        if ((!ConstellationUtils.isBlank(userid)) && (!ConstellationUtils.isBlank(token))) {
                            info.setRegister_gift(register_gift);
                            info.setUserid(userid);
                            info.setToken(token);
                            info.setUsersig(usersig);
                            info.setUserPassword(password);
                            info.setIsblank(isblank);
                            info.setGender(gender);
                            info.setAvatar(avatar);
                            SharedPrefsHelper.saveBoolean("isGirl", ConstellationUtils.safeParseInt(gender) != 1);
                            ApplicationBase.defaultPrefs.edit().putInt("isblank", ConstellationUtils.safeParseInt(isblank)).commit();
                            // The stored password is the one the server returned, not one the user
                            // typed.
                            SharePreferenceHelp.getInstance(ApplicationBase.instance)
                                    .setStringValue("setPassword", password);
                            // 发送一个广播跳转到完善信息页面
                            if (isblank.equals("1")) {
                                Thread.sleep(3000);
                                Intent intent = new Intent("com.evnelix.perfect.information");
                                ApplicationBase.instance.sendBroadcast(intent);
                            }
                        }
                    }
                } else {
                    // As in login, a blank 200 body returns null.
                    info = null;
                }
            } catch (Exception e) {
                AppLogs.error(e);
                return info;
            }
        } else {
            info.errno = requestCallBackInfo.statusCode;
            info.content = requestCallBackInfo.content;
        }
        return info;
    }

    public static EventArgs updateUserInfo(UserInfo myUserInfo) {
        EventArgs event = new EventArgs(false);
        HttpHelper.HttpResult callBackinfo = ServerApi.setUserInfo(myUserInfo);
        // sender turns true on any 200 reply, whatever the parsed body says. The server's message
        // is passed on in args.
        if ((callBackinfo.success) && (callBackinfo.statusCode == 200)) {
            HttpHelper.ServerResponse exInfo = HttpHelper.ServerResponse.parse(callBackinfo.content);
            event.setArgs(exInfo.message);
            event.setSender(true);
        } else {
            // On failure, args carries the raw response content, which may itself be null or
            // empty.
            event.setArgs(callBackinfo.content);
        }
        return event;
    }

    public static EventArgs uploadAvatar(String uploadBigHeaderPath) {
        EventArgs agres = new EventArgs(false);
        // The array layout is {errno, large avatar URL, avatar URL, message}.
        String[] result = uploadHeaderImage(uploadBigHeaderPath);// 原图片路径
        // Success needs errno "0", a non-null large URL and an avatar URL that is not the empty
        // string. In that case the whole array is handed back in args.
        if ("0".equals(result[0]) && result[1] != null && !"".equals(result[2])) {
            agres.setSender(true);
            agres.setArgs(result);
        } else if ("313".equals(result[0])) {
            agres.setSender(false);
            agres.setArgs("上传成功，等待后台审核");
        } else if ("105".equals(result[0])) {
            agres.setSender(false);
            agres.setArgs("请不要上传黄图");
        } else {
            agres.setSender(false);
            // Any other code shows the server's message if it has one, otherwise a generic
            // save-failed message.
            if (!ConstellationUtils.isBlank(result[3])) {
                agres.setArgs(result[3]);
            } else {
                agres.setArgs("图片保存失败，请重试!");
            }
        }
        // The local file is deleted on every outcome, so callers must not reuse
        // uploadBigHeaderPath afterwards.
        MediaManager.deleteFile(uploadBigHeaderPath);
        return agres;
    }

    // 返回 {errno, avatar_large, avatar, content}
    private static String[] uploadHeaderImage(String FilePath) {
        // errno starts at 1 so that a network failure or a blank body reports "1". A body without
        // an errno field reports "-1" instead.
        int errno = 1;
        // Fields start as empty strings, but optString with a null default can overwrite them with
        // null when a key is missing.
        String retMsg = "", userHeader = "", userBigHeader = "";
        HttpHelper.HttpResult info = ServerApi.uploadImage(FilePath);
        if ((info.success) && (info.statusCode == 200)) {
            try {
                String result = info.content;
                if (!ConstellationUtils.isBlank(result)) {
                    JSONObject sss = JsonHelper.parseObject(result);
                    errno = JsonHelper.optInt(sss, "errno", -1);
                    retMsg = JsonHelper.optString(sss, "content", null);
                    userHeader = JsonHelper.optString(sss, "avatar", null);
                    userBigHeader = JsonHelper.optString(sss, "avatar_large", null);
                }
            } catch (Exception e) {
                // 打印异常
                AppLogs.error(e);
            }
        } else {
            // Network failures keep errno 1 and use the localized network-error string as the
            // message.
            retMsg = ResourceUtils.getString3(R.string.http_network_response);
        }

        return new String[] { String.valueOf(errno), userBigHeader, userHeader, retMsg };
    }

    /**
     * 上传单张图片，返回 {errno, avatar, content}
     */
    public static String[] uploadImage(String FilePath) {
        int errno = 1;
        String retMsg = "", userHeader = "";
        HttpHelper.HttpResult info = ServerApi.uploadImage(FilePath);
        if ((info.success) && (info.statusCode == 200)) {
            try {
                String result = info.content;
                if (!ConstellationUtils.isBlank(result)) {
                    JSONObject sss = JsonHelper.parseObject(result);
                    errno = JsonHelper.optInt(sss, "errno", -1);
                    retMsg = JsonHelper.optString(sss, "content", null);
                    userHeader = JsonHelper.optString(sss, "avatar", null);
                }
            } catch (Exception e) {
                // 打印异常
                AppLogs.error(e);
            }
        } else {
            retMsg = ResourceUtils.getString3(R.string.http_network_response);
        }

        // The message sits at index 2 here, not index 3 as in uploadHeaderImage.
        return new String[] { String.valueOf(errno), userHeader, retMsg };
    }

    // 返回 {errno, avatar, content}
    public static String[] fetchAvatarStatus() {
        int errno = 1;
        String retMsg = "", userHeader = "";
        HttpHelper.HttpResult info = ServerApi.getAvatarVerify();
        if ((info.success) && (info.statusCode == 200)) {
            try {
                String result = info.content;
                if (!ConstellationUtils.isBlank(result)) {
                    JSONObject sss = JsonHelper.parseObject(result);
                    errno = JsonHelper.optInt(sss, "errno", -1);
                    retMsg = JsonHelper.optString(sss, "content", null);
                    userHeader = JsonHelper.optString(sss, "avatar", null);
                }
            } catch (Exception e) {
                // 打印异常
                AppLogs.error(e);
            }
        } else {
            retMsg = ResourceUtils.getString3(R.string.http_network_response);
        }

        // The caller reads errno from index 0 as a string, for example "0" when the server
        // accepted the request.
        return new String[] { String.valueOf(errno), userHeader, retMsg };
    }

    /**
     * Fetches a profile by id, and only when the parsed errno is 0 saves it locally through
     * UserFacade and returns it in args.
     */
    public static EventArgs getUserInfo(String myUserId) {
        // The default EventArgs constructor is used, so every branch below sets sender explicitly.
        EventArgs arges = new EventArgs();
        HttpHelper.HttpResult info = ServerApi.getUserInfoById(myUserId);
        if ((info.success) && (info.statusCode == 200)) {
            String result = info.content;
            ResponseParser parser = new ResponseParser();
            UserInfo myUsersInfo = parser.parseUserInfo(result);
            // A null from the parser is reported with the same network-error message as an HTTP
            // failure.
            if (myUsersInfo != null) {
                if (myUsersInfo.errno == 0) {
                    UserFacade userfacade = new UserFacade();
                    userfacade.saveUserInfo(myUsersInfo);
                    arges.setSender(true);
                    arges.setArgs(myUsersInfo);
                } else {
                    arges.setSender(false);
                    arges.setArgs(myUsersInfo.content);
                }
            } else {
                arges.setSender(false);
                arges.setArgs(ResourceUtils.getString3(R.string.http_network_response));
            }
        } else {
            arges.setSender(false);
            arges.setArgs(ResourceUtils.getString3(R.string.http_network_response));
        }

        return arges;
    }
}
