package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's MAIN/LAUNCHER
 * activity under Robolectric as Android would (Robolectric creates the manifest's Application
 * first), follows each activity and service that gets started, and for each screen prints its
 * class and visible texts and saves a PNG under target/screens/.
 * Settings: -Dstart.user=MOBILE:PASSWORD gives the stand-in that user and fills the login form
 * with it when the login screen shows; -Dstart.returning=true starts as an install that has
 * passed the guide before (else a first run); -Dstart.peers=N gives the stand-in N more users
 * (mobiles 1390000000N, password 123456, odd ones men, even ones women); -Dstart.rom=miui|emui|flyme
 * gives the host that ROM's build.prop, so the app registers with its push service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static int shot;

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        if (user.contains(":")) {
            AppService.addUser(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1), "Start user", "2");
        }
        for (int i = 1; i <= Integer.getInteger("start.peers", 0); i++) {
            AppService.addUser("1390000000" + i, "123456", "Peer " + i, i % 2 == 1 ? "1" : "2");
        }
        seedWallet();
        Intent next = prepare(Boolean.getBoolean("start.returning"));
        for (int i = 0; next != null && i < 12; i++) {
            Activity current = launch(next);
            if (user.contains(":") && fillLogin(current, user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1))) {
                settle();
            }
            show(current);
            next = awaitNext(current);
        }
    }

    /** Starts the stand-in with its config, grants the manifest's permissions as the user would, and returns the launcher intent. */
    public static Intent prepare(boolean returning) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens.clear();
        covered.clear();
        workers.clear();
        freshProcess();
        BackendServer.start();
        seedConfig();
        // the host's media files have no decoder here: each plays as a one-second sound, as Robolectric's MediaPlayer needs
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        microphone();
        backCamera();
        if (!System.getProperty("start.rom", "").isEmpty()) {
            rom(System.getProperty("start.rom"));
        }
        if (returning) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirst", true).commit();
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Gives the host the build.prop of a ROM (miui, emui or flyme), whose push service the app then picks. */
    public static void rom(String rom) throws Exception {
        File root = java.nio.file.Files.createTempDirectory("rom").toFile();
        FileOutputStream prop = new FileOutputStream(new File(root, "build.prop"));
        prop.write((rom.equals("miui") ? "ro.miui.internal.storage=/sdcard/\n" : rom.equals("emui") ? "ro.build.version.emui=EmotionUI_5.0\n" : "").getBytes());
        prop.close();
        if (rom.equals("flyme")) {
            org.robolectric.shadows.ShadowSystemProperties.override("ro.build.display.id", "Flyme 6.2.0.0A");
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Environment.class, "DIR_ANDROID_ROOT", root);
    }

    /** The IntentServices started so far; each does its work on its own thread, as on a device. */
    private static final java.util.List<Service> workers = new java.util.ArrayList<>();

    /** The screens launched so far; settle() pauses and destroys each one that finishes, as Android would. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

    public static Activity launch(Intent intent) throws Exception {
        cover();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** Hands the intent to the open screen of its class when the manifest makes it singleTask or singleTop (onNewIntent, as Android does), else launches it. */
    public static Activity deliver(Intent intent) throws Exception {
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : screens) {
            // Any launch mode but standard reuses an open screen of the class here, even a
            // singleTop one that others cover, and the screens above it stay open. Android reuses
            // a singleTop screen only when it is on top, and reuses a singleTask one by finishing
            // the screens above it.
            if (mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                    && screen.get().getClass().getName().equals(intent.getComponent().getClassName()) && !screen.get().isFinishing()) {
                inFront(screen).newIntent(intent).resume();
                settle();
                return screen.get();
            }
        }
        return launch(intent);
    }

    /** The user leaves the app with Home (the launcher's task on top while the screen stops) and comes back to the screen. */
    public static void leaveAndReturn(Activity screen) throws Exception {
        android.app.ActivityManager.RunningTaskInfo launcher = new android.app.ActivityManager.RunningTaskInfo();
        launcher.topActivity = new android.content.ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        org.robolectric.shadows.ShadowActivityManager tasks = shadowOf((android.app.ActivityManager) screen.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                tasks.setTasks(java.util.Collections.singletonList(launcher));
                inFront(controller).stop();
                tasks.setTasks(new java.util.ArrayList<android.app.ActivityManager.RunningTaskInfo>());
                controller.restart().start().resume();
            }
        }
        settle();
    }

    /** Hands the intent to the launched screen's onNewIntent, as Android does for a singleTop screen on top. */
    public static void newIntent(Activity screen, Intent intent) throws Exception {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                // Only onNewIntent runs here. Android pauses a resumed activity before onNewIntent
                // and resumes it after.
                controller.newIntent(intent);
            }
        }
        settle();
    }

    /** The next activity of this app that current (or the app) starts, waiting a while for it; null when none comes. */
    public static Intent awaitNext(Activity current) throws Exception {
        Intent next = nextOwnActivity(current);
        for (int wait = 0; next == null && wait < 5; wait++) {
            settle();
            next = nextOwnActivity(current);
        }
        return next;
    }

    /** The next started activity of this app (system intents such as the permission dialog are passed over). */
    private static Intent nextOwnActivity(Activity current) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(current).getNextStartedActivity()) != null || (intent = shadowOf(app).getNextStartedActivity()) != null) {
            // A start without a component is dropped here even when it would resolve to an
            // activity of this app, which Android would start.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Gives the stand-in the remote config an operator would set (abc.php): its required keys and the home and ranking tabs. */
    public static void seedConfig() throws Exception {
        String[] numbers = {"showme", "ischinaip", "smscounts"};
        for (String key : numbers) {
            AppService.setDistributerConfig(key, 1);
        }
        String[] texts = {"qqgroup", "user_tips", "is_show_find", "switch_enable", "watchme_enable",
                "media_verify_enable", "avatar_verify_enable", "boy_desc", "girl_desc", "voice_desc", "video_desc", "isguard"};
        for (String key : texts) {
            AppService.setDistributerConfig(key, "1");
        }
        // seconds an order waits to be grabbed
        AppService.setDistributerConfig("competition_max_time", "60");
        AppService.setDistributer("msg_unlock", new org.json.JSONObject().put("desc", "").put("m", "1").put("n", "1"));
        AppService.setDistributer("vip_img", new org.json.JSONObject());
        AppService.setDistributer("gift_tag_img", new org.json.JSONObject());
        AppService.setDistributer("share_conf", new org.json.JSONObject().put("type", "weixin").put("title", "{nickname}邀请你来聊吧")
                .put("body", "来聊吧，和我聊天").put("url", "http://m.chatapp.example/u/").put("imgurl", ""));
        AppService.setDistributer("medal_img", new org.json.JSONArray());
        AppService.setDistributer("ranklist", "[{\"name\":\"charm\",\"title\":\"魅力榜\"}]");
        AppService.setDistributer("nearlist", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("title", "热门").put("name", "hot"))
                .put(new org.json.JSONObject().put("title", "最新").put("name", "new")));
    }

    /** The wallet catalogue an operator sets: menu rows, coin and VIP products, tasks, call prices, the register gift (the VIP switches are the stand-in's from its reset). */
    public static void seedWallet() throws Exception {
        WalletService.addMenu("收支记录", "webview://http://payment.app-host.example/credit_list.php?type=goldcoin");
        WalletService.addMenu("免费金币", "liaoba://tasklist");
        WalletService.addProduct("100金币", "¥10", 100, "alipay,wxpay,unionpay");
        WalletService.addProduct("600金币", "¥60", 600, "alipay,wxpay,unionpay");
        WalletService.addVipProduct("黄金会员", "一个月黄金会员", "¥30", "1", 30);
        WalletService.addVipProduct("黄金会员", "三个月黄金会员", "¥80", "1", 90);
        WalletService.addTask("daily", "每日登录", 10, "");
        WalletService.addTask("newbie", "分享给好友", 50, "share");
        for (int price : new int[] {10, 20, 30}) {
            WalletService.addPriceTier("1", price, "");
            WalletService.addPriceTier("2", price * 2, "");
        }
        WalletService.setRegisterGift(java.util.Arrays.asList("注册即送好礼"), "礼物已放入背包",
                new org.json.JSONObject().put("name", "玫瑰").put("url", "http://img.chatapp.example/gift/1.png"));
    }

    /** Lets the main looper and the app's background threads run, and starts the services asked for. */
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            topTask();
            shadowOf(Looper.getMainLooper()).idle();
            for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : new java.util.ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screens.remove(screen);
                    (covered.remove(screen) ? screen : screen.pause()).stop().destroy();
                }
            }
            uncover();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() == null) {
                    continue;
                }
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each request builds and creates a new instance and gives it startId 1. Android
                // keeps one running instance per service, creates it once, and gives each start a
                // new, rising startId.
                Service started = Robolectric.buildService(cls, service).create().startCommand(0, 1).get();
                if (started instanceof android.app.IntentService) {
                    workers.add(started);
                }
            }
            finishDownloads();
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A start is a new process: the app's singletons that hold the application of an earlier start
     * (Robolectric keeps static fields from one test to the next) begin empty, as on a device.
     */
    private static void freshProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evnelix.common.database.DbManager.class, "instance", null);
        com.dorrerel.contants.Constants.m_pjSipHelper = null;
        com.evnelix.common.receiver.SipMessageHandler.reset();
        com.evnelix.common.receiver.SipMessageHandler.listeners.clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evnelix.chat.activity.NewChatActivity.class, "instance", null);
        com.evnelix.control.init.ApplicationBase.loginInfo = null;
        com.evnelix.control.init.ApplicationBase.userInfo = null;
    }

    /** Screens that a later one covers: paused, as Android pauses the screen below the one in front, and resumed when it is on top again. */
    private static final java.util.Set<Object> covered = new java.util.HashSet<>();

    private static void cover() {
        if (!screens.isEmpty() && covered.add(screens.get(screens.size() - 1))) {
            // The screen is only paused here. Android also stops a screen that a full-screen
            // activity hides, so this one gets onStop only when it finishes.
            screens.get(screens.size() - 1).pause();
        }
    }

    /** The screen paused once, as Android has it before it comes to the front again: a covered one is paused already. */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> inFront(
            org.robolectric.android.controller.ActivityController<? extends Activity> screen) {
        return covered.remove(screen) ? screen : screen.pause();
    }

    private static void uncover() {
        if (!screens.isEmpty() && covered.remove(screens.get(screens.size() - 1))) {
            screens.get(screens.size() - 1).resume();
        }
    }

    /** The app's own task is the top one, as on a device: its top activity the screen launched last that is still there. */
    private static void topTask() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screens.isEmpty() ? new android.content.ComponentName(app, Activity.class) : screens.get(screens.size() - 1).get().getComponentName();
        task.baseActivity = task.topActivity;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    /**
     * The device's microphone: a read gives silence and takes as long as the sound it holds at the
     * recording's rate, as a device's does (Robolectric's returns at once, so a recording thread
     * would spin).
     */
    public static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size * 1000L / (record.getSampleRate() * 2L * Math.max(1, record.getChannelCount()))));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The buffer is left unwritten, so it keeps what the caller put there, while a
                // device's read fills it with samples. The wait counts two bytes a sample whatever
                // the encoding: 3200 bytes at 16000 Hz mono sleep 100 ms.
                return size;
            }
        });
    }

    /** The device has a back camera. */
    private static void backCamera() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * What the system's DownloadManager does with each request still waiting (Robolectric's only
     * queues them): fetches its URI (through the stand-in) into its destination, marks it
     * successful and broadcasts its completion.
     */
    public static void finishDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            android.app.DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            byte[] data;
            try (java.io.InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
                data = in.readAllBytes();
            }
            try (FileOutputStream out = new FileOutputStream(shadowOf(request).getDestination().getPath())) {
                out.write(data);
            }
            shadowOf(request).setBytesSoFar(data.length);
            shadowOf(request).setTotalSize(data.length);
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The logged-in start: a returning install, the user (whom the stand-in holds) logs in; returns the main tabs, settled. */
    public static Activity loginToMain(String mobile, String password) throws Exception {
        Activity login = launch(awaitNext(launch(prepare(true))));
        if (!fillLogin(login, mobile, password)) {
            throw new IllegalStateException("the login form can't be sent:" + texts(login));
        }
        Activity main = launch(awaitNext(login));
        settle();
        return main;
    }

    /** The user comes back to a screen that another covered: it is paused and resumed, as Android would. */
    public static void comeBack(Activity activity) throws Exception {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                inFront(screen).resume();
            }
        }
        settle();
    }

    /**
     * Back from a screen that caller started for a result (started: the intent it started): as Android
     * does, caller (paused meanwhile) gets the finished screen's result, then resumes. A tab host's
     * shown tab gets it, as Android's activity group hands a tab's result to that tab (the screen that
     * started it: Robolectric keeps the request with the host).
     */
    public static void returnTo(Activity caller, Intent started, Activity finished) throws Exception {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == caller) {
                inFront(screen);
                Activity tab = caller instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) caller).getLocalActivityManager().getCurrentActivity() : null;
                shadowOf(tab == null ? caller : tab).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                screen.resume();
            }
        }
        settle();
    }

    /**
     * The device's camera and its media provider, in place of Robolectric's (which can't scan a file): Android hands a
     * camera the scanned content:// URI of a file:// EXTRA_OUTPUT; then takePhoto and pickPhoto answer as the camera and
     * gallery apps would.
     */
    public static void camera() {
        HostMedia.register();
    }

    /** The camera app: answers the activity's ACTION_IMAGE_CAPTURE with a photo written to its EXTRA_OUTPUT. */
    public static boolean takePhoto(Activity activity, int color) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = startedFor(activity, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture == null) {
            return false;
        }
        android.net.Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        HostMedia.photo(activity.getContentResolver().openOutputStream(output), color);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        settle();
        return true;
    }

    /** The gallery app: answers the activity's ACTION_PICK (or the chooser around it) with an image of the host's MediaStore. */
    public static boolean pickPhoto(Activity activity, android.net.Uri image) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedFor(activity, Intent.ACTION_PICK);
        if (pick == null) {
            return false;
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        settle();
        return true;
    }

    /** The next activity started for a result with the action (directly or in a chooser), passing over the others. */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult startedFor(Activity activity, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (action.equals(started.intent.getAction()) || (inner != null && action.equals(inner.getAction()))) {
                return started;
            }
        }
        return null;
    }

    public static boolean fillLogin(Activity activity, String mobile, String password) {
        View phone = find(activity, "login_phone");
        View passwordEdit = find(activity, "login_password");
        View button = find(activity, "login_user_btn");
        if (!(phone instanceof EditText) || !(passwordEdit instanceof EditText) || button == null) {
            return false;
        }
        // the user takes a while to type: the work the screens before started in the background (the splash's config) is done
        for (Service worker : workers) {
            shadowOf((Looper) org.robolectric.util.ReflectionHelpers.getField(worker, "mServiceLooper")).idle();
        }
        ((EditText) phone).setText(mobile);
        ((EditText) passwordEdit).setText(password);
        // a user can tap it only when the form enables it
        return button.isEnabled() && button.performClick();
    }

    public static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** The visible texts of a screen, each in brackets. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The visible texts under a view (a dialog's window, a list row), each in brackets. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts(activity));
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
