package com.torrerio.realspace;

import com.torrerio.data.InternalHandle;

// Use this class to access internal
// InternalHandle's protected methods.
//
abstract class HandleAccess extends com.torrerio.data.InternalHandle {
	protected HandleAccess() {
	}

	// Use with caution.
	protected static long getHandle(com.torrerio.data.InternalHandle handleObject) {
		// Lets realspace classes read the handle of another object, such as a Scene or an owning
		// Layer3D.
		return InternalHandle.getHandle(handleObject);
	}

	/**
	 * Overwrites another object's handle without freeing the old one.
	 */
	protected static void setHandle(com.torrerio.data.InternalHandle handleObject, long handle) {
		InternalHandle.setHandle(handleObject, handle);
	}
}
