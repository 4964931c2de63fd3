package net.quaritor.mobicontrol.ui;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's TabHost shadow, which keeps tabs in a list of its own instead of adding their indicator
 * views to the TabWidget (as the device does, and as the app catalog screen reads them back): with no methods of its own,
 * the framework's TabHost runs. {@link Spec} does the same for the tab specs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's TabSpec in place of Robolectric's shadow of it. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
