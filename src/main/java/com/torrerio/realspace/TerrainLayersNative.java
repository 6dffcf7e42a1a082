/*
 * JNI bindings listing terrain layer handles and finding a layer index by name.
 */
package com.torrerio.realspace;

class  TerrainLayersNative {

	public static native long[] jni_refleshFromUGC(long handle);
	public static native int jni_indexOf(long handle,String name);
}
