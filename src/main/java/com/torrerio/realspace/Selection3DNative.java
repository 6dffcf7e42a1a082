package com.torrerio.realspace;

/**
 * JNI calls behind Selection3D. A handle comes either from jni_New or from the owning layer.
 */
class  Selection3DNative {
	

	public static native long jni_New();
	public static native int jni_GetCount(long handle);
	public static native int jni_Get(long handle, int index);
	public static native void jni_Clear(long handle);
	public static native void jni_Delete(long handle);

}
