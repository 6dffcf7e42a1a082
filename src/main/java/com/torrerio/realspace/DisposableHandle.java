package com.torrerio.realspace;

import com.torrerio.data.InternalHandleDisposable;

// Meant to access InternalHandleDisposable's protected methods.
abstract class DisposableHandle extends com.torrerio.data.InternalHandleDisposable {
	protected DisposableHandle() {
	}

	// Use with caution.
	public static void setIsDisposable(InternalHandleDisposable handleObject, boolean flag) {
		// Switches whether dispose() is allowed on another object. Subclasses check
		// getIsDisposable() before freeing.
		InternalHandleDisposable.setIsDisposable(handleObject, flag);
	}

}
