/*
 * Holds a terrain layer collection for a scene. The constructor asks native code once for all
 * layer handles and wraps each in a TerrainLayer, kept in a list in the order returned. Count and
 * positional lookup read that list, while name lookup asks native code for an index and then reads
 * the list at it, so the two orders are assumed to match. clearHandle zeroes every child and the
 * collection, after which every public call throws.
 */
package com.torrerio.realspace;

import com.torrerio.data.InternalHandle;

import java.util.ArrayList;

public class TerrainLayers extends InternalHandle {
    
	private ArrayList<TerrainLayer> layers;
	private Scene scene;
	TerrainLayers(Scene scene,long handle) {
		setHandle(handle);
		this.scene = scene;
		layers = new ArrayList<TerrainLayer>();
		// Layers are captured only here; later native changes are not reflected in the list.
		long[] layerHandles = TerrainLayersNative.jni_refleshFromUGC(handle);
		for (int i = 0; i < layerHandles.length; i++) {
			TerrainLayer terrainLayer = TerrainLayer.createInstance(this.scene, layerHandles[i]);
			layers.add(terrainLayer);
		}
	}
	
	/**
	 * Returns the cached list size, not a fresh native count.
	 */
	public int getCount(){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return layers.size();
	}
	
	/**
	 * Null or blank names, and names native code reports as -1, give null rather than an
	 * exception.
	 */
	public TerrainLayer get(String name){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("get(String name)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		int index = -1;
		if (name != null && name.trim().length() != 0) {
			index = indexOf(name);
		}
		return index != -1 ? layers.get(index) : null;
	}
	
	public TerrainLayer get(int index){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("get(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= getCount()) {
			String message = ResourceMessages.getResourceMessage("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		return layers.get(index);
	}
	
	int indexOf(String name){
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("indexOf(String name)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		// The native index is used directly as a position in the cached list by get(String).
		return name == null || name.trim().length() == 0 ? -1 : TerrainLayersNative.jni_indexOf(getHandle(), name);
	}
	
	protected static TerrainLayers createInstance(Scene scene,long handle){
		return new TerrainLayers(scene, handle);
	}

	@Override
	protected void clearHandle() {
		// Children are zeroed first so existing TerrainLayer references throw on later use.
		for (int i = 0; i < layers.size(); i++) {
			TerrainLayer terrainLayer = layers.get(i);
			terrainLayer.clearHandle();
		}
		// Safe to null because every public method checks the handle before touching the list.
		layers = null;
		setHandle(0);
	}
}
