// Robolectric shadow for the renderer SDK's SceneControl view: it gets its surface when attached.
package shadows;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric makes no surface for a SurfaceView; a device makes one when the view's window shows,
 * by which time the view's render thread has long been running.
 */
@Implements(className = "com.torrerio.realspace.SceneControl")
public class ShadowSceneControl extends ShadowSurfaceView {

	@RealObject
	private Object realObject;

	@Override
	protected void onAttachedToWindow() {
		Object renderThread = ReflectionHelpers.getField(realObject, "renderThread");
		for (long end = System.currentTimeMillis() + 5000; ReflectionHelpers.getField(renderThread, "handler") == null
				&& System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 0, 0);
	}
}
