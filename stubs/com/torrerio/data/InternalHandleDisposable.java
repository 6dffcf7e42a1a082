// Stand-in for the renderer SDK: a handle object that may own its native object and free it.
package com.torrerio.data;

public abstract class InternalHandleDisposable extends InternalHandle {
	private boolean isDisposable = true;

	protected void setHandle(long handle, boolean isDisposable) {
		setHandle(handle);
		this.isDisposable = isDisposable;
	}

	protected boolean getIsDisposable() {
		return isDisposable;
	}

	protected static void setIsDisposable(InternalHandleDisposable handleObject, boolean isDisposable) {
		handleObject.isDisposable = isDisposable;
	}

	public abstract void dispose();
}
