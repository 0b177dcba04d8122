package standin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stands in for what a device has: its external storage mounted from before the app starts (the
 * app reads the state once, when its Application is created), where Robolectric's has none
 * mounted. The storage is Robolectric's external directory.
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        // Always mounted, even where a device's storage is not.
        return Environment.MEDIA_MOUNTED;
    }
}
