package com.pelrimex.common;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnelix.R;
import com.pelrimex.example.ExampleMainActivity;
import com.pelrimex.example.ExampleSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature kit's jobs, run through the README example. com.pelrimex is instrumented so that the
 * splash's System.currentTimeMillis() follows the main looper's clock (which starts near 0, so the
 * About button's 500 ms double-click guard needs the clock moved on first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelrimex",
        shadows = FeatureKitJobsTest.ShadowLocalActivityManager.class)
public class FeatureKitJobsTest {

    /**
     * Polls up to 2 s (200 × 10 ms) without failing if initialization never completes, then waits
     * 50 ms more.
     */
    static void waitForInitialize(ExampleSplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 200 && !splash.isInitialized(); i++) Thread.sleep(10);
        Thread.sleep(50);
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock and runs the tasks due in that time; the splash's clock
        // follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashShowsThreeSecondsThenOpensTheNextActivity() throws Exception {
        ExampleSplashActivity splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
        waitForInitialize(splash);
        // 2900 ms is short of three seconds, so nothing may have started yet.
        idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 200 ms brings the total to 3100 ms, past the three seconds.
        idleFor(200);
        assertEquals(ExampleMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void titleBarShowsTheTitleGoesBackAndShowsAbout() {
        ExampleMainActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        assertEquals("示例", ((TextView) main.findViewById(R.id.commontitle_txtTitle)).getText().toString());
        Button back = main.findViewById(R.id.commontitle_btnLeftBaseButton);
        assertEquals("返回", back.getText().toString());

        // The clock starts near 0, so it is moved past the About button's 500 ms double-click
        // guard first.
        idleFor(500);
        main.findViewById(R.id.commontitle_btnRightBaseButton).performClick();
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("关于", shadowOf(about).getTitle().toString());
        assertTrue(texts(about.getWindow().getDecorView()).contains("Evnelix 1.0"));

        back.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstTabShowsItsPageInsideTheTabHost() {
        ExampleMainActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        // The tab buttons are the container's children in order; child 0 is the home tab.
        ToggleButton home = (ToggleButton) ((ViewGroup) main.findViewById(R.id.commontab_TabButtonContainer)).getChildAt(0);

        home.performClick();
        assertTrue(home.isChecked());
        // The home page is shown inside the tab host, so the host activity stays open.
        assertEquals("首页内容", texts(main.findViewById(R.id.commontab_TabViewContainer)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void secondTabStartsItsActivityAndClosesTheHost() {
        ExampleMainActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.commontab_TabButtonContainer)).getChildAt(1).performClick();

        // The second tab starts its own activity in place of embedding a page, and the host
        // finishes.
        assertEquals(ExampleSplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void adLayoutFramesThePageBetweenTheAdSlots() {
        ExampleMainActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        LinearLayout content = main.findViewById(R.id.model_layoutContentContainer);
        View title = main.findViewById(R.id.commontitle_txtTitle);
        // The title sits three levels below the content container that lies between the ad slots.
        assertSame(content, title.getParent().getParent().getParent());
        assertTrue(main.findViewById(R.id.model_adViewTop) != null && main.findViewById(R.id.model_adViewBottom) != null);
        // the tab host sits in the title's body
        assertSame(main.findViewById(R.id.commontitle_innerContainer),
                main.findViewById(R.id.commontab_TabViewContainer).getParent().getParent());
    }

    /**
     * Robolectric can't run ActivityThread.startActivityNow, which LocalActivityManager uses: this
     * creates the embedded page the same way (resumed, its window not added to the window manager).
     */
    @Implements(LocalActivityManager.class)
    public static class ShadowLocalActivityManager {
        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // The intent must carry an explicit component, whose class is loaded by name.
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Taken as far as resumed but never made visible, so its window is not added to the
            // window manager.
            return Robolectric.buildActivity(page, intent).create().start().resume().get().getWindow();
        }
    }

    /** The texts of the TextViews under a view, one per line. */
    static String texts(View view) {
        // A TextView ends the descent and gives its own text.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no blank lines appear; texts follow child order,
                // depth first.
                if (text.length() > 0) all.append(all.length() > 0 ? "\n" : "").append(text);
            }
        }
        return all.toString();
    }
}
