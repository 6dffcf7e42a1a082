// Robolectric shadow standing in for the renderer SDK's native scene calls (no rendering).
package shadows;

import com.torrerio.data.NativeObjects;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A scene holds the <Scene> element that FromXML loaded; its layers are that element's <Layer3D>s.
 */
@Implements(className = "com.torrerio.realspace.SceneNative")
public class ShadowSceneNative {
	/** The native scene of a scene control. */
	static class NativeScene {
		volatile Element loaded;
	}

	@Implementation
	protected static boolean jni_FromXML(long handle, String xml, String workspaceDir, long workspace) {
		try {
			((NativeScene) NativeObjects.get(handle)).loaded = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected static long jni_GetLayers(long handle) {
		Element loaded = ((NativeScene) NativeObjects.get(handle)).loaded;
		return loaded == null ? 0 : NativeObjects.put(loaded);
	}
}
