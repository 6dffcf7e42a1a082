/*
 * Wraps one native terrain layer, reading its name, caption, visibility and bounds through JNI and
 * writing visibility back. Each accessor first throws if the handle is zero. After a real change
 * of visibility, the layer asks its scene, when it has one, to re-add terrain layers natively.
 * Instances come from createInstance, used by TerrainLayers for each native layer handle.
 */
package com.torrerio.realspace;

import com.torrerio.data.Rectangle2D;

public class TerrainLayer extends HandleAccess {
    
	/**
	 * Scene to notify after visibility changes; may be null, in which case no notification is
	 * made.
	 */
	private Scene scene;
	TerrainLayer(Scene scene,long handle) {
		setHandle(handle);
		this.scene = scene;
	}
	
	public String getName(){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		
		return TerrainLayerNative.jni_getName(getHandle());
	}

	public String getCaption() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getCaption()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return TerrainLayerNative.jni_getCaption(getHandle());
	}
	
	public boolean isVisible(){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("isVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		
		return TerrainLayerNative.jni_isVisible(getHandle());
	}
	
	public void setVisible(boolean value){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// Setting the current value skips both the native write and the scene call; isVisible
		// makes a separate native read.
		if (value != isVisible()) {
			TerrainLayerNative.jni_setVisible(getHandle(), value);
			if (scene!=null) {
				SceneNative.jni_AddTerrainLayers(HandleAccess.getHandle(scene));
			}
		}
	}
	
	public Rectangle2D getBounds(){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getBounds()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills the four slots, which go to Rectangle2D in array order.
		double[] bounds = new double[4];
		TerrainLayerNative.jni_getBounds(getHandle(), bounds);
		
		return new Rectangle2D(bounds[0], bounds[1],bounds[2], bounds[3]);
		
	}
	
	protected static TerrainLayer createInstance(Scene scene,long handle){
		return new TerrainLayer(scene,handle);
	}

	/**
	 * Only zeroes the handle; the native layer is not deleted here.
	 */
	@Override
	protected void clearHandle() {
		setHandle(0);
	}
}
