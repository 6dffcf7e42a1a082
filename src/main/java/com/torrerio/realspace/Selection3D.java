/*
 * Wraps a native 3D selection that either stands alone or belongs to a Layer3D. Reads and clears
 * check the selection's own handle first, then, for owned selections, that the owner is still set
 * and has a nonzero handle. Owned selections are cleared by posting work to the owner scene's
 * render thread, standalone ones on the calling thread. Only standalone selections created by the
 * no-argument constructor are disposable.
 */
package com.torrerio.realspace;

public class Selection3D extends DisposableHandle {

	/**
	 * Owning layer, set only by the handle constructor and nulled by clearHandle.
	 */
	private Layer3D owner;
	/**
	 * Stays true after clearHandle, so an owned selection then reports its owner as disposed.
	 */
	private boolean hasOwner;

	/**
	 * Creates a standalone native selection that this wrapper may delete.
	 */
	Selection3D() {
		long handle = Selection3DNative.jni_New();
		setHandle(handle, true);
		hasOwner = false;
	}

	/**
	 * Wraps a layer's existing selection; the false flag makes dispose throw.
	 */
	Selection3D(long handle, Layer3D layer3D) {
		setHandle(handle, false);
		owner = layer3D;
		hasOwner = true;
	}
	public int getCount() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (hasOwner) {
			if (owner == null) {
				String message = ResourceMessages.getResourceMessage("getCount()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long ownerHandle = HandleAccess.getHandle(owner);
			if (ownerHandle == 0) {
				String message = ResourceMessages.getResourceMessage("getCount()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		return Selection3DNative.jni_GetCount(getHandle());
	}
	public int get(int index) {
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("get(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (hasOwner) {
			if (owner == null) {
				String message = ResourceMessages.getResourceMessage("get(int index)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			long ownerHandle = HandleAccess.getHandle(owner);
			if (ownerHandle == 0) {
				String message = ResourceMessages.getResourceMessage("get(int index)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// getCount repeats the liveness checks and asks native code for the size; with three
		// items, index 3 throws.
		if (index < 0 || index >= getCount()) {
			String message = ResourceMessages.getResourceMessage("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}

		return Selection3DNative.jni_Get(getHandle(), index);
	}

	
	/**
	 * Only the handle check runs on the caller's thread; for owned selections the owner checks run
	 * inside the task, so their exceptions are raised on the render thread.
	 */
	public void clear() {
		if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("clear()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (hasOwner) {
					if (owner == null) {
						String message = ResourceMessages
								.getResourceMessage("clear()",	"Global_OwnerHasBeenDisposed",	"realspace_resources");
						throw new IllegalStateException(message);
					}
					long ownerHandle = HandleAccess.getHandle(owner);
					if (ownerHandle == 0) {
						String message = ResourceMessages
								.getResourceMessage("clear()",	"Global_OwnerHasBeenDisposed",	"realspace_resources");
						throw new IllegalStateException(message);
					}
	
					// Releases the selection on the owning layer before clearing the selection's
					// own contents.
					Layer3DNative.jni_ReleaseSelection(ownerHandle, 0);
				}
	
				Selection3DNative.jni_Clear(getHandle());
			}
		};
		// A standalone selection has no scene, so it is cleared at once
		if (!hasOwner) {
			task.run();
			return;
		}
		// A layer's native selection is cleared on the scene's render thread
		owner.getLayer3Ds().getScene().sceneControl.renderThread.handler.post(task);
	}


	@Override
	public void dispose() {
		if (getIsDisposable() == false) {
			String message = ResourceMessages.getResourceMessage("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			Selection3DNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * Dropping owner here makes later owned calls fail with the owner-disposed message.
	 */
	@Override
	protected void clearHandle() {
		owner = null;
		setHandle(0);
	}


	/**
	 * Passes owner as is, which is null for a standalone selection or after clearHandle.
	 */
	public Feature3D toFeature3D() {
		return new Feature3D(owner);
	}
}
