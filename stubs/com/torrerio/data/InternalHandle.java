// Stand-in for the renderer SDK: a Java object over a handle of the native side.
package com.torrerio.data;

public abstract class InternalHandle {
	private long handle;

	protected static long getHandle(InternalHandle handleObject) {
		return handleObject.handle;
	}

	protected static void setHandle(InternalHandle handleObject, long handle) {
		handleObject.handle = handle;
	}

	protected long getHandle() {
		return handle;
	}

	protected void setHandle(long handle) {
		this.handle = handle;
	}

	protected void clearHandle() {
		handle = 0;
	}
}
