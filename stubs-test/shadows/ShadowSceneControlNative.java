// Robolectric shadow standing in for the renderer SDK's native scene-control calls (no rendering).
package shadows;

import com.torrerio.data.NativeObjects;
import com.torrerio.realspace.Layer3DNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A control has one scene, and a finger lifted from it selects the feature nearest to that point.
 */
@Implements(className = "com.torrerio.realspace.SceneControlNative")
public class ShadowSceneControlNative {
	/** The control the library holds, which the touch calls act on. */
	private static long current;

	@Implementation
	protected static long jni_New() {
		current = NativeObjects.put(new ShadowSceneNative.NativeScene());
		return current;
	}

	/** A control's handle is also its scene's. */
	@Implementation
	protected static long jni_GetScene(long handle) {
		return handle;
	}

	@Implementation
	protected static void jni_OnOneFingerTouchUp(int x, int y) {
		Element scene = ((ShadowSceneNative.NativeScene) NativeObjects.get(current)).loaded;
		if (scene == null) {
			return;
		}
		Element nearestLayer = null;
		Element nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		NodeList layers = scene.getElementsByTagName("Layer3D");
		for (int i = 0; i < layers.getLength(); i++) {
			Element layer = (Element) layers.item(i);
			Layer3DNative.select(layer, null);
			NodeList features = layer.getElementsByTagName("Feature");
			for (int j = 0; j < features.getLength(); j++) {
				Element feature = (Element) features.item(j);
				double distance = Math.hypot(x - Double.parseDouble(feature.getAttribute("x")),
						y - Double.parseDouble(feature.getAttribute("y")));
				if (distance < nearestDistance) {
					nearestLayer = layer;
					nearest = feature;
					nearestDistance = distance;
				}
			}
		}
		if (nearest != null) {
			Layer3DNative.select(nearestLayer, nearest);
		}
	}
}
