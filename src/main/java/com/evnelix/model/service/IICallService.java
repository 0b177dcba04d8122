/*
 * Runs as a sticky background service that turns app and system broadcasts into work: foreground
 * and background switches, rate-limited location uploads, follow-up jobs after login, server push
 * events and background publishing of draft posts. Draft publishing enters through the receiver or
 * publishBlogTasks, which loads one draft's files into pendingTasks. uploadPendingTasks sends one
 * local file per call, and each successful upload posts message 4 to taskHandler, which calls it
 * again until every path is a URL; publishDynamic then posts the blog, and message 3 starts the
 * next draft. canPublish, pendingTasks and publishStatus are shared by the receiver, the handlers,
 * network callbacks and worker threads. Login jobs run on EventDispatcher threads and hand their
 * results to userHandler.
 */
package com.evnelix.model.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.activity.DailyLoginRewardActivity;
import com.evnelix.view.activity.NewRecommendations;
import com.evnelix.common.activity.UserUpgradeActivity;
import com.evnelix.common.activity.VersionUpgradeActivity;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.reciver.ReceiverBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.FileUtils;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.CustomizeDialog;
import com.evnelix.control.util.SystemEnum;
import com.evnelix.control.util.Size;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.dynamic.db.TaskBlogDb;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.RecommendList;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.model.net.entry.UserSettingsRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserLoginInfo;
import com.evnelix.view.ScreenUtil;
import com.evnelix.view.activity.AppStartViewPager;
import com.evnelix.view.activity.MainTabActivity;
import com.evnotor.ubk.sdk.util.ApkFileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 系统后台服务
 * <p/>
 * 监听系统事件，处理系统上下文状态
 *
 */

public class IICallService extends Service {
    public static boolean foregroundFlag = false;
    /**
     * Set to 1 when the background-on broadcast arrives and back to 0 on background-off; no other
     * value is written in this class.
     */
    public static int backgroundState = 0;
    /**
     * Follows the last screen broadcast: true after screen-on, false after screen-off or
     * user-present. It is static so other classes can read it without a service reference.
     */
    public static boolean screenOn = true;
    /**
     * Path of the downloaded package, stored when message 2023 arrives and read later by the
     * install button's callback, so it must outlive that handler call.
     */
    private String apkPath;
    AppServerReceiver receiver = null;
    /**
     * Both database helpers start null and are created by initDaoHelpers, keyed by the stored user
     * id.
     */
    UserTaskDb taskDao = null;
    TaskBlogDb blogDao = null;
    /**
     * Gate for all draft publishing: false ends the upload loop and makes publishBlogTasks and
     * publishPendingBlogs return early. It is cleared by a reply without errno, an HTTP error code
     * or a lost network, and set again by event tags 9 and 10 or by a network return.
     */
    boolean canPublish = true;
    /**
     * Files of the draft now being uploaded, in task order. publishPendingBlogs replaces the list
     * per draft, an explicit draft id appends to it, and a network change or message 3 clears it.
     */
    ArrayList<TaskEntity> pendingTasks = new ArrayList<>();
    /**
     * Maps a draft id to a flag: true means the draft still waits its turn, false means its upload
     * has started. A draft leaves the map when it is published or abandoned after a stall.
     */
    HashMap<String, Boolean> publishStatus = new HashMap<>();
    /**
     * Shows download progress and then the install prompt; cases 2022 to 2024 expect it to have
     * been created and shown beforehand.
     */
    CustomizeDialog upgradeDialog = null;

    /**
     * 上传任务与升级消息处理
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The handler is built while the service is constructed, so it runs on the main
            // looper. Upload callbacks post here to chain the next step instead of calling each
            // other directly.
            switch (msg.what) {
                case 2:// 动态任务全部部上传成功
                    // 发布动态
                    String taskId = (String) msg.obj;
                    // The draft is published only when every one of its files already carries a
                    // server URL; one local path means an upload is still pending, so nothing is
                    // sent. An empty list leaves the flag true.
                    List<TaskEntity> items = taskDao.listTasksByType(taskId);
                    boolean isUploadAll = true;
                    for (int i = 0; i < items.size(); i++) {
                        TaskEntity task = items.get(i);
                        if (!task.getTaskUploadPath().startsWith("http")) {
                            isUploadAll = false;
                            break;
                        }
                    }
                    if (isUploadAll) {
                        // 上传完毕
                        publishDynamic(items);
                    }
                    break;
                case 3:// 发布下一条
                    // 一次上传一条
                    AppLogs.logError("");
                    // Clearing the shared list keeps files of the finished draft from being sent
                    // again; publishBlogTasks(null) then takes the next draft still flagged true
                    // in publishStatus.
                    if (pendingTasks != null) {
                        pendingTasks.clear();
                    }
                    publishBlogTasks(null);
                    break;
                case 4:// 上传下一个草稿
                    // 可以继续上传
                    // 重新上传，一次上传一条
                    uploadPendingTasks(1);
                    break;
                case 2022:// 更新升级进度
                    // arg1 holds the percentage, so 45 shows as "45%...".
                    upgradeDialog.setMessage(msg.arg1 + "%...");
                    break;
                case 2023:// 更新APP完成
                    upgradeDialog.dismiss();
                    apkPath = (String) msg.obj;
                    // A new dialog replaces the progress one. A service has no activity window, so
                    // the dialog window is typed as a system alert in order to be shown at all.
                    upgradeDialog = new CustomizeDialog(IICallService.this);
                    upgradeDialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    upgradeDialog.setTitle("");
                    upgradeDialog.setMessage("确定要安装最新版本的聊吧?");
                    upgradeDialog.setButtons(SystemEnum.DialogType.ok_cancel,
                            new CustomizeDialog.ButtonListener() {

                                @Override
                                public void onPick(SystemEnum.DialogPick pickType) {
                                    if (pickType
                                            .equals(SystemEnum.DialogPick.ok)) {
                                        // NEW_TASK is required to start an activity from a service
                                        // context. The file-provider URI plus the read grant lets
                                        // the package installer open the downloaded file.
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        File redundantFile = new File(apkPath);
                                        intent.setDataAndType(
                                                ApkFileProvider.uriFor(IICallService.this, redundantFile),
                                                "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }
                                }
                            });
                    upgradeDialog.show();
                    break;
                case 2024:// 更新APP失败
                    // On failure the progress dialog closes and a toast is updated.
                    upgradeDialog.dismiss();
                    ToastUtil.getInstance().updateText("");
                    break;
            }
        }
    };

    /**
     * 列表事件监听
     */
    EventCallback loginEventListener = new EventCallback() {
        // One listener serves several dispatchers, and the Integer in getSender picks the job: 1
        // refreshes the logged-in profile, 2 registers two fixed contact ids, 3 logs in again with
        // stored credentials, and 4 fetches recommendations. Any other value does nothing.
        @Override
        public void onEvent(EventArgs eventObject) {
            if ((Integer) eventObject.getSender() == 1) {
                // The returned EventArgs carries success as a Boolean sender and the UserInfo as
                // args; the in-memory profile is replaced and saved only on success.
                EventArgs arge = AccountApi.getUserInfo(ApplicationBase.loginInfo
                        .getUserid());
                if ((Boolean) arge.getSender()) {
                    // 成功后需要将用户信息保存到数据库，同时更新上下文中的用户资料
                    UserInfo data = (UserInfo) arge.getArgs();
                    ApplicationBase.userInfo = data;
                    // A blank signature or blank city raises the profile red dot, and having both
                    // clears it, so the dot always follows the latest profile.
                    if (ConstellationUtils.isBlank(data
                            .getSigntext())
                            || ConstellationUtils.isBlank(data
                            .getCity())) {
                        // 需要保存红点
                        RedDotStore dotstore = new RedDotStore();
                        dotstore.setUserInfoNew(true);
                    } else {
                        // 取消红点
                        RedDotStore dotstore = new RedDotStore();
                        dotstore.setUserInfoNew(false);
                    }
                    new UserFacade();
                    UserFacade.saveUserInfo(data);
                }
            } else if ((Integer) eventObject.getSender() == 2) {
                // Each fixed id is fetched, added to secretaryID and given a friend relation; the
                // relation call receives only empty strings here.
                AccountApi.getUserInfo("8000");
                UserConstants.secretaryID.add("8000");
                new UserFacade();
                UserFacade.addFriendRelation("", "",
                        "", "");
                AccountApi.getUserInfo("9000");
                UserConstants.secretaryID.add("9000");
                new UserFacade();
                UserFacade.addFriendRelation("", "",
                        "", "");

            } else if ((Integer) eventObject.getSender() == 3) {
                // 重复登录
                UserLoginService service = new UserLoginService();
                // Reads the saved login record; its country, user name and password feed a new
                // password login with false as the last flag.
                UserLoginInfo loginInfo = UserLoginService.getLoginInfo();
                UserLoginService.loginWithPassword(loginInfo.getUserCountry(),
                        loginInfo.getLoginUserName(),
                        loginInfo.getUserPassword(), false);
            } else if ((Integer) eventObject.getSender() == 4) {// 获取推荐列表
                RecommendList list = null;
                HttpHelper.HttpResult result = ServerApi.recommendList();
                // Only an HTTP 200 with non-blank content is parsed; any other reply leaves list
                // null and nothing is shown.
                if (result.statusCode == 200 && !ConstellationUtils.isBlank(result.content)) {
                    list = new ResponseParser()
                            .parseRecommendList(result.content);
                }
                if (list != null && list.getRecommendEntities().size() > 0) {
                    // A non-empty list goes to userHandler case 2, so the activity is started from
                    // the main thread rather than from this dispatcher thread.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = list;
                    userHandler.sendMessage(msg);
                }
            }

        }

    };
    /**
     * 校验位置信息
     */
    public LocationClient locationClient = null;
    /**
     * This single listener instance is registered in onCreate and receives every fix that
     * startLocation requests.
     */
    public BDLocationListener locationListener = new AppLocationListener();

    /**
     * Each fix is uploaded only while isInBackground returns true, and the client is then stopped,
     * so each startLocation call leads to at most one upload.
     */
    public final class AppLocationListener implements BDLocationListener {

        @Override
        public final void onReceiveLocation(BDLocation location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            AppLogs.logWarn("上传坐标：维度:" + String.valueOf(latitude) + ""
                    + String.valueOf(longitude));
            final Double la = Double.valueOf(latitude);
            final Double lo = Double.valueOf(longitude);
            // The server call and the timestamp write run on a new thread so the network request
            // stays off the callback thread. The saved time feeds the ten-minute gate in
            // uploadLocationIfDue.
            if (isInBackground()) {
                // 发送给服务器入库,同时关闭定位
                final String latStr = String.valueOf(latitude);
                final String lngStr = String.valueOf(longitude);
                Thread locThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 上传位置信息，
                        ServerApi.setLocation(latStr, lngStr);
                        // 更新最后一次上传时间
                        prefHelper.setLongValue("lastUpLoadTime",
                                System.currentTimeMillis());
                    }
                });
                locThread.start();
            }
            // Stopping after the first fix keeps the client from reporting continuously;
            // uploadLocationIfDue restarts it when due. The coordinates are stored in
            // ApplicationBase whether or not they were uploaded.
            locationClient.stop();
            ApplicationBase.setLocation(la, lo);
        }

    }

    /**
     * High-accuracy mode and coorType are applied each time startLocation builds its option.
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coorType = "";
    /**
     * Holds the last-upload time, which uploadLocationIfDue reads and the location upload thread
     * writes.
     */
    SharePreferenceHelp prefHelper = SharePreferenceHelp.getInstance(this);

    /**
     * Builds a fresh option on every call and restarts the client. locationClient must already
     * exist, and onCreate creates it before the first call.
     */
    private void startLocation() {
        final LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(locationMode);
        // 设置返回经纬度坐标类型
        option.a(coorType);
        option.a();
        option.c();

        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * 应用方法监听
     */
    @Override
    public void onCreate() {
        // The receiver must be registered before the background-on resend below, otherwise that
        // re-sent broadcast would find no receiver in this service.
        super.onCreate();
        receiver = new AppServerReceiver();
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("com.evnelix.start.backgroud.on.action");
        intfilter.addAction("com.evnelix.start.backgroud.off.action");
        intfilter.addAction("com.evnelix.check.uploadlocation.action");
        intfilter.addAction("com.evnelix.make.call.action");
        intfilter.addAction("com.evnelix.login.web.success.action");
        intfilter.addAction("com.evnelix.login.web.action");
        intfilter.addAction("com.evnelix.net.change.action");
        intfilter.addAction("com.evnelix.IICallService.nofince");
        intfilter.addAction("com.evnelix.get.newcommend.action");
        intfilter.addAction("com.evnelix.push.message.click_action");
        intfilter.addAction(Intent.ACTION_SCREEN_ON);
        intfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intfilter.addAction(Intent.ACTION_USER_PRESENT);
        intfilter.addAction("com.liaoba.shareFromLiaobaPlug.shareSucCallback");
        // Priority only affects ordered broadcasts, where a higher value is delivered before
        // lower-priority receivers.
        intfilter.setPriority(10000);
        registerReceiver(receiver, intfilter);
        // 服务晚于界面的前台广播启动时，补收这次广播
        if (ApplicationBase.sessionFlag) {
            BroadcastSender.sendBackgroundOn(this);
        }
        // The client is created and given its listener before startLocation, which needs both.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        startLocation();
        String userId = SharePreferenceHelp.getInstance(this).getStringValue(
                "userid");
        // An empty stored user id means no account has logged in yet, so no profile is loaded and
        // no sync runs.
        if (!userId.equals("")) {// 不进行第一次安装的启动时刷新
            UserLoginService service = new UserLoginService();
            // Fills the shared login and profile fields from local storage before any broadcast
            // handler reads them. Without a login record, userInfo stays as it was.
            ApplicationBase.loginInfo = UserLoginService.getLoginInfo();
            if (ApplicationBase.loginInfo != null) {// 初始化上下文中的用户资料
                new UserFacade();
                ApplicationBase.userInfo = UserFacade
                        .getUserDetail(ApplicationBase.loginInfo.getUserid());
                if (ApplicationBase.userInfo != null) {
                    // Gender is copied to preferences only when a stored profile was found.
                    SharedPrefsHelper.saveString("mygender",
                            ApplicationBase.userInfo.getGender());
                }
            }
            runMoreSync();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * START_STICKY: "粘性".
		 * 如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象。服务再次创建并且执行onStartCommand方法。
         */
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first, and then a start request for this same service is issued,
        // so destroying it leads to a restart rather than a lasting stop.
        unregisterAppReceiver();
        Intent service = new Intent();
        service.setClass(this, IICallService.class);
        startService(service);
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        // The receiver field is not cleared here, so a later onDestroy unregisters again.
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // which unregisterAppReceiver catches and logs.
        unregisterAppReceiver();
        return super.stopService(name);
    }

    private void unregisterAppReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }

    // ===服务器更多配置===//
    public final void runMoreSync() {
        // The share list is fetched on its own thread because it makes a network request; the
        // caller returns at once and gets no result back.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // 刷新分享列表信息
                ShareManager.fetchShareInfo();
            }
        };
        Thread t = new Thread(task);
        t.start();
    }

    /**
     * 处理每日登录奖励消息
     */
    @SuppressLint("SimpleDateFormat")
    public final void handleDailyLogin(String sipMessage) {
        // The stored copy is cleared before parsing, so a message replayed by the background-on
        // branch is handled at most once even if parsing fails. Only errno 0 with a data.daily
        // field counts, and a missing date field throws JSONException, which is caught and
        // printed.
        ApplicationBase.defaultPrefs.edit().putString("daily", "").commit();
        try {
            JSONObject obj = new JSONObject(sipMessage);
            if (obj.has("errno") && obj.getInt("errno") == 0) {
                if (obj.has("data")) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data.has("daily")) {
                        String daily = data.getString("daily");
                        String datetime = data.getString("date");
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        String current = format.format(new Date());
                        // The reward screen opens only when the server date equals today's local
                        // date in yyyy-MM-dd form; a message from another day is dropped.
                        if (datetime.equals(current)) {
                            Intent intent = new Intent(this,
                                    DailyLoginRewardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("daily", daily);
                            startActivity(intent);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传草稿列表中的文件
     */
    final void uploadPendingTasks(int cancelTime) {
        // Sends at most one local file per call and returns; the network callback then posts
        // message 4, and the handler calls this again with 1 for the next file. Paths that already
        // start with http are skipped, so once none is left isAll stays true and the draft is
        // published. cancelTime 1 or 3 turns on the stall check and 0 skips it. For example, with
        // tasks [http URL, local image, local sound], the image is sent first, then the sound, and
        // then the draft is published.
        if (pendingTasks == null || pendingTasks.size() <= 0) {
            return;
        }
        boolean isAll = true;
        // canPublish is read again on every pass, so clearing it from a callback or from the
        // receiver ends the loop before the next file.
        for (int i = 0; canPublish && i < pendingTasks.size(); i++) {
            TaskEntity task = pendingTasks.get(i);
            // A null task or null path is passed over and does not block publishing.
            if (null != task && null != task.getTaskUploadPath()) {
                String filePath = task.getTaskUploadPath();
                boolean isNetPath = filePath.startsWith("http");
                if (!isNetPath) {
                    // 需要进行上传
                    // 只处理源文件
                    if (cancelTime == 1 || cancelTime == 3) {
                        // 分析上传时间， 半小时没有上传完全的即取消重新上传
                        long curTime = System.currentTimeMillis();
                        long blogStartTime = ConstellationUtils
                                .parseLongOrZero(task.getBlogStartTime());
                        // 1800000 ms is 30 minutes, measured from the stored start time. Reaching
                        // AppConstants.pageSize uploads also ends the draft, and the failure
                        // callbacks set the count to exactly that value so that a later check
                        // abandons it.
                        if (curTime - blogStartTime >= 1800000
                                || task.getTaskUploadCount() >= AppConstants.pageSize) {
                            // 半小时未上传成功的当上传失败处理
                            publishStatus.remove(task.getTaskType());
                            isAll = false;
                            // 中断上传
                            publishBlogTasks(null);
                            break;
                        }
                    }
                    /**
                     * 上传文件 1、图片类型处理 2、声音类型处理
                     */
                    if (task != null) {
                        String taskFilePath = task.getTaskUploadPath();

                        String uploadPicPath = "";
                        if (task.getIsSoundTask() == 0) {
                            // 图片文件
                            if (ConstellationUtils.isNotBlank(taskFilePath)
                                    && !taskFilePath.startsWith("http")) {
                                // 源文件
                                String fileName = MediaManager
                                        .toFile(taskFilePath);
                                // The compressed copy lives in the dynamic image folder under a
                                // name derived from the source path, so a copy made on an earlier
                                // attempt is reused instead of being compressed again.
                                uploadPicPath = StoragePaths.dynamicImageDir
                                        + "/" + fileName;
                                if (taskFilePath != null) {
                                    if (!taskFilePath.equals(uploadPicPath)) {
                                        // 进行图片处理，如果文件不存在的话
                                        boolean isExists = FileUtils
                                                .isFileExists(uploadPicPath);
                                        // Compression targets the screen size at quality 70. If no
                                        // file exists afterwards, nothing is sent and the loop
                                        // stops with isAll false.
                                        if (!isExists) {
                                            // 文件不存在时进行压缩生成
                                            isExists = MediaManager
                                                    .compressImage(
                                                            taskFilePath, // 原始地址
                                                            uploadPicPath,
                                                            // 目标地址
                                                            new Size(
                                                                    ScreenUtil.screenWidth,
                                                                    ScreenUtil.screenHeight),
                                                            70);
                                        }
                                        if (!isExists) {
                                            // 压缩失败，不上传
                                            isAll = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Sound files are sent as recorded, without compression.
                            uploadPicPath = taskFilePath;
                            // 声音文件除外
                        }
                        // Only a non-blank local path is sent; a blank path or a URL skips the
                        // request but still ends this pass below.
                        boolean uploadData = ConstellationUtils
                                .isBlank(uploadPicPath) ? false
                                : (uploadPicPath.startsWith("http") ? false
                                : true);
                        if (uploadData) {
                            RequestParams params = new RequestParams(
                                    "http://blog.app.example/upload.php");
                            HttpHelper.applyDefaultHeaders(params);
                            // The file goes as a multipart attachment, and the reply is read as
                            // JSON holding errno and url.
                            params.setMultipart(true);
                            params.addBodyParameter("attachment", new File(
                                    uploadPicPath));
                            x.http().post(params,
                                    new Callback.CommonCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if (ConstellationUtils
                                                    .isNotBlank(result)) {
                                                JSONObject jsonResponse = JsonHelper
                                                        .parseObject(result);
                                                if (jsonResponse != null) {
                                                    if (jsonResponse
                                                            .has("errno")) {
                                                        int errorNo = jsonResponse
                                                                .optInt("errno");
                                                        if (errorNo == 0) {
                                                            String backUrl = jsonResponse
                                                                    .optString("url");
                                                            // The server URL replaces the local path both in the
                                                            // database and in the in-memory task, so the next
                                                            // call treats this file as done.
                                                            taskDao.updateUploadPath(
                                                                    task.getTaskId(),
                                                                    backUrl);
                                                            task.setTaskUploadPath(backUrl);
                                                            // 继续进行下一步处理
                                                            Message msg = new Message();
                                                            msg.what = 4;
                                                            msg.obj = task
                                                                    .getTaskType();
                                                            taskHandler
                                                                    .sendMessage(msg);
                                                        }
                                                    } else {
                                                        // 服务器未返回 errno，停止上传
                                                        canPublish = false;
                                                    }
                                                } else {
                                                    // A reply that cannot be parsed sets the upload
                                                    // count to the limit, so a later stall check
                                                    // abandons the draft.
                                                    taskDao.updateUploadCount(
                                                            task.getTaskId(),
                                                            AppConstants.pageSize);
                                                }
                                            } else {
                                                taskDao.updateUploadCount(
                                                        task.getTaskId(),
                                                        AppConstants.pageSize);
                                                // 无返回值，失败处理
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex,
                                                            boolean isOnCallback) {
                                            int code = HttpHelper
                                                    .getErrorCode(ex);
                                            AppLogs.logError("====upPicFile===code====" + code);
                                            // A code below 200 or from 400 up stops all
                                            // publishing, marks the file as exhausted and reports
                                            // the draft as failed. A code from 200 to 399 changes
                                            // nothing and posts no further step.
                                            if (code < 200 || code >= 400) {
                                                canPublish = false;
                                                // 出现异常，修改上传次数
                                                taskDao.updateUploadCount(
                                                        task.getTaskId(),
                                                        AppConstants.pageSize);
                                                // 发送失败广播
                                                BroadcastSender
                                                        .sendBlogFailed(task.getTaskType());
                                            }
                                        }

                                        @Override
                                        public void onCancelled(
                                                Callback.CancelledException cex) {
                                        }

                                        @Override
                                        public void onFinished() {
                                        }
                                    });
                        }
                    }
                    // Reached after any local file, whether or not a request was made, so each
                    // call handles only the first local file it meets.
                    isAll = false;
                    break;
                }// end if
            } else {
                continue;
            }
        }
        // True only when every task examined already had a URL or was skipped as null.
        if (isAll) {
            // 上传完毕; the request gets its own copy, since a network change or the next
            // publish clears pendingTasks while it is in flight
            publishDynamic(new ArrayList<TaskEntity>(pendingTasks));
        }
    }

    /**
     * Creates both helpers for the user id stored at that moment; if both already exist they are
     * left as they are.
     */
    final void initDaoHelpers() {
        if (taskDao == null || blogDao == null) {
            taskDao = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(
                    ApplicationBase.instance).getStringValue(
                    "userid"));
            blogDao = TaskBlogDb.getInstance(SharePreferenceHelp.getInstance(
                    ApplicationBase.instance).getStringValue(
                    "userid"));
        }
    }

    /**
     * 后台发布草稿动态，先上传文件，上传完毕后发布
     */
    public final void publishBlogTasks(Intent intent) {
        // With a blogTaskId extra, that draft's files are appended to pendingTasks and uploaded
        // without the stall check. Without one, an empty publishStatus is first seeded from the
        // draft table with every draft flagged true, and publishPendingBlogs starts the first
        // waiting draft.
        AppLogs.logError("=========开始后台发布动态=======isCanPublich="
                + canPublish);
        if (!canPublish) {
            return;
        }

        String blogTaskId = null;
        if (intent != null) {
            blogTaskId = intent.getStringExtra("blogTaskId");
        }
        // 初始化草稿
        initDaoHelpers();
        if (ConstellationUtils.isNotBlank(blogTaskId)) {
            // 查询动态对应的文件列表
            List<TaskEntity> items = taskDao.listTasksByType(blogTaskId);
            if (items.size() > 0 && canPublish) {
                // The list is appended to, not cleared; event tag 10 clears it before calling
                // here.
                pendingTasks.addAll(items);
                uploadPendingTasks(0);
            }
        } else {
            if (publishStatus == null || publishStatus.size() <= 0) {
                // 第一次进入以草稿中的记录为准
                List<String> pendings = blogDao.listTaskBlogIds();
                int count = pendings.size();
                if (count <= 0) {
                    return;
                }
                // 逐个发布，进行文件上传，上传完毕后发布动态
                for (int i = 0; i < count; i++) {
                    String taskType = pendings.get(i);
                    publishStatus.put(taskType, true);
                }
            }
            publishPendingBlogs();
        }
    }

    /**
     * 发布草稿动态
     */
    private void publishPendingBlogs() {
        // Starts only the first entry that is still flagged true and has files, then stops. The
        // next draft follows through message 3 after a publish or through the stall check. HashMap
        // iteration order, not insertion order, decides which draft goes first, and a draft with
        // no files stays flagged true.
        if (publishStatus != null && publishStatus.size() > 0) {
            Set<Map.Entry<String, Boolean>> set = publishStatus.entrySet();
            Iterator<Map.Entry<String, Boolean>> iter = set.iterator();
            while (iter.hasNext()) {
                if (!canPublish) {
                    return;
                }
                Map.Entry<String, Boolean> entry = iter.next();
                Boolean isCan = entry.getValue();
                String blogTaskId = entry.getKey();
                AppLogs.logError("=isCanPublich==" + canPublish
                        + " ==isCan==" + isCan + "   blogTaskId=="
                        + blogTaskId);
                if (isCan) {

                    ArrayList<TaskEntity> tasks = taskDao
                            .listTasksByType(blogTaskId);
                    if (tasks.size() > 0 && canPublish) {
                        if (pendingTasks == null) {
                            pendingTasks = new ArrayList<TaskEntity>();
                        } else {
                            // The list is replaced, not appended, so only this draft's files are
                            // uploaded.
                            pendingTasks.clear();
                        }
                        pendingTasks.addAll(tasks);
                        uploadPendingTasks(3);// 发布草稿
                        // Flagged false once started, so the next pass over the map skips it.
                        publishStatus.put(blogTaskId, false);
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * 调用服务器接口发布动态
     */
    private void publishDynamic(final List<TaskEntity> pendings) {
        // Sends the already uploaded URLs as one blog post. Sound tasks add sound and soundtime.
        // Image URLs go as repeated images[] entries, with the first-blog image placed first and
        // the rest in task order: tasks [A, B marked first, C] send images[] B, A, C. Blank image
        // paths are left out.
        RequestParams params = new RequestParams(
                "http://blog.app.example/blog_publish.php");
        HttpHelper.applyDefaultHeaders(params);
        // 图片录入
        String firstBlog = null;
        LinkedList<String> documents = new LinkedList<String>();// 暂时存储
        for (int i = 0; i < pendings.size(); i++) {
            TaskEntity task = pendings.get(i);
            if (null != task) {
                if (task.getIsSoundTask() == 1) {
                    // 声音文件
                    params.addBodyParameter("sound",
                            pendings.get(i).getTaskUploadPath());
                    params.addBodyParameter("soundtime", pendings.get(i)
                            .getSoundTime());
                } else {
                    String uploadPicPath = task.getTaskUploadPath();
                    if (ConstellationUtils.isNotBlank(uploadPicPath)) {
                        if (task.getIsFirstBlog() == 1) {
                            firstBlog = uploadPicPath;
                        } else {
                            documents.add(uploadPicPath);
                        }
                    }
                }
            }
        }
        if (firstBlog != null) {
            params.addBodyParameter("images[]", firstBlog);
        }
        int count = documents.size();

        // 按照任务列表新加内容的先后顺序展示
        for (int i = 0; i < count; i++) {
            params.addBodyParameter("images[]",
                    documents.get(i));
        }
        documents.clear();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AppLogs.logError("====publicDynamic==result=====" + result);
                if (ConstellationUtils.isNotBlank(result)) {
                    JSONObject jsonResponse = JsonHelper.parseObject(result);
                    if (jsonResponse != null) {
                        int errorNo = jsonResponse.optInt("errno");
                        if (errorNo == 0) {
                            String blog_id = jsonResponse.optString("blog_id");
                            // 发布成功 ,包括声音
                            // 删除任务目录记录 ，任务记录
                            String taskType = pendings.get(0).getTaskType();
                            taskDao.hasTask(taskType);
                            blogDao.hasTaskBlog(taskType);
                            // Removing the id means later passes of publishPendingBlogs no longer
                            // see this draft.
                            if (publishStatus != null
                                    && publishStatus.containsKey(taskType)) {
                                publishStatus.remove(taskType);
                            }
                            // The local entity is built from the current profile with zero gifts
                            // and comments, so receivers of the success broadcast can show the
                            // post at once.
                            BlogEntity itemEntity = new BlogEntity();
                            if (pendings != null && pendings.size() > 0) {
                                itemEntity.setId(blog_id);
                                itemEntity.setIsUploadSuccess(0);
                                itemEntity
                                        .setUserid(ApplicationBase.userInfo
                                                .getUserid());
                                itemEntity.setAge(ApplicationBase.userInfo
                                        .getAge());
                                itemEntity.setAvatar(ApplicationBase.userInfo
                                        .getAvatar());
                                itemEntity
                                        .setNickname(ApplicationBase.userInfo
                                                .getNickname());
                                itemEntity
                                        .setGender(ApplicationBase.loginInfo
                                                .getGender());
                                itemEntity.setGifts("0");
                                itemEntity.setComments("0");
                                itemEntity.setDateline("刚刚");
                            }
                            Intent intent = new Intent(
                                    "com.evnelix.sendblog.success.action");
                            intent.putExtra("blogEntity",
                                    itemEntity);
                            intent.putExtra("taskId",
                                    taskType);
                            intent.putExtra("o_index", 0);
                            ApplicationBase.instance.sendBroadcast(intent);
                            // 推送下一条动态
                            Message msg = new Message();
                            msg.what = 3;
                            taskHandler.sendMessage(msg);
                        } else {
                            // 发布失败，发送失败广播
                            AppLogs.logError(""
                                    + pendings.get(0).getTaskType());
                            BroadcastSender.sendBlogFailed(pendings.get(0)
                                    .getTaskType());
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 失败
                int code = HttpHelper.getErrorCode(ex);
                // 发布失败，发送失败广播
                AppLogs.logError("" + pendings.get(0).getTaskType());
                BroadcastSender.sendBlogFailed(pendings.get(0).getTaskType());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 按时间间隔检查并上传定位
     */
    public final void uploadLocationIfDue() {
        // 判断时间是否在上次时间的+10分钟以内是则忽略，否则连接
        long lastUploadTime = prefHelper.getLongValue("lastUpLoadTime");
        long curTime = System.currentTimeMillis();
        // 600000 ms is ten minutes: a last upload 5 minutes ago gives 300000 and is skipped, while
        // one 11 minutes ago gives 660000 and starts a fix. A login record is also required, and
        // the isNotShowLocation preference must be false.
        if ((curTime - lastUploadTime) > 10 * 60 * 1000 &&
                ApplicationBase.loginInfo != null &&
                !SharedPrefsHelper.getBoolean("isNotShowLocation", false)) {
            // 执行定位上传
            AppLogs.logWarn("满足条件执行定位");
            startLocation();
        }
    }

    /**
     * 应用广播接收
     */
    protected class AppServerReceiver extends ReceiverBase {

        public AppServerReceiver() {
        }

        /**
         * Dispatches on the intent action. The server-notice action dispatches again on the
         * event_tag extra, which is -1 when absent and then matches no case.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("com.evnelix.IICallService.nofince".equals(intent.getAction())) {
                // 接收服务器发信
                int event_tag = intent.getIntExtra("event_tag", -1);
                switch (event_tag) {
                    case 8:// 升级
                        Intent upgrade = new Intent(IICallService.this,
                                VersionUpgradeActivity.class);
                        upgrade.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(upgrade);
                        break;
                    // Event tag 9 sets canPublish again and does the rest on a worker thread at
                    // priority 8, that is MAX_PRIORITY minus 2.
                    case 9:// 文件上传成功后通知修改
                        // 读取草稿目录时发布已上传成功的草稿
                        canPublish = true;
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                initDaoHelpers();
                                String blogTaskId = intent
                                        .getStringExtra("blogTaskId");
                                boolean isNetworkAvailable = NetworkUtils
                                        .isNetworkAvailable();// 网络判断
                                // Without a network, or if canPublish was cleared meanwhile, the
                                // draft is reported as failed and nothing is queued.
                                if (!isNetworkAvailable || !canPublish) {
                                    // 不可上传，或没有网络
                                    BroadcastSender
                                            .sendBlogFailed(blogTaskId);
                                    return;
                                }
                                ArrayList<TaskEntity> tasks = null;
                                if (ConstellationUtils.isNotBlank(blogTaskId)) {
                                    // A draft is uploaded now only when no draft is tracked or it
                                    // is already known in publishStatus. Otherwise it is only
                                    // flagged true, so publishPendingBlogs picks it up later. A
                                    // blank id does nothing.
                                    if (publishStatus == null
                                            || publishStatus.size() <= 0
                                            || publishStatus
                                            .containsKey(blogTaskId)) {
                                        tasks = taskDao
                                                .listTasksByType(blogTaskId);
                                    } else {
                                        publishStatus.put(blogTaskId, true);
                                    }
                                }
                                if (tasks != null && tasks.size() > 0
                                        && canPublish) {
                                    pendingTasks.addAll(tasks);
                                    // Uploads start without the stall check, as for an explicit
                                    // draft in publishBlogTasks.
                                    uploadPendingTasks(0);
                                }
                            }
                        };
                        t.setPriority(Thread.MAX_PRIORITY - 2);
                        t.start();

                        break;
                    case 10:// 通知发布
                        // Event tag 10 first restarts the 30-minute clock of every local, not yet
                        // uploaded file in every draft, and then clears all publishing state and
                        // publishes afresh. The reset runs only when the intent names a draft.
                        String blogTaskId = intent == null ? null : intent
                                .getStringExtra("blogTaskId");
                        if (ConstellationUtils.isNotBlank(blogTaskId)) {
                            initDaoHelpers();
                            // 重置草稿中未上传文件的开始时间
                            List<String> pending = blogDao.listTaskBlogIds();
                            int taskCount = pending.size();
                            if (taskCount > 0) {
                                for (int i = 0; i < taskCount; i++) {
                                    List<TaskEntity> tasks = taskDao
                                            .listTasksByType(pending.get(i));
                                    // 查询动态对应的文件列表
                                    if (tasks.size() > 0) {
                                        for (int j = 0; j < tasks.size(); j++) {
                                            TaskEntity task = tasks.get(j);
                                            if (task != null) {
                                                String blogTaskUpPath = task
                                                        .getTaskUploadPath();
                                                if (ConstellationUtils.isNotBlank(blogTaskUpPath)
                                                        && !blogTaskUpPath
                                                        .startsWith("http")) {
                                                    // Setting the start time to now makes the stall
                                                    // check in uploadPendingTasks measure from this
                                                    // request rather than from when the draft was saved.
                                                    taskDao.updateStartTime(
                                                            task.getTaskId(),
                                                            String.valueOf(System
                                                                    .currentTimeMillis()));
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // 发布草稿
                        canPublish = true;
                        // Clearing both queues before publishBlogTasks(intent) makes the named
                        // draft, or the reseeded draft list when none is named, the only work.
                        publishStatus.clear();
                        pendingTasks.clear();
                        publishBlogTasks(intent);
                        break;
                    case 19:// 处理实时推送消息
                        String sipMessage = intent
                                .getStringExtra("sipMessage");
                        if (!ConstellationUtils.isBlank(sipMessage)) {
                            // gotoBackGroud reads true when never written. While it is true, the
                            // message is saved under daily and replayed by the background-on
                            // branch; otherwise it is handled at once.
                            boolean isZero = ApplicationBase.defaultPrefs
                                    .getBoolean("gotoBackGroud", true);
                            if (!isZero) {
                                handleDailyLogin(sipMessage);
                            } else {
                                // 保存到临时设置
                                ApplicationBase.defaultPrefs.edit()
                                        .putString("daily", sipMessage)
                                        .commit();
                            }
                        }
                        break;
                    case 20:
                        // Event tag 20 opens the level screen when the message has errno 0 and a
                        // data.level field; malformed JSON is caught and printed.
                        JSONObject obj;
                        try {
                            sipMessage = intent
                                    .getStringExtra("sipMessage");
                            obj = new JSONObject(sipMessage);
                            if (obj.has("errno")
                                    && obj.getInt("errno") == 0) {
                                if (obj.has("data")) {
                                    JSONObject data = obj
                                            .getJSONObject("data");
                                    if (data.has("level")) {
                                        String level = data
                                                .getString("level");
                                        Intent levelIntent = new Intent(
                                                IICallService.this,
                                                UserUpgradeActivity.class);
                                        levelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        levelIntent.putExtra("level", level);
                                        ApplicationBase.instance
                                                .startActivity(levelIntent);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } else if ("com.evnelix.start.backgroud.off.action".equals(intent
                    .getAction())) {
                // 系统离开后台处理
                AppLogs.logWarn("");
                // Background-off sets the flags that isInBackground and event tag 19 read, stops
                // location, and closes the soft component through setSoftOpen(0).
                IICallService.backgroundState = 0;
                ApplicationBase.defaultPrefs.edit()
                        .putBoolean("gotoBackGroud", true).commit();
                // 停止定位
                locationClient.stop();
                setSoftOpen(0);
                // Notifications appear only when the online preference is set: one text when there
                // is no network, another when the chat screen's instance is null.
                if (SharePreferenceHelp.getInstance(IICallService.this)
                        .getBooleanValue("online")) {// 在没有上线的时候不支持后台服务
                    if (!NetworkUtils.isNetworkAvailable()) {
                        // 网络不可用
                        NotificationHelper
                                .showChatNotification("");
                    } else if (NewChatActivity.instance == null) {
                        NotificationHelper
                                .showChatNotification("后台速配中，请注意接听来电..");
                    }
                }

            } else if ("com.liaoba.shareFromLiaobaPlug.shareSucCallback"
                    .equals(intent.getAction())) {// 分享回调
                // A share callback reports as wx_friend while shareCount is 0, and with an empty
                // name otherwise.
                if (ShareManager.shareCount == 0) {
                    ShareManager.reportShare("wx_friend");
                } else {
                    ShareManager.reportShare("");
                }
            } else if ("com.evnelix.start.backgroud.on.action".equals(intent
                    .getAction())) {
                String sipMessage;
                // Clearing gotoBackGroud lets event tag 19 handle later messages directly and
                // makes isInBackground return true for location uploads.
                ApplicationBase.defaultPrefs.edit()
                        .putBoolean("gotoBackGroud", false).commit();
                AppLogs.logWarn("");
                IICallService.backgroundState = 1;
                setSoftOpen(1);
                // A daily message saved while gotoBackGroud was true is replayed now;
                // handleDailyLogin clears the stored copy.
                sipMessage = ApplicationBase.defaultPrefs.getString("daily",
                        "");
                if (!ConstellationUtils.isBlank(sipMessage)) {
                    // 开始处理
                    handleDailyLogin(sipMessage);
                }
                // 上传位置信息，上传的时候需要查询上次上传的时间并控制最小上传间隔
                uploadLocationIfDue();
                // Two specific notification ids are cancelled, and then every notification of the
                // manager.
                NotificationHelper.cancelNotification(20150528);
                NotificationHelper.cancelNotification(261);
                NotificationHelper.getNotificationManager(IICallService.this).cancelAll();
                Intent adIntent = new Intent("com.evnelix.view.main.action_main_tab_show_ad.action");
                adIntent.putExtra("receiver_uuid", AppHolder.app
                        .hashCode());
                context.sendBroadcast(adIntent);
            } else if ("com.evnelix.check.uploadlocation.action"
                    .equals(intent.getAction())) {
                // 立即定位上传，上传成功后关闭
                uploadLocationIfDue();
            } else if ("com.evnelix.make.call.action".equals(intent
                    .getAction())) {
            } else if ("com.evnelix.login.web.action".equals(intent.getAction())) {
                // Each event kind gets its own dispatcher, and the EventArgs value 3 selects the
                // re-login branch of loginEventListener.
                EventDispatcher dispatcher = new EventDispatcher();
                dispatcher.queueLogicEvent(new EventArgs(3));
                dispatcher.attachLogicListener(loginEventListener);
                dispatcher.startLogicThread();
            } else if ("com.evnelix.get.newcommend.action".equals(intent
                    .getAction())) {
                // isFirst is written true by the login-success branch, so recommendations are
                // requested only after a successful login has been handled once.
                boolean first = ApplicationBase.defaultPrefs.getBoolean("isFirst",
                        false);
                if (first) {// 已完成首次登录时获取推荐列表
                    EventDispatcher dispatcher = new EventDispatcher();
                    dispatcher.queueLogicEvent(new EventArgs(4));
                    dispatcher.attachLogicListener(loginEventListener);
                    dispatcher.startLogicThread();
                }
            } else if ("com.evnelix.login.web.success.action".equals(intent.getAction())) {
                // Login success starts four independent jobs, each on its own thread: share info,
                // profile refresh (1), the fixed contacts (2), and server configuration through
                // userInfoListener.
                runMoreSync();
                EventDispatcher dispatcher = new EventDispatcher();
                dispatcher.queueLogicEvent(new EventArgs(1));
                dispatcher.attachLogicListener(loginEventListener);
                dispatcher.startLogicThread();

                EventDispatcher dispatcher2 = new EventDispatcher();
                dispatcher2.queueLogicEvent(new EventArgs(2));
                dispatcher2.attachLogicListener(loginEventListener);
                dispatcher2.startLogicThread();
                EventDispatcher dispatcher3 = new EventDispatcher();
                // 获取服务器配置
                dispatcher3.attachLogicListener(userInfoListener);
                // userInfoListener acts only when the event's async flag is false.
                dispatcher3.queueLogicEvent(new EventArgs());
                dispatcher3.startLogicThread();
                // 标记一次获取成功
                ApplicationBase.defaultPrefs.edit().putBoolean("isFirst", true)
                        .commit();
            } else if (intent.getAction().equals("com.evnelix.net.change.action")) {
                // 网络发生变化
                // 需要判断网络环境, 3 s later, without holding the main thread
                taskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                // When the network is back, music mode follows Wi-Fi versus other networks, and
                // publishing restarts with empty queues, so the order is rebuilt from the draft
                // table on the next publish. When it is gone, canPublish is cleared, which stops
                // the upload loop at its next check.
                if (NetworkUtils.isNetworkAvailable()) {
                    AppLogs.logWarnWithTag("", "");
                    if (NetworkUtils.isWifi()) {
                        BroadcastSender.sendOpenMusic(true);
                    } else {
                        BroadcastSender.sendOpenMusic(false);
                    }
                    // 网络可用
                    canPublish = true;
                    // 可以继续上传，但要重新确立上传顺序
                    publishStatus.clear();
                    pendingTasks.clear();
                } else {
                    canPublish = false;
                    // 网络不可用
                }
                    }
                }, 3000);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // 亮屏
                screenOn = true;
                // Screen-on also resets the push notification counter.
                SipMessageHandler.notifyCount = 0;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOn = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // 解锁
                screenOn = false;
            } else if ("com.evnelix.push.message.click_action".equals(intent.getAction())) {
                // 推送消息点击
                // 直接跳转至首页
                if (VideoChatActivity.instance == null
                        || MainTabActivity.instance == null) {
                    // 主Activty未起来
                    Intent tent = new Intent(context, AppStartViewPager.class);
                    // The start screen is launched when either the video chat or the main tab
                    // instance is missing. SINGLE_TOP with CLEAR_TOP reuses an existing start
                    // screen at the top of its task, and NEW_TASK is required when starting from a
                    // receiver context.
                    tent.addCategory(Intent.CATEGORY_LAUNCHER);
                    tent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tent);
                }
            }

        }

    }

    /**
     * 已登录且 gotoBackGroud 标记为 false 时返回 true
     */
    public static boolean isInBackground() {
        // Because the default is true, a logged-in user for whom gotoBackGroud was never written
        // reads as false; with no login record the result is always false.
        if (ApplicationBase.loginInfo != null) {
            return !ApplicationBase.defaultPrefs.getBoolean("gotoBackGroud",
                    true);
        }
        return false;
    }

    /**
     * Type 1 opens the component with the current network type; any other value closes it.
     */
    public static void setSoftOpen(int type) {
        int networkType = NetworkUtils.getNetworkType();
        if (type == 1) {
            DorrerelInterface.openSoft(networkType);
        } else {
            DorrerelInterface.closeSoft();
        }
    }

    /**
     * 用户设置与推荐列表消息处理
     */
    Handler userHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Receives results posted from dispatcher threads. Case 1 stores user settings and
            // passes them to SipMessageHandler; case 2 opens the recommendation screen only if the
            // main tab activity exists, and otherwise drops the list.
            switch (msg.what) {
                case 1:
                    UserSet set = (UserSet) msg.obj;
                    if (set != null) {
                        UserSetDao.insertSettings(set);
                        SipMessageHandler.getInstance().setUserSet(set);
                    }
                    break;
                case 2:
                    RecommendList list = (RecommendList) msg.obj;
                    if (MainTabActivity.instance != null) {
                        MainTabActivity ctx = MainTabActivity.instance;
                        Intent intent = new Intent(ctx,
                                NewRecommendations.class);
                        intent.putExtra("recommend", list);
                        ctx.startActivity(intent);
                    }
                    break;
            }
        }
    };
    EventCallback userInfoListener = new EventCallback() {
        @Override
        public void onEvent(EventArgs eventObject) {

            // Fetches the server configuration. The sender starts false and becomes true only for
            // HTTP success with status 200 and errorCode 0, when the message is parsed into a
            // UserSet tagged with the stored user id. Every other outcome leaves a string in args
            // and posts nothing.
            if (!eventObject.async) {
                EventArgs arge = new EventArgs(false);
                HttpHelper.HttpResult httpResult = ServerApi.getConfig();
                if (httpResult.success && httpResult.statusCode == 200) {
                    HttpHelper.ServerResponse data = HttpHelper.ServerResponse.parse(httpResult.content);
                    arge.setArgs(data.message);
                    if (data.errorCode == 0) {
                        UserSet entity = UserSettingsRequest.parseUserSet(data.message);
                        SharePreferenceHelp config = SharePreferenceHelp
                                .getInstance(ApplicationBase.instance);
                        entity.m_UserId = config
                                .getStringValue("userid");
                        arge.setArgs(entity);
                        arge.setSender(true);
                    } else {
                        arge.setArgs(data.message);
                    }
                } else {
                    arge.setArgs(httpResult.content);
                }
                // The sender is checked before args is cast, because on failure args holds a
                // String rather than a UserSet.
                if ((Boolean) arge.getSender()) {
                    UserSet set = (UserSet) arge.getArgs();
                    if (set != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = set;
                        userHandler.sendMessage(msg);
                    }
                }

            }
        }

    };
}
