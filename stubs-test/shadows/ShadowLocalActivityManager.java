// Robolectric shadow for LocalActivityManager (the host has none): starts an ActivityGroup's
// child activities through Robolectric's ActivityController, as the platform does on a device,
// so that TabHost shows a tab's activity.
package shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager realObject;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private String currentId;

	/** The first start creates the child (its parent is the group); the child shown is resumed. */
	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			child = Robolectric.buildActivity(type, intent);
			ReflectionHelpers.setField(child.get(), "mParent", ReflectionHelpers.getField(realObject, "mParent"));
			ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
			child.create().start().postCreate(null);
			children.put(id, child);
		}
		if (currentId != null && !currentId.equals(id)) {
			children.get(currentId).pause();
		}
		if (!id.equals(currentId)) {
			child.resume();
		}
		currentId = id;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}
}
