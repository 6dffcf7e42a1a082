// Stand-in for the renderer SDK's native route calls, in plain Java.
package com.torrerio.realspace;

import com.torrerio.data.NativeObjects;

/** A route made here is nameless and flies nothing. */
class RouteNative {
	static long jni_New() {
		return NativeObjects.put("");
	}

	static String jni_GetName(long handle) {
		return (String) NativeObjects.get(handle);
	}

	static void jni_Delete(long handle) {
	}

	static void jni_SetScene(long route, long scene) {
	}
}
