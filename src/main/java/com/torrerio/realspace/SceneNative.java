/*
 * Declares the JNI entry points behind Scene; every method except jni_New takes the native scene
 * handle as its first argument, and the bodies run in native code.
 */
package com.torrerio.realspace;

class  SceneNative {

	public static native long jni_New(String sceneName);
	public static native void jni_Reset(long handle);
	public static native void jni_Delete(long handle);
	public static native boolean jni_Open(long handle, String serverUrl, String sceneName);
	/**
	 * Same as jni_Open with an extra server type string.
	 */
	public static native boolean jni_Open2(long handle, String serverUrl, String sceneName, String serverType);
	/**
	 * Takes a workspace handle and directory alongside the XML text; jni_ToXML returns the XML as
	 * a String.
	 */
	public static native boolean jni_FromXML(long handle, String xml, String workspaceDir, long workspace);
	public static native String jni_ToXML(long handle, String workspaceDir);
	public static native long jni_GetLayers(long handle);
	/**
	 * Hands the Java Scene object itself to native code.
	 */
	public static native void jni_NewSelfEventHandle(long handle, Scene scene);
	public static native void jni_ViewEntire(long handle);
	public static native void jni_Refresh(long handle);
	public static native void jni_SetDrawMode(long handle);
	public static native long jni_GetCamera(long handle,double[] arrayData);
	/**
	 * TerrainLayer.setVisible calls this with the scene handle after changing a layer's
	 * visibility.
	 */
	public static native void jni_AddTerrainLayers(long handle);
	public static native long jni_getTerrainLayers(long handle);
	public static native void jni_FlyToPoint(long handle,double x,double y,double z);
	public static native void jni_SetCameraValue(long handle,double longitude,double latitude,double distance,double heading,double tilt);
	public static native void jni_EnsureVisible(long handle,double left,double bottom,double right,double top);
	/**
	 * Takes a layer handle rather than the four bounds that jni_EnsureVisible takes.
	 */
	public static native void jni_EnsureVisible3(long handle,long layer3d);
	public static native String jni_getName(long handle);
	public static native void jni_SetWorkspace(long handle,long workspace);
}
