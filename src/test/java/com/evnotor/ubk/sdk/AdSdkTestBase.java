package com.evnotor.ubk.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evnotor.ubk.sdk.api.UBKAd;
import com.evnotor.ubk.sdk.base.net.ubk.ImageDiskCache;
import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.MessageCodes;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.config.TimingConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.CrashHandler;
import com.evnotor.ubk.sdk.core.advert.AdvertManager;
import com.evnotor.ubk.sdk.core.bean.AppListResponse;
import com.evnotor.ubk.sdk.core.download.PackageInstallManager;
import com.evnotor.ubk.sdk.core.notify.NotifyManager;
import com.evnotor.ubk.sdk.core.statistic.StatisticManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AdService;
import standin.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in ad server with the host app (manifest UBK_APPID/UBK_APPKEY) known to it, and
 * puts the SDK's singletons and settings back after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AdSdkTestBase {
    /**
     * Must match the manifest's UBK_APPID and UBK_APPKEY, or the server does not know the app.
     */
    static final int APP_ID = 1001;
    static final String APP_KEY = "evnelix-ubk-1001";

    /**
     * Every class whose static fields hold SDK state; a class left out here would carry its state
     * into the next test.
     */
    private static final Class<?>[] STATEFUL = {AdSdkContext.class, AdvertManager.class, PackageInstallManager.class,
            NotifyManager.class, StatisticManager.class, ImageDiskCache.class, CrashHandler.class, UBKAd.class,
            ServerConfig.class, TimingConfig.class, MessageCodes.class, DownloadConfig.class};
    /**
     * The values these fields had before the first test, taken once and restored before and after
     * every test.
     */
    private static Map<Field, Object> initial;
    private Thread.UncaughtExceptionHandler handler;

    Application app;

    @Before
    public void startServer() throws Exception {
        if (initial == null) {
            initial = new HashMap<Field, Object>();
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    // Final fields are skipped because Field.set cannot reassign a static final.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
                }
            }
        }
        // a late callback of the last test may have made the SDK again: forget it
        resetStatics();
        // Saved so that a default handler the SDK installs is replaced after the test.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        BackendServer.start();
        AdService.reset();
        AdService.addApp(APP_ID, APP_KEY);
        app = RuntimeEnvironment.getApplication();
        // as on a device, the main process is named after the package
        app.getApplicationInfo().processName = app.getPackageName();
    }

    /**
     * Stops the SDK and forgets its singletons, as when the process ends; stored data stays.
     */
    @After
    public void resetSdk() throws Exception {
        // Only a started SDK is destroyed; the sleeps let its pending work run before and after
        // destory.
        if (UBKAd.adContext != null && UBKAd.adContext.getAdModule() != null) {
            Thread.sleep(300);
            UBKAd.destory();
            Thread.sleep(200);
        }
        resetStatics();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Relies on startServer having filled initial first.
     */
    private static void resetStatics() throws Exception {
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /**
     * Starts the SDK and waits until the device is registered and the ad list is loaded.
     */
    long startSdk() {
        UBKAd.initialize(app);
        // 0 means unregistered, so a nonzero id means registration succeeded.
        await("device registered", () -> UBKAd.adContext.getDevId() != 0);
        await("ad list fetched", () -> !AdService.requests("/ubk/recommend_list").isEmpty());
        // With ads on offer, requests that follow must not race the SDK's parsing of the list.
        await("ad list parsed", () -> {
            Field inventory = AdService.class.getDeclaredField("inventoryTime");
            Field adConfig = AdvertManager.class.getDeclaredField("adConfig");
            inventory.setAccessible(true);
            adConfig.setAccessible(true);
            // An inventoryTime of 0 ends the wait at once; otherwise the SDK's adConfig must
            // already hold a parsed app list.
            return inventory.getLong(null) == 0
                    || ((AppListResponse) adConfig.get(AdvertManager.getInstance(UBKAd.adContext))).getAppList() != null;
        });
        return UBKAd.adContext.getDevId();
    }

    /**
     * Each call builds a new activity, taken through create, start and resume.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper's tasks until the condition holds (20 s at most).
     */
    static void await(String what, Callable<Boolean> condition) {
        try {
            // 1000 rounds of 20 ms sleep make the 20 s limit, plus the time spent idling.
            for (int i = 0; i < 1000; i++) {
                // Runs the tasks posted to the main thread, where SDK work reaches the UI.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once, with no further polling.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /**
     * The events the server received for this device, as "type/sub_type/adtype".
     */
    static List<String> eventCodes(long devId) {
        List<String> codes = new ArrayList<String>();
        for (JSONObject event : AdService.events(devId)) {
            // Missing fields read as 0, so an event with only a type of 1 gives "1/0/0".
            codes.add(event.optInt("type") + "/" + event.optInt("sub_type") + "/" + event.optInt("adtype"));
        }
        return codes;
    }
}
