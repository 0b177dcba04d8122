package com.evnotor.ubk.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evnotor.ubk.sdk.api.AdListener;
import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.api.UBKAd;
import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.bean.UserInfoBean;
import com.evnotor.ubk.sdk.ui.AdBannerLayout;
import com.evnotor.ubk.sdk.ui.AdDownActivity;
import com.evnotor.ubk.sdk.ui.AdReceiver;
import com.evnotor.ubk.sdk.ui.AdScreenActivity;
import com.evnotor.ubk.sdk.ui.BaseH5Activity;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK's jobs (J1-J15), each entered through UBKAd against the stand-in ad server.
 */
public class AdSdkJobsTest extends AdSdkTestBase {
    static final String GAME = "com.example.game";

    /** J1 + J3: start-up makes the folders, registers the device once and keeps its id; destory stops it. */
    @Test
    public void startRegistersDeviceAndStops() throws Exception {
        long devId = startSdk();
        JSONObject device = AdService.device(devId);
        assertEquals(APP_ID, device.getJSONObject("appinfo").getInt("appid"));
        assertEquals("1.0.65", device.getJSONObject("appinfo").getString("sdk_ver"));
        assertEquals(devId, app.getSharedPreferences("appubk_config", 0).getLong("device", 0));
        assertEquals(String.valueOf(devId), new String(Files.readAllBytes(new File(ServerConfig.deviceIdFile).toPath())).trim());
        assertTrue(new File(ServerConfig.getDownloadUrl()).isDirectory());
        await("start-up reported", () -> AdService.requests("/ubk/report_startup").size() == 1);

        UBKAd.destory();
        await("worker stopped", () -> !workerAlive());
    }

    private static boolean workerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ubk_workthread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** J2: the server's config switches and tunes the SDK and is kept. */
    @Test
    public void remoteConfigIsApplied() throws Exception {
        AdService.setConfig(APP_ID, "sdk_on", 0);
        AdService.setConfig(APP_ID, "down_imme_del_if_installed", 1);
        AdService.setConfig(APP_ID, "report_debug_log", 1);
        startSdk();
        await("config applied", () -> ServerConfig.enabled == 0 && ServerConfig.debugMode);
        assertEquals(1, DownloadConfig.deleteIfInstalled);
        assertEquals(0, app.getSharedPreferences("appubk_config", 0).getInt("sdk_on", 1));
        UBKAd.requestAd(new AdRequest(activity(), AdRequest.AD_TYPE_BANNER));
        Thread.sleep(300);
        assertFalse(eventCodes(UBKAd.adContext.getDevId()).contains("1/0/0"));
    }

    /** J4: the ad list is fetched, stored as received and its images cached. */
    @Test
    public void adListIsFetchedAndCached() {
        AdService.addAd(1, GAME);
        startSdk();
        await("reply stored", () -> !app.getSharedPreferences("appubk_config", 0).getString("app_recommend", "").isEmpty());
        await("images cached", () -> new File(app.getExternalCacheDir(), "ubkImgCache/close120.png").isFile());
    }

    /** J5 + J12: a banner shows the ad, tells the listener and reports request and show. */
    @Test
    public void bannerShowsAdAndReportsEvents() {
        AdService.addAd(1, GAME);
        long devId = startSdk();
        final List<String> shown = new ArrayList<String>();
        UBKAd.setAdListener(new AdListener() {
            @Override
            public void onBannerShow(AdRequest request, int type, int position) {
                shown.add(type + "/" + position);
            }

            @Override
            public void onBannerClose(AdRequest request, int type, int position) {
            }
        });
        Activity activity = activity();
        AdRequest request = new AdRequest(activity, AdRequest.AD_TYPE_BANNER);
        request.setBannerType(AdRequest.AD_BANNER_TOP);
        UBKAd.requestAd(request);
        await("banner shown", () -> shown.size() == 1);
        assertEquals("1/1", shown.get(0));
        AdBannerLayout banner = findBanner(activity.getWindow().getDecorView());
        assertNotNull(banner.findViewById(10));
        assertNotNull(banner.findViewById(11));
        assertEquals(android.view.Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        await("events uploaded", () -> eventCodes(devId).contains("1/0/0") && eventCodes(devId).contains("1/1/1"));
        JSONObject show = AdService.events(devId).get(eventCodes(devId).indexOf("1/1/1"));
        assertEquals(APP_ID, show.optInt("from_appid"));
        assertEquals(2000, show.optInt("to_appid"));
    }

    static AdBannerLayout findBanner(View view) {
        if (view instanceof AdBannerLayout) {
            return (AdBannerLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdBannerLayout found = findBanner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J6: a half-screen ad opens AdScreenActivity; its close button closes it. */
    @Test
    public void interstitialOpensAndCloses() {
        AdService.addAd(2, GAME);
        startSdk();
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_INJECTION_HALF, "home"));
        await("screen started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdScreenActivity.class.getName(), intent.getComponent().getClassName());
        AdScreenActivity screen = Robolectric.buildActivity(AdScreenActivity.class, intent).setup().get();
        View close = screen.findViewById(11);
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    /** J7: a notification ad posts a notification that opens AdDownActivity, which downloads. */
    @Test
    public void notificationAdLeadsToDownload() {
        AdService.addAd(3, GAME);
        startSdk();
        UBKAd.requestAd(new AdRequest(activity(), AdRequest.AD_TYPE_NOTIFICATION));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification posted", () -> shadowOf(nm).size() == 1);
        Notification notification = shadowOf(nm).getNotification(0);
        assertTrue(shadowOf(notification).getContentTitle().toString().contains(GAME));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AdDownActivity.class.getName(), open.getComponent().getClassName());

        AdDownActivity down = Robolectric.buildActivity(AdDownActivity.class, open).setup().get();
        assertTrue(down.isFinishing());
        assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
        await("APK downloaded", () -> apkFile(GAME).length() == AdService.apk(GAME).length);
    }

    static File apkFile(String pkg) {
        return new File(ServerConfig.getDownloadUrl(), pkg + ".apk");
    }

    /** J8: the recommendation wall pages the type-4 ads; its button downloads the page's app. */
    @Test
    public void recommendationWallDownloads() {
        AdService.addAd(4, GAME);
        long devId = startSdk();
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_RECOMMEND_WALL));
        await("wall started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseH5Activity.class.getName(), intent.getComponent().getClassName());
        BaseH5Activity wall = Robolectric.buildActivity(BaseH5Activity.class, intent).setup().get();
        Button action = (Button) wall.findViewById(8);
        assertEquals("下载", action.getText().toString());
        action.performClick();
        assertEquals("下载中", action.getText().toString());
        await("APK downloaded", () -> apkFile(GAME).length() == AdService.apk(GAME).length);
        await("exposure reported", () -> eventCodes(devId).contains("1/1/4"));
    }

    /** J9: a banner tap downloads the APK, asks to install it, and reports the install. */
    @Test
    public void bannerTapDownloadsInstallsAndReports() throws Exception {
        AdService.addAd(1, GAME);
        AdService.setConfig(APP_ID, "down_imme_del_if_installed", 1);
        long devId = startSdk();
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_BANNER));
        await("banner shown", () -> findBanner(activity.getWindow().getDecorView()) != null);
        findBanner(activity.getWindow().getDecorView()).findViewById(10).performClick();

        await("install asked", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(apkFile(GAME).getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(AdService.apk(GAME), Files.readAllBytes(apkFile(GAME).toPath()));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        await("install reported", () -> eventCodes(devId).contains("1/5/1"));
        assertTrue(eventCodes(devId).containsAll(java.util.Arrays.asList("1/2/1", "1/3/1", "1/4/1")));
        assertFalse(apkFile(GAME).exists());
    }

    /** J10: the first start reports the activation, signed, and verifies it with the token. */
    @Test
    public void activationIsReportedAndVerified() {
        long devId = startSdk();
        assertEquals(1, app.getSharedPreferences("appubk_config", 0).getInt("active", 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await("activation verified", () -> app.getSharedPreferences("ubk_token_active", 0).getInt("ubk_active_status", 0) == 1);
        assertTrue(AdService.isActivated(devId));
    }

    /** J11: the first request of an ad type reports the type once and stores it as reported. */
    @Test
    public void adTypeActivationIsReported() {
        startSdk();
        UBKAd.requestAd(new AdRequest(activity(), AdRequest.AD_TYPE_BANNER));
        await("type reported", () -> AdService.requests("/ubk/report_utype").size() == 1);
        assertEquals("{\"utype\":1}", AdService.requests("/ubk/report_utype").get(0).optString("data"));
        await("status stored", () -> {
            String stored = app.getSharedPreferences("ubit_active", 0).getString("ubit_active_list", "");
            String list = SignatureUtil.decrypt(stored, APP_KEY.getBytes());
            return list != null && list.contains("{\"utype\":1,\"status\":2}");
        });
    }

    /** J13: a crash in the SDK is kept and sent at the next start when the server asks for it. */
    @Test
    public void crashIsKeptAndSentNextStart() throws Exception {
        startSdk();
        try {
            UBKAd.testException();
        } catch (NumberFormatException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        assertTrue(app.getSharedPreferences("ubk_err_msg", 0).getString("ubk_err", "").contains("NumberFormatException"));

        resetSdk();
        AdService.setConfig(APP_ID, "err_log", 0);
        UBKAd.initialize(app);
        await("crash sent", () -> AdService.requests("/ubk/report_error").size() == 1);
        assertTrue(AdService.requests("/ubk/report_error").get(0).optString("data").contains("UBKAd.testException"));
        await("crash cleared", () -> app.getSharedPreferences("ubk_err_msg", 0).getString("ubk_err", "").isEmpty());
    }

    /** J14: the notify config is kept, an alarm set, and a due pending download is reminded of. */
    @Test
    public void pendingDownloadIsReminded() throws Exception {
        AdService.setNotifyConfig(APP_ID, "{\"on\":true,\"days\":[{\"day\":3},{\"day\":1}],\"time\":\"20:00\"}");
        startSdk();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await("alarm set", () -> shadowOf(am).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        JSONObject saved = new JSONObject(app.getSharedPreferences("appubk_config", 0).getString("appubk_notify_config", ""));
        assertEquals("[{\"day\":1},{\"day\":3}]", saved.getJSONArray("days").toString());

        app.getSharedPreferences("appubk_pack_down", 0).edit().putString("pkg_pending_list",
                "{\"down_list\":[{\"appid\":2000,\"adid\":1,\"ubit\":\"\",\"down_url\":\"u\",\"pkg_name\":\"" + GAME + "\"}]}").commit();
        new AdReceiver().onReceive(app, new Intent(app, AdReceiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("应用下载未完成", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        JSONObject notified = new JSONObject(app.getSharedPreferences("appubk_config", 0).getString("notify_time_" + GAME, ""));
        assertEquals(1, notified.getInt("day"));
    }

    /** J15: the user info given by the host app goes out with the daily report; exclusion stops requests. */
    @Test
    public void userInfoIsReportedAndExclusionStopsAds() throws Exception {
        UBKAd.initialize(app);
        UserInfoBean user = new UserInfoBean();
        user.setTag("vip");
        UBKAd.onAdEvent(user);
        user.setTag("changed");
        await("daily report", () -> AdService.requests("/ubk/report_day").size() == 1);
        JSONObject data = new JSONObject(AdService.requests("/ubk/report_day").get(0).getString("data"));
        assertEquals("vip", data.getJSONObject("userinfo").getString("tag"));

        AdService.addAd(1, GAME);
        UBKAd.setAdExcluded(true);
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_BANNER));
        Thread.sleep(300);
        assertEquals(null, findBanner(activity.getWindow().getDecorView()));
        UBKAd.setAdExcluded(false);
    }
}
