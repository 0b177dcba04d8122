package standin.tabs;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets android.widget.TabHost run its own code under Robolectric (in place of Robolectric's own shadow), so tab activities host their child activities as on a device. */
@Implements(android.widget.TabHost.class)
public class RealBehaviourTabHost extends ShadowViewGroup {
}
