package com.pelrimex.common;

import android.app.Application;

import com.evnelix.R;
import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.example.ExampleMainActivity;
import com.pelrimex.example.ExampleSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import static com.pelrimex.common.FeatureKitJobsTest.idleFor;
import static com.pelrimex.common.FeatureKitJobsTest.waitForInitialize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the feature kit's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelrimex")
public class FeatureKitRulesTest {

    /** A splash whose initialization runs until the test lets it finish. */
    public static class SlowSplash extends ExampleSplashActivity {
        /**
         * Static and counted down once: after the splash test releases it, a later SlowSplash in
         * the same class loader no longer waits.
         */
        static final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void initialize() {
            try {
                // Holds the background initialization until the test counts down, so isInitialized
                // stays false meanwhile.
                done.await();
            } catch (InterruptedException e) {
                // When interrupted, super.initialize is skipped, so this splash is never marked
                // initialized.
                return;
            }
            super.initialize();
        }
    }

    /** A splash with nothing after it. */
    public static class LastSplash extends ExampleSplashActivity {
        @Override
        public Class getNextActivity() {
            // With no next activity, the test below expects the splash to finish without starting
            // one.
            return null;
        }
    }

    @Test
    public void resourcesAreFoundByNameAndMissingOnesGiveMinusOne() {
        AbstractBaseActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        // Names resolve with a type prefix, with a leading R., or bare; unknown or blank names
        // give -1.
        assertEquals(R.layout.common_title, main.getResourceId("layout.common_title"));
        assertEquals(R.id.commontitle_txtTitle, main.getResourceId("R.id.commontitle_txtTitle"));
        assertEquals(R.id.commontab_innerContainer, main.getResourceId("commontab_innerContainer"));
        assertEquals(-1, main.getResourceId("layout.no_such_layout"));
        assertEquals(-1, main.getResourceId(" "));
    }

    @Test
    public void flashFeatureNeedsAFlashActivityAndUnknownTypesGiveNothing() {
        AbstractBaseActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        // From a plain AbstractBaseActivity, 226 and 227 yield null while 224 yields a feature of
        // type 224.
        assertNull(FeatureFactory.getInstance().createFeature(226, main));
        assertNull(FeatureFactory.getInstance().createFeature(227, main));
        assertEquals(224, FeatureFactory.getInstance().createFeature(224, main).getFeatureType());
    }

    @Test
    public void splashWaitsForItsInitializationBeforeMovingOn() throws Exception {
        SlowSplash splash = Robolectric.buildActivity(SlowSplash.class).setup().get();
        // This runs past the splash's 3 s, yet nothing starts while initialize is held.
        idleFor(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        SlowSplash.done.countDown();
        waitForInitialize(splash);
        // The 3 s already elapsed above, so 500 ms is all the move needs once initialized.
        idleFor(500);
        assertEquals(ExampleMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutANextActivityExits() throws Exception {
        LastSplash splash = Robolectric.buildActivity(LastSplash.class).setup().get();
        waitForInitialize(splash);
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aQuickSecondAboutClickOpensNoSecondDialog() {
        AbstractBaseActivity main = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        idleFor(500);
        main.findViewById(R.id.commontitle_btnRightBaseButton).performClick();
        // The two clicks are only 300 ms apart, and the test expects just one About dialog from
        // them.
        idleFor(300);
        main.findViewById(R.id.commontitle_btnRightBaseButton).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
