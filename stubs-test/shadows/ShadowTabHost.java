// Robolectric shadow for TabHost: lets the platform's own TabHost run, so a tab's Intent starts its
// activity in the ActivityGroup as on a device (Robolectric's default shadows only record tabs).
package shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
