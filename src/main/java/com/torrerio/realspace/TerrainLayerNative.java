/*
 * JNI bindings for TerrainLayer; each takes the native terrain layer handle, and jni_getBounds
 * writes into the given array.
 */
package com.torrerio.realspace;

class  TerrainLayerNative {

	public static native String jni_getName(long handle);
	public static native String jni_getCaption(long handle);
	public static native boolean jni_isVisible(long handle);
	public static native void jni_setVisible(long handle,boolean value);
	public static native void jni_getBounds(long handle,double[] arrayData);
}
