// Stand-in for the renderer SDK's native scene-service list calls, in plain Java.
package com.torrerio.realspace;

import com.torrerio.data.NativeObjects;

/** There is no scene server, so a list never loads and stays empty. */
class SceneServicesListNative {
	static long jni_New() {
		return NativeObjects.put("");
	}

	static boolean jni_Load(long handle, String serviceUrl) {
		return false;
	}

	static String jni_GetScenesUrl(long handle) {
		return "";
	}

	static int jni_GetSize(long handle) {
		return 0;
	}

	static String jni_GetSceneName(long handle, int index) {
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	static void jni_Delete(long handle) {
	}
}
