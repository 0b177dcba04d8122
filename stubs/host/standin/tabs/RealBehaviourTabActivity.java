package standin.tabs;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets android.app.TabActivity run its own code under Robolectric (in place of Robolectric's own shadow), so tab activities host their child activities as on a device. */
@Implements(android.app.TabActivity.class)
public class RealBehaviourTabActivity extends ShadowActivity {
}
