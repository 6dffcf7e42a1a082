/*
 * Wraps a native route object and exposes its name and scene binding through JNI calls on the
 * stored handle.
 */
package com.torrerio.realspace;

class Route extends DisposableHandle {
    FlyManager flyManager;
    /**
     * Creates a new native route and marks it disposable; the handle constructor below passes
     * false instead.
     */
    public Route(){
         long handle = RouteNative.jni_New();
         setHandle(handle, true);
    }
    
    protected Route(long handle){
    	setHandle(handle, false);
    }
    
    public String getName (){
    	if (getHandle() == 0) {
			String message = ResourceMessages.getResourceMessage("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
    	
    	return RouteNative.jni_GetName(getHandle());    	
    }

	/**
	 * Throws for wrappers not marked disposable; a zero handle makes a repeated call do nothing.
	 */
	@Override
	public void dispose() {
		if (getIsDisposable() == false) {
			String message = ResourceMessages.getResourceMessage("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			RouteNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	@Override
	protected void clearHandle() {
		setHandle(0);
	}

	/**
	 * A null scene is ignored, leaving the native route's scene unchanged.
	 */
	protected void setScene(Scene scene) {
		if(scene != null){
			RouteNative.jni_SetScene(getHandle(),HandleAccess.getHandle(scene));
		}		
	}

}
