package standin.tabs;

import org.robolectric.annotation.Implements;

/** Lets android.widget.TabHost.TabSpec run its own code under Robolectric (in place of Robolectric's own shadow), so tab activities host their child activities as on a device. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealBehaviourTabSpec {
}
