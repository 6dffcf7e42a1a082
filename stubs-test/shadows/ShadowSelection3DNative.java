// Robolectric shadow standing in for the renderer SDK's native selection calls.
package shadows;

import com.torrerio.data.NativeObjects;
import com.torrerio.realspace.Layer3DNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

/** A layer's selection has the layer's handle and holds the feature that a touch selected. */
@Implements(className = "com.torrerio.realspace.Selection3DNative")
public class ShadowSelection3DNative {
	@Implementation
	protected static int jni_GetCount(long handle) {
		return Layer3DNative.getSelected((Element) NativeObjects.get(handle)) == null ? 0 : 1;
	}

	@Implementation
	protected static void jni_Clear(long handle) {
		Layer3DNative.jni_ReleaseSelection(handle, 0);
	}
}
