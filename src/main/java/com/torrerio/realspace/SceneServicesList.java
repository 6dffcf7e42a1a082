/*
 * Wraps a native list of scene services: load queries a service URL, after which the size, scene
 * names by index and scenes URL are read back.
 */
package com.torrerio.realspace;

public class SceneServicesList extends DisposableHandle {

	/**
	 * Allocates the native list and marks this wrapper disposable.
	 */
	public SceneServicesList(){
		long handle = SceneServicesListNative.jni_New();
		setHandle(handle, true);
	}
	
	public boolean load(String serviceUrl){
		return SceneServicesListNative.jni_Load(getHandle(),serviceUrl);
	}
	
	public String getScenesUrl(){
		return SceneServicesListNative.jni_GetScenesUrl(getHandle());
	}
	
	public int getSize(){
		return SceneServicesListNative.jni_GetSize(getHandle());
	}
	
	public String getSceneName(int index){
		return SceneServicesListNative.jni_GetSceneName(getHandle(),index);
	}
    
	/**
	 * Refuses non-disposable wrappers; otherwise deletes the native list once and zeroes the
	 * handle, so later calls do nothing.
	 */
	@Override
	public void dispose() {
		if (getIsDisposable() == false) {
			String message = ResourceMessages.getResourceMessage("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			SceneServicesListNative.jni_Delete(getHandle());
			clearHandle();
		}
	}
}
