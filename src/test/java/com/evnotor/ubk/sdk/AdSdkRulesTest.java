package com.evnotor.ubk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.api.UBKAd;
import com.evnotor.ubk.sdk.ui.AdBannerLayout;
import com.evnotor.ubk.sdk.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;

import standin.AdService;

import static com.evnotor.ubk.sdk.AdSdkJobsTest.GAME;
import static com.evnotor.ubk.sdk.AdSdkJobsTest.apkFile;
import static com.evnotor.ubk.sdk.AdSdkJobsTest.findBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the SDK's jobs rest on.
 */
public class AdSdkRulesTest extends AdSdkTestBase {

    /**
     * Shows a banner in a fresh activity and returns that activity once an AdBannerLayout is in
     * its view tree.
     */
    private Activity showBanner() {
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_BANNER));
        await("banner shown", () -> findBanner(activity.getWindow().getDecorView()) != null);
        return activity;
    }

    /** Moves a time the SDK stored back, as if that much time had passed. */
    private void backdate(String file, String key, Duration duration) {
        // A missing key reads as 0, so backdating a time never stored leaves a negative value.
        long stored = app.getSharedPreferences(file, 0).getLong(key, 0);
        // commit() writes at once, so the SDK's next read already sees the earlier time.
        app.getSharedPreferences(file, 0).edit().putLong(key, stored - duration.toMillis()).commit();
    }

    /** A device id another app with the SDK left in the shared file is taken over, not registered again. */
    @Test
    public void sharedDeviceIdIsReused() throws Exception {
        // The id file lives under the external storage root, outside this app's own data, which is
        // where another app with the SDK leaves it.
        File dir = new File(FileUtils.getExternalStorageRoot(app) + "/appubk");
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "device"));
        // Written as text with a trailing newline; it must come back as the long devid 777.
        writer.write("777\n");
        writer.close();
        UBKAd.initialize(app);
        await("ad list asked", () -> !AdService.requests("/ubk/recommend_list").isEmpty());
        assertEquals(777, AdService.requests("/ubk/recommend_list").get(0).getLong("devid"));
        // No register_device request at all shows the id was taken over and not registered again.
        assertTrue(AdService.requests("/ubk/register_device").isEmpty());
        // Taking the id over also stores it in this app's own preferences.
        assertEquals(777, app.getSharedPreferences("appubk_config", 0).getLong("device", 0));
    }

    /** A reply encrypted under another key is not taken: the device stays unregistered. */
    @Test
    public void replyUnderOtherKeyIsRefused() throws Exception {
        // Gives this app id a key other than the manifest's, so the registration reply is
        // encrypted under a key the SDK does not hold.
        AdService.addApp(APP_ID, "another-key");
        UBKAd.initialize(app);
        await("registration tried", () -> AdService.requests("/ubk/register_device").size() == 1);
        // Gives the SDK time to handle the reply, so the id is 0 after handling it and not merely
        // before.
        Thread.sleep(300);
        assertEquals(0, UBKAd.adContext.getDevId());
        assertEquals(0, app.getSharedPreferences("appubk_config", 0).getLong("device", 0));
    }

    /** A failing download URL falls back to the default one, which is kept with the item. */
    @Test
    public void downloadFallsBackToDefaultUrl() throws Exception {
        // Only this ad's download URL points at a missing file; the default APK URL for GAME still
        // works.
        AdService.addAd(1, GAME).put("ad_down_url", "/ubk/apk/missing.apk");
        startSdk();
        showBanner().getWindow().getDecorView().findViewById(10).performClick();
        await("APK downloaded", () -> apkFile(GAME).length() == AdService.apk(GAME).length);
        // Finding the package name in the finished list shows the item was written there.
        await("item finished", () -> app.getSharedPreferences("appubk_pack_down", 0).getString("pkg_downfin_list", "").contains(GAME));
        JSONObject item = new JSONObject(app.getSharedPreferences("appubk_pack_down", 0).getString("pkg_downfin_list", ""))
                .getJSONArray("down_list").getJSONObject(0);
        // The title holds the default URL that worked, while down_url keeps the failing URL from
        // the ad.
        assertTrue(item.getString("title").endsWith("/ubk/apk/" + GAME + ".apk"));
        assertTrue(item.getString("down_url").endsWith("/ubk/apk/missing.apk"));
    }

    /** A second notification ad within four hours is not shown; after that it is. */
    @Test
    public void notificationAdsAreFourHoursApart() {
        AdService.addAd(3, GAME);
        long devId = startSdk();
        Activity activity = activity();
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_NOTIFICATION));
        // Event codes read "type/sub_type/adtype": "1/1/3" counts shown notification ads, "1/0/0"
        // counts requests.
        await("first shown", () -> Collections.frequency(eventCodes(devId), "1/1/3") == 1);
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_NOTIFICATION));
        // The second request is counted as asked, but it shows nothing, so the shown count stays
        // at 1.
        await("second asked", () -> Collections.frequency(eventCodes(devId), "1/0/0") == 2);
        assertEquals(1, Collections.frequency(eventCodes(devId), "1/1/3"));
        // Four hours is exactly the gap needed, so the third request shows.
        backdate("appubk_config", "push_last_times", Duration.ofHours(4));
        UBKAd.requestAd(new AdRequest(activity, AdRequest.AD_TYPE_NOTIFICATION));
        await("third shown", () -> Collections.frequency(eventCodes(devId), "1/1/3") == 2);
    }

    /** After an ad has shown, requests within the server's half_screen_delay show nothing. */
    @Test
    public void adsWaitForTheShowDelay() {
        AdService.addAd(1, GAME);
        // 60000 ms is one minute, matching the 60 s backdate below.
        AdService.setConfig(APP_ID, "half_screen_delay", 60000);
        long devId = startSdk();
        showBanner();
        await("shown", () -> eventCodes(devId).contains("1/1/1"));
        UBKAd.requestAd(new AdRequest(activity(), AdRequest.AD_TYPE_BANNER));
        await("asked again", () -> Collections.frequency(eventCodes(devId), "1/0/0") == 2);
        assertEquals(1, Collections.frequency(eventCodes(devId), "1/1/1"));
        backdate("ubk_last_show_file", "ubk_last_show_time", Duration.ofSeconds(60));
        showBanner();
        await("shown again", () -> Collections.frequency(eventCodes(devId), "1/1/1") == 2);
    }

    /** A banner whose image cannot be loaded is taken down. */
    @Test
    public void bannerWithoutImageIsRemoved() throws Exception {
        // The server has no creative at this path, so the image load fails.
        AdService.addAd(1, GAME).put("ad_url", "/ubk/creative/999.png");
        startSdk();
        Activity activity = showBanner();
        AdBannerLayout banner = findBanner(activity.getWindow().getDecorView());
        // The banner must be hidden and also emptied.
        await("banner removed", () -> banner.getVisibility() == View.GONE && banner.getChildCount() == 0);
    }

    /** On mobile data an ad that asks first downloads only after the user confirms. */
    @Test
    public void mobileDownloadAsksFirst() throws Exception {
        // prompt_type 1 makes a click on mobile data ask before downloading.
        AdService.addAd(1, GAME).getJSONObject("showinfo").put("prompt_type", 1);
        startSdk();
        showBanner().getWindow().getDecorView().findViewById(10).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("在当前(2G)网络下载吗?", shadowOf(dialog).getMessage().toString());
        // Nothing is downloaded while the dialog waits for an answer.
        assertFalse(apkFile(GAME).exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("confirmed", () -> "下载中...".equals(ShadowToast.getTextOfLatestToast()));
        await("APK downloaded", () -> apkFile(GAME).length() == AdService.apk(GAME).length);
    }

    /** A tap on the ad of an installed app opens it; nothing is downloaded. */
    @Test
    public void installedAppIsOpened() throws Exception {
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        // Registers a launcher activity for GAME so the package counts as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        AdService.addAd(1, GAME);
        startSdk();
        showBanner().getWindow().getDecorView().findViewById(10).performClick();
        // The click launches the app's main activity directly.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // Leaves time for a download to start; none may have.
        Thread.sleep(300);
        assertFalse(apkFile(GAME).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
