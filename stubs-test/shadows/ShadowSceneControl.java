// Robolectric shadow for the renderer SDK's SceneControl view: it gets its surface when attached.
package shadows;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric makes no surface for a SurfaceView; a device makes one when the view's window shows.
 */
@Implements(className = "com.torrerio.realspace.SceneControl")
public class ShadowSceneControl extends ShadowSurfaceView {
	@Override
	protected void onAttachedToWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 0, 0);
	}
}
