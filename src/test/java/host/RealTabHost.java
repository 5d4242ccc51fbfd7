package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost puts each tab indicator straight into the TabHost (a FrameLayout) instead of its
 * TabWidget, so the tabs draw stacked at the top and take no clicks. These two empty shadows replace it and
 * ShadowTabSpec, so TabHost and TabSpec run their real code (register in robolectric.properties:
 * shadows=host.RealTabHost,host.RealTabHost$Spec).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
