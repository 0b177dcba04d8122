package com.evnotor.ubk.sdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.api.AdListener;
import com.evnotor.ubk.sdk.base.net.ImageLoader2;
import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.MessageCodes;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.config.TimingConfig;
import com.evnotor.ubk.sdk.core.advert.AdvertManager;
import com.evnotor.ubk.sdk.core.notify.NotifyManager;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.core.bean.DeviceInfo;
import com.evnotor.ubk.sdk.core.bean.DownloadItem;
import com.evnotor.ubk.sdk.core.bean.EventReport;
import com.evnotor.ubk.sdk.core.bean.SdkConfig;
import com.evnotor.ubk.sdk.core.bean.SdkInfoBean;
import com.evnotor.ubk.sdk.core.bean.UbitActiveBean;
import com.evnotor.ubk.sdk.core.bean.UserInfoBean;
import com.evnotor.ubk.sdk.core.download.PackageInstallManager;
import com.evnotor.ubk.sdk.core.statistic.StatisticManager;
import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.HttpRequestProxy;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide SDK hub. It owns the worker thread and handler, the module list, device and app
 * info, and the shared executor. Most work is driven by message codes sent to the handler.
 */
public class AdSdkContext {
    static String TAG = "AdContext";
    private static AdSdkContext instance = null;
    static Context appContext = null;
    private static long devId = 0;
    private static String sdkKey = "";

    private AdListener adListener;
    List modules = null;
    private StatisticManager adModule = null;
    private AdvertManager scheduler = null;
    private PackageInstallManager cacheModule = null;
    private NotifyManager loaderModule = null;
    private HandlerThread workThread = null;

    Handler handler = null;
    /**
     * No core threads are kept. The queue is unbounded, so the pool never grows past one thread.
     * Idle threads end after 15 seconds.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    ReentrantLock lock = new ReentrantLock();
    private UserInfoBean userInfo;
    private SdkInfoBean deviceInfo;
    private DeviceInfo statInfo;
    private ImageLoader2 requestQueue = null;
    private CrashHandler strategy;
    UbitActiveBean activeBean;

    /**
     * Setup runs only in the app's main process. In any other process the fields stay null, and
     * calls that use the handler or modules will throw.
     */
    private AdSdkContext(Context context) {
        if (context.getApplicationInfo().processName.equals(DeviceInfoUtil.getProcessName(context))) {
            strategy = CrashHandler.getInstance();
            strategy.init(context);
            appContext = context;
            modules = new ArrayList();
            userInfo = new UserInfoBean();
            deviceInfo = new SdkInfoBean();
            statInfo = new DeviceInfo();
            LogUtil.info(String.valueOf(DeviceInfoUtil.getAppId(appContext)), DeviceInfoUtil.getPackageName(appContext));
            // If no writable root directory can be created, no worker thread or handler is made,
            // and message 100 never starts initialization.
            if (initDirs(context)) {
                workThread = new HandlerThread("ubk_workthread");
                workThread.start();
                handler = new ActionHandler(this, workThread.getLooper());
                handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * Double-checked lazy singleton. Only the first context is used.
     */
    public static AdSdkContext getInstance(Context context) {
        if (instance == null) {
            synchronized (AdSdkContext.class) {
                if (instance == null) {
                    instance = new AdSdkContext(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends the type as a JSON body like {"utype":3}. If building the JSON fails, the request is
     * skipped.
     */
    private void sendActiveRequest(int adtype,Map set){
        JSONObject obj = new JSONObject();
        try {
            obj.put("utype",adtype);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        requestActive(appContext, set, deviceInfo, adtype, obj.toString());
    }

    /**
     * Without a network connection nothing is sent. The status stays unreported until a later
     * check.
     */
    private void requestActive(Context context, Map map, SdkInfoBean sdkInfo, int adtype, String utype) {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            HttpRequestProxy.reportUType(context, utype, new ActiveUbitCallback(this,map,adtype));
        }
    }

    /**
     * Delivers a stored error message with code 210.
     */
    private void sendMessageObj(String errMsg) {
        Message message = new Message();
        message.what = 210;
        message.obj = errMsg;
        sendMessage(message);
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    /**
     * Uses "<external root>/appubk" when the external root is a writable directory. Otherwise it
     * falls back to "<cache dir>/appubk". It then sets the ServerConfig paths and returns whether
     * the root directory exists.
     */
    private boolean initDirs(Context context) {
        File file = null;
        File rootdir = null;
        String pkgName = "";
        String root = FileUtils.getExternalStorageRoot(context);
        File root_dir = new File(root);
        if (root_dir.isDirectory() && root_dir.canWrite()){
            file = new File(root + "/appubk");
            if(!FileUtils.isDirectoryOrNull(file)){
                FileUtils.makeDirectory(file);
            }
            pkgName = file.getAbsolutePath();
            // On external storage, the per-package subdirectory becomes the event root, while
            // download, device and config files sit in the shared appubk folder.
            rootdir = new File(root + "/appubk/" + DeviceInfoUtil.getPackageName(context));
            if(!FileUtils.isDirectoryOrNull(rootdir)){
                FileUtils.makeDirectory(rootdir);
            }
        }else {
            // In the fallback, both roots are the same directory. This reads appContext, which the
            // constructor has already set.
            rootdir = new File(FileUtils.getCacheDirPath(appContext)+"/appubk");
            if(!FileUtils.isDirectoryOrNull(rootdir)){
                FileUtils.makeDirectory(rootdir);
            }
            pkgName = rootdir.getAbsolutePath();
        }
        boolean result = false;
        if (rootdir.isDirectory()) {
            ServerConfig.downloadHost = pkgName;
            ServerConfig.eventHost = rootdir.getAbsolutePath();
            ServerConfig.deviceIdFile = pkgName + "/device";
            ServerConfig.configFile = pkgName +"/active";
            FileUtils.makeDirectoryIfMissing(ServerConfig.getDownloadUrl());
            FileUtils.makeDirectoryIfMissing(ServerConfig.getEventUrl());
            result = true;
            LogUtil.debug(TAG, "init rootDir = " + rootdir.getAbsolutePath() + " ,devFile = " + ServerConfig.deviceIdFile);
        } else {
            LogUtil.error(TAG, "init rootDir = " + rootdir.getAbsolutePath() + " failed.");
        }

        return result;
    }

    /**
     * Reads the stored activation map and reports the given type if it is pending. The class lock
     * serializes this with other callers.
     */
    final void checkActiveUbit(int adtype) {
        synchronized (AdSdkContext.class) {
            String utypes = (String) PreferenceUtil.getPreference(appContext, "ubit_active", "ubit_active_list", "");
            if (!TextUtils.isEmpty(utypes)) {
                activeBean = new UbitActiveBean();
                // The stored list is decrypted with the SDK key. This key is only set after
                // initialize(), so calls made earlier use an empty key.
                if (activeBean.parseJson(SignatureUtil.decrypt(utypes, AdSdkContext.getSdkKey().getBytes()))) {
                    if (!activeBean.getStatusMap().isEmpty()) {
                        Map set = activeBean.getStatusMap();
                        for (Object o : set.entrySet()) {
                            Map.Entry item;
                            item = (Map.Entry) o;
                            // Status 0 is promoted to 1, meaning pending, and every pending entry
                            // is reported. Entries with status 2 are left alone.
                            if ((int) item.getKey() == adtype) {
                                // status 1 means the activation still has to be reported
                                if (((Integer) item.getValue()) == 0) {
                                    item.setValue(1);
                                }
                                if ((Integer) item.getValue() == 1) {
                                    sendActiveRequest(adtype, set);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no stored list, a fresh bean is created, saved, and the type is marked
                // pending right away.
                activeBean = new UbitActiveBean();
                activeBean.initAndSave(getContext());
                Map stausMap = activeBean.getStatusMap();
                stausMap.put(adtype, 1);
                sendActiveRequest(adtype, stausMap);
            }
        }
    }

    /**
     * Runs on the worker thread after message 100. It loads the device id, server URL and switch,
     * fills the info beans, registers modules and starts them.
     */
    final void initialize() {
        LogUtil.debug(TAG, "initialize");
        devId = DeviceHelper.loadDeviceId(appContext);
        String entrySuffix = DeviceInfoUtil.getEntrySuffix(appContext, DeviceInfoUtil.hostPrefix);
        // An empty suffix keeps the built-in server and a plain "http" one is used as it is; any
        // other suffix is decrypted with the app key.
        if (TextUtils.isEmpty(entrySuffix) || entrySuffix.startsWith("http")) {
            ServerConfig.serverUrl = TextUtils.isEmpty(entrySuffix) ? ServerConfig.serverUrl : entrySuffix;
        } else {
            ServerConfig.serverUrl = SignatureUtil.decrypt(entrySuffix, DeviceInfoUtil.getAppKey(appContext).getBytes());
        }

        ServerConfig.enabled = DeviceHelper.getSdkOn(appContext);
        LogUtil.debug(TAG, "DeviceId = " + devId + " ,SDK_ON = " + ServerConfig.enabled + " ,Schdule Mode = " + TimingConfig.defaultState);
        fillDeviceInfo();
        // The SDK key is the app key, kept in the app name field. It must be set before any
        // encrypted preference is read or written.
        sdkKey = deviceInfo.getAppName();
        fillStatInfo();
        adModule = StatisticManager.getInstance(this);
        scheduler = AdvertManager.getInstance(this);
        cacheModule = PackageInstallManager.getInstance(this);
        loaderModule = NotifyManager.getInstance(getContext(),this);

        modules.add(adModule);
        modules.add(scheduler);
        modules.add(cacheModule);
        modules.add(loaderModule);
        // Sends 101 before the image loader and modules are ready. Its handling may run while
        // startModules is still in progress.
        handler.sendEmptyMessage(101);

        // Built from the advert manager's API client, so the scheduler must already be created.
        requestQueue = new ImageLoader2(getAdModule().getApiClient());
        startModules();
    }

    private void fillDeviceInfo() {
        deviceInfo.setAppId(DeviceInfoUtil.getAppId(appContext));
        deviceInfo.setAppName(DeviceInfoUtil.getAppKey(appContext));
        deviceInfo.setPkgName(DeviceInfoUtil.getPackageName(appContext));
        deviceInfo.setSdkVersion("1.0.65");
        deviceInfo.setAppVersion(DeviceInfoUtil.getAppVersionName(appContext));
        deviceInfo.setChannel(DeviceInfoUtil.getIdentity(appContext));
        deviceInfo.setTag("");
    }

    private void fillStatInfo() {
        statInfo.setAdrVer(DeviceInfoUtil.getOsVersion());
        statInfo.setBrand(DeviceInfoUtil.getDeviceModel());
        // Device time is stored in whole seconds.
        statInfo.setDevTime(System.currentTimeMillis() / 1000);
        statInfo.setImei(DeviceInfoUtil.getImei(appContext));
        statInfo.setImsi(DeviceInfoUtil.getImsi(appContext));
        statInfo.setMobile(DeviceInfoUtil.getPhoneNumber(appContext));
        statInfo.setNetType(NetworkUtil.getNetworkType(appContext));
        statInfo.setOperators(ContextIdHelper.getOperatorType(appContext));
        statInfo.setScreen(ContextIdHelper.getScreenSize(appContext));
    }

    /**
     * Fetches the remote configuration and overrides the timing, reporting and scheduler globals.
     * It posts 102 whenever the network is available, even if parsing fails.
     */
    final void loadSchedule() {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            final SdkConfig conf = new SdkConfig();
            String confList = HttpRequestProxy.fetchConfiguration(getContext());
            if (!TextUtils.isEmpty(confList)) {
                ApiResponse schedConf = new ApiResponse();
                if (schedConf.parse(confList)) {
                    String schedList = schedConf.getData();
                    if (schedConf.getRetcode() == 0 && conf.parse(schedList)) {
                        int logenable = conf.getReportDebugLog();
                        ServerConfig.enabled = conf.getSdkOn();
                        TimingConfig.defaultState = conf.getAdScheduleMode();
                        TimingConfig.timeoutMillis = conf.getAdGetAppTimes();
                        MessageCodes.adContextHeartbeatTime = conf.getAdCtxHbTime();
                        MessageCodes.reportDelay = conf.getReportDelay();
                        MessageCodes.reportEventMode = conf.getReportEvtMode();
                        DownloadConfig.heartbeatTime = conf.getDownHbTime();
                        DownloadConfig.deleteIfInstalled = conf.getDownImmeDelIfInstalled();
                        TimingConfig.errorCount = conf.getWallShowType();
                        MessageCodes.scheduler = conf.getScheduler();
                        MessageCodes.schedulerHeartbeat = conf.getSchedulerHeartBeat();
                        MessageCodes.schedulerReportDelay = conf.getSchedulerReportDelay();
                        TimingConfig.minId = conf.getHalfScreenDelay();
                        int errorlog = conf.getErrLog();
                        // The divisor of 60000 treats the value as milliseconds. For example,
                        // 300000 logs "5 min".
                        LogUtil.error(TAG, "MAX_HALF_SCREEN_DELAY = " + TimingConfig.minId / 60000L + " min");
                        if(logenable != 0) {
                            handler.sendEmptyMessage(111);
                        }
                        DeviceHelper.saveSdkOn(getContext(), conf.getSdkOn());
                        // An errLog value of 0 allows a saved error message to be sent with code
                        // 210.
                        if(errorlog ==0){
                            String errMsg = DeviceHelper.getErrorMsg(getContext());
                            if(!TextUtils.isEmpty(errMsg)){
                                sendMessageObj(errMsg);
                            }
                        }
                        // On API levels below 21, when the scheduler value is 0, the scheduler
                        // settings are saved and code 207 follows three seconds later.
                        if (MessageCodes.scheduler == 0 && Build.VERSION.SDK_INT < 21) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("scheduler", conf.getScheduler());
                                obj.put("scheduler_time", conf.getSchedulerHeartBeat());
                                obj.put("scheduler_delay", conf.getSchedulerReportDelay());
                                if (PreferenceUtil.putPreference(appContext, "use_time_scheduler", "use_time_scheduler_config", obj.toString())) {
                                    sendDelayedMessage(207, 3000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Registers the device once. tryLock lets only one caller in, and the lock is never released,
     * so later calls do nothing.
     */
    final void doRegisterDevice() {
        if (lock.tryLock()) {
            // A nonzero stored id skips the network and reports 103 directly.
            if (devId == 0) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    String ret = HttpRequestProxy.registerDevice(getContext(), deviceInfo, statInfo);
                    // An empty response sends neither 103 nor 104.
                    if (!TextUtils.isEmpty(ret)) {
                        ApiResponse rootjson = new ApiResponse();
                        if (rootjson.parse(ret)) {
                            LogUtil.debug(TAG, "DoReqRegisteDev code = " + rootjson.getRetcode() + " ,errmsg=" + rootjson.getErrMsg());
                            try {
                                if (rootjson.getRetcode() == 0) {
                                    JSONObject json = new JSONObject(rootjson.getData());
                                    if (json.has("devid")) {
                                        devId = json.getLong("devid");
                                        LogUtil.debug(TAG, "Devid Id = " + devId);
                                        DeviceHelper.saveDeviceId(appContext, devId);
                                        handler.sendEmptyMessage(103);
                                        // 400 is dispatched synchronously on the calling thread,
                                        // while 103 is queued.
                                        handler.dispatchMessage(handler.obtainMessage(400));
                                    } else {
                                        throw new Exception("Register return json data format error");
                                    }
                                } else {
                                    handler.sendEmptyMessage(104);
                                }
                            } catch (JSONException e) {
                                LogUtil.error(TAG, e.getCause() != null ? e.getCause().toString() : e.toString());
                                e.printStackTrace();
                                handler.sendEmptyMessage(104);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(104);
                            }
                        } else {
                            handler.sendEmptyMessage(104);
                        }
                    }
                } else {
                    LogUtil.verbose(TAG, "doReqRegisteDev network invalid.");
                    handler.sendEmptyMessage(104);
                }
            } else {
                handler.sendEmptyMessage(103);
            }
        }
    }

    /**
     * Calls initialize on each module in the order added: statistics, scheduler, install manager,
     * then notify manager.
     */
    private boolean startModules() {
        for (Object module : modules) {
            ((SdkModule) module).initialize();
        }
        return true;
    }

    /**
     * Releases modules, then ends the worker thread. The handler cannot process messages after
     * this.
     */
    final boolean stopModules() {
        for (Object module : modules) {
            ((SdkModule) module).release();
        }
        workThread.interrupt();
        workThread.getLooper().quit();
        return true;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Wraps the code in message 204. The argument goes in obj, not what.
     */
    public void sendMessageWhat(int code) {
        Message message = new Message();
        message.what = 204;
        message.obj = code;
        handler.sendMessage(message);
    }

    public void sendDelayedMessage(int what, int delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void requestDownload(AdBean info, String adTag) {
        LogUtil.debug(TAG, "ReqDownload adTag=" + adTag + " adInfo=" + info.getDownUrl());
        DownloadItem item = new DownloadItem(info,adTag);
        item.setSource(NetworkUtil.getNetworkType(appContext));
        Message msg = new Message();
        msg.what = 300;
        msg.obj = item;
        sendMessage(msg);
    }

    public void sendAdMessage(EventReport event) {
        Message msg = handler.obtainMessage();
        msg.what = 200;
        msg.obj = event;
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendAdMessageDelayed(EventReport event) {
        Message msg = handler.obtainMessage();
        msg.what = 211;
        msg.obj = event;
        // Delayed by 10 seconds.
        handler.sendMessageDelayed(msg, 10000);
    }

    public long getDevId() {
        return devId;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Returns the scheduler, not the statistics module.
     */
    public AdvertManager getAdModule() {
        return scheduler;
    }

    public PackageInstallManager getCacheModule() {
        return cacheModule;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public SdkInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceInfo getStatInfo() {
        return statInfo;
    }

    public ImageLoader2 getRequestQueue() {
        return requestQueue;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Stops new executor tasks and asks the worker to shut down with code 110.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        handler.sendEmptyMessage(110);
    }
}
