// Stand-in for the renderer SDK's native library: the Java objects that its handles name.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

public class NativeObjects {
	private static final List<Object> objects = new ArrayList<Object>();

	/** Keeps the object and returns its handle, which is never 0. */
	public static synchronized long put(Object object) {
		objects.add(object);
		return objects.size();
	}

	public static synchronized Object get(long handle) {
		return objects.get((int) handle - 1);
	}
}
