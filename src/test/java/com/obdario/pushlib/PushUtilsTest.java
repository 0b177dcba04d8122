package com.obdario.pushlib;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;

/** PushUtils.getRomType picks the push service from the ROM's build.prop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushUtilsTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    /**
     * Read when the test instance is made, before any test points the root elsewhere.
     */
    private final File systemRoot = Environment.getRootDirectory();

    @After
    public void restoreRoot() {
        // DIR_ANDROID_ROOT is static, so without this later tests would read the temporary
        // build.prop.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", systemRoot);
    }

    private String romTypeFor(String buildProp) throws Exception {
        try (FileWriter out = new FileWriter(new File(root.getRoot(), "build.prop"))) {
            out.write(buildProp);
        }
        // getRomType reads build.prop under the root directory, here the temporary folder.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root.getRoot());
        return PushUtils.getRomType();
    }

    @Test
    public void miuiEmuiAndFlymeRomsGetTheirPushService() throws Exception {
        assertEquals("sys_miui", romTypeFor("ro.miui.internal.storage=/sdcard/\n"));
        assertEquals("sys_emui", romTypeFor("ro.build.version.emui=EmotionUI_5.0\n"));
        // Flyme is found through the display id system property; this build.prop has no ROM marker
        // of its own.
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 6.2.0.0A");
        assertEquals("sys_flyme", romTypeFor("ro.product.model=m3\n"));
    }

    @Test
    public void otherRomsAndAMissingBuildPropGetNone() throws Exception {
        assertEquals("others", romTypeFor("ro.product.model=Pixel\n"));
        // A root with no build.prop gives "others" rather than an error.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", new File(root.getRoot(), "none"));
        assertEquals("others", PushUtils.getRomType());
    }
}
