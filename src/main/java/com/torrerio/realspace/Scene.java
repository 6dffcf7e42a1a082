/*
 * Wraps a native 3D scene behind a handle; every public method other than the constructor and
 * dispose throws IllegalStateException once that handle is zero. A scene is either standalone,
 * owning its native scene and optionally bound to a workspace, or made by SceneControl around the
 * control's own scene. Switching workspaces and opening stored scenes pass scene state through XML
 * (toXML and fromXML). Rendering is paused around loads, and resets run on the control's render
 * thread. Layer and terrain-layer wrappers are fetched lazily, cached, and dropped after a load so
 * the next getter wraps what the native side now holds.
 */
package com.torrerio.realspace;

import com.torrerio.data.InternalHandle;
import com.torrerio.data.InternalHandleDisposable;
import com.torrerio.data.Point3D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;

import java.io.File;
import java.util.concurrent.FutureTask;

public class Scene extends InternalHandleDisposable {
    /**
     * Created on the first getFlyManager call and stopped when the handle is cleared.
     */
    private FlyManager flyManager;
    /**
     * Cached wrapper for the native layer collection; null until first fetched and reset after
     * each load.
     */
    private Layer3Ds layers;
    /**
     * Control that owns the native scene, or null for a standalone scene; open and close use its
     * render thread, and it is cleared with the handle.
     */
    SceneControl sceneControl;
    /**
     * Set to the server URL after a successful server open and emptied after a workspace scene is
     * opened.
     */
    private String sceneName;
    /**
     * Cached terrain-layer wrapper, fetched and dropped on the same schedule as layers.
     */
    private TerrainLayers terrainLayers;
    /**
     * Changed only through setWorkspace and cleared with the handle; XML snapshots and loads need
     * its native handle still set.
     */
    private Workspace workspace;

    /**
     * Standalone scene without a workspace; one can be attached later through setWorkspace.
     */
    public Scene() {
        this(null);
    }

    Scene(Workspace workspace) {
        // Creates a native scene for this object, passing true to setHandle, unlike the
        // constructor that wraps a control's scene.
        setHandle(SceneNative.jni_New(""), true);
        if (workspace != null) {
            // A workspace whose native handle is already released is refused with
            // IllegalArgumentException.
            if (InternalHandle.getHandle(workspace) != 0) {
                // On a fresh scene the workspace field is still null, so setWorkspace takes no
                // snapshot before binding.
                setWorkspace(workspace);
                return;
            }
            throw new IllegalArgumentException(ResourceMessages.getResourceMessage("workspace", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources"));
        }
    }

    /**
     * Wraps the scene owned by a SceneControl; sceneControl must be non-null because its native
     * handle is read right away.
     */
    Scene(long nativeHandle, SceneControl sceneControl) {
        setHandle(nativeHandle, false);
        this.sceneControl = sceneControl;
        // Registers this object with the control's native side as the scene's event target.
        SceneNative.jni_NewSelfEventHandle(this.sceneControl.getNativeHandle(), this);
        // The same draw-mode call that close() repeats after each reset.
        SceneNative.jni_SetDrawMode(getHandle());
    }

    public Camera getCamera() {
        if (getHandle() != 0) {
            // The native side fills six values; entries 0, 1, 4 and 5 are angles in radians, and
            // entry 2 is the slot setCamera fills from computeDistance.
            double dCamera[] = new double[6];
            long ret = SceneNative.jni_GetCamera(getHandle(), dCamera);
            // A zero return means no camera was read, and null is returned.
            if (ret != 0) {
                // Each angle is multiplied by 180/π to give degrees, e.g. 0.5 rad becomes about
                // 28.65°; tilt is converted first because altitude is derived from entry 2
                // together with the tilt in degrees.
                return new Camera(dCamera[0] * 57.29577951308232d, dCamera[1] * 57.29577951308232d, Camera.computeAltitude(dCamera[2], dCamera[5] * 57.29577951308232d), dCamera[4] * 57.29577951308232d, dCamera[5] * 57.29577951308232d);
            }
            return null;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("getCamera()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void setCamera(Camera camera) {
        if (getHandle() != 0) {
            if (camera != null) {
                // Degrees go back to radians with π/180 (90° gives about 1.5708), and altitude
                // plus tilt become the distance value; the order is longitude, latitude, distance,
                // heading, tilt, matching the indices getCamera reads.
                SceneNative.jni_SetCameraValue(getHandle(), camera.getLongitude() * 0.017453292519943295d, camera.getLatitude() * 0.017453292519943295d, Camera.computeDistance(camera.getAltitude(), camera.getTilt()), camera.getHeading() * 0.017453292519943295d, camera.getTilt() * 0.017453292519943295d);
                return;
            }
            throw new NullPointerException(ResourceMessages.getResourceMessage("camera", "Global_ArgumentNull", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("setCamera(camera)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public TerrainLayers getTerrainLayers() {
        if (getHandle() != 0) {
            // Fetched once and cached; if the native side returns 0 the field stays null, null is
            // returned, and the next call tries again.
            if (this.terrainLayers == null) {
                long nativeHandle = SceneNative.jni_getTerrainLayers(getHandle());
                if (nativeHandle != 0) {
                    this.terrainLayers = TerrainLayers.createInstance(this, nativeHandle);
                }
            }
            return this.terrainLayers;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("GetTerrainLayers()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public Workspace getWorkspace() {
        if (getHandle() != 0) {
            return this.workspace;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("getWorkspace()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void setWorkspace(Workspace value) {
        if (getHandle() != 0) {
            // Passing the workspace already attached does nothing; passing null when none is
            // attached still resets the scene through close().
            boolean isDifferentWorkspace = getWorkspace() == null || !getWorkspace().equals(value);
            if (isDifferentWorkspace) {
                // Keep the current scene as XML so it can be restored on the new workspace.
                String xml = "";
                if (this.workspace != null) {
                    // A released old workspace stops the switch before close(), so the scene is
                    // left as it was.
                    long oldWorkspaceHandle = InternalHandle.getHandle(this.workspace);
                    if (oldWorkspaceHandle != 0) {
                        xml = toXML();
                    } else {
                        throw new IllegalStateException(ResourceMessages.getResourceMessage("setWorkspace()", "Map_DontDisposeOldWorkspace", "realspace_resources"));
                    }
                }
                // close() returns once the reset has run, so it cannot wipe the restore below.
                close();
                if (value == null) {
                    this.workspace = null;
                } else {
                    long workspaceHandle = InternalHandle.getHandle(value);
                    if (workspaceHandle != 0) {
                        // The native scene is rebound before the field changes, so fromXML below
                        // reads the new workspace and its folder.
                        SceneNative.jni_SetWorkspace(getHandle(), workspaceHandle);
                        this.workspace = value;
                    } else {
                        throw new IllegalArgumentException(ResourceMessages.getResourceMessage("workspace", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
                    }
                }
                // A blank snapshot means there was nothing to carry over, and without a new
                // workspace there is nothing to load it on, so no reload is attempted.
                if (value != null && !xml.trim().equals("")) {
                    // The snapshot was written with the old workspace's folder and is read with
                    // the new one's folder and handle.
                    fromXML(xml);
                }
            }
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("setWorkspace(Workspace workspace)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Cached like getTerrainLayers; clearSubObjects and the server-based open overloads drop the
     * cache.
     */
    public Layer3Ds getLayers() {
        if (getHandle() != 0) {
            if (this.layers == null) {
                long nativeHandle = SceneNative.jni_GetLayers(getHandle());
                if (nativeHandle != 0) {
                    this.layers = Layer3Ds.createInstance(nativeHandle, this);
                }
            }
            return this.layers;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("getLayers()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void flyToPoint(Point3D targetPoint) {
        if (getHandle() != 0) {
            // A null point fails with NullPointerException here, before any native call.
            SceneNative.jni_FlyToPoint(getHandle(), targetPoint.getX(), targetPoint.getY(), targetPoint.getZ());
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("flyTo(Object targetObject, FlyingMode flyingMode, boolean isDirect)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    @Override
    public void dispose() {
        // When getIsDisposable is false the call throws, whatever the handle.
        if (getIsDisposable()) {
            // A second dispose does nothing because the handle is already zero.
            if (getHandle() != 0) {
                SceneNative.jni_Delete(getHandle());
                // clearHandle also stops the fly manager and drops the control and workspace
                // references.
                clearHandle();
            }
            return;
        }
        throw new UnsupportedOperationException(ResourceMessages.getResourceMessage("dispose()", "Handle_UndisposableObject", "realspace_resources"));
    }

    public void viewEntire() {
        if (getHandle() != 0) {
            SceneNative.jni_ViewEntire(getHandle());
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("viewEntire()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void refresh() {
        if (getHandle() != 0) {
            SceneNative.jni_Refresh(getHandle());
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("refresh()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Serialises the scene natively together with the workspace's folder; e.g. a server path
     * /data/maps/city.ws that exists on disk gives /data/maps, while a path not on disk gives an
     * empty folder.
     */
    String toXML() {
        if (getHandle() != 0) {
            // Needs an attached workspace whose native handle is still set; otherwise
            // IllegalStateException.
            if (hasWorkspace()) {
                String workspaceDir = "";
                if (getWorkspace() != null) {
                    String strServer = getWorkspace().getConnectionInfo().getServer();
                    File file = new File(strServer);
                    if (file.exists()) {
                        workspaceDir = file.getParent();
                    }
                }
                return SceneNative.jni_ToXML(getHandle(), workspaceDir);
            }
            throw new IllegalStateException(ResourceMessages.getResourceMessage("toXML()", "Map_WorkspaceIsEmpty", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("toXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Loads scene state from XML against the attached workspace and returns whether the native
     * load succeeded.
     */
    boolean fromXML(String xml) {
        long workspaceHandle = 0;
        if (getHandle() != 0) {
            if (this.workspace != null && InternalHandle.getHandle(this.workspace) != 0) {
                boolean ret = false;
                // A null or blank string returns false without touching the native scene or the
                // cached wrappers.
                if (xml != null && xml.trim().length() != 0) {
                    String workspaceDir = "";
                    if (getWorkspace() != null) {
                        String strServer = getWorkspace().getConnectionInfo().getServer();
                        File file = new File(strServer);
                        if (file.exists()) {
                            workspaceDir = file.getParent();
                        }
                    }
                    if (getWorkspace() != null) {
                        workspaceHandle = InternalHandle.getHandle(getWorkspace());
                    }
                    // The workspace handle goes to the native load alongside its folder; it stays
                    // 0 only if getWorkspace() were null.
                    ret = SceneNative.jni_FromXML(getHandle(), xml, workspaceDir, workspaceHandle);
                    if (ret) {
                        // After a successful load the cached wrappers are detached and fresh ones
                        // fetched at once, so later getters return wrappers made after the load.
                        clearSubObjects();
                        getLayers();
                        getTerrainLayers();
                    }
                }
                return ret;
            }
            throw new IllegalStateException(ResourceMessages.getResourceMessage("fromXML(String xml)", "Map_WorkspaceIsEmpty", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("fromXML(String xml)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Loads a scene stored in the attached workspace by name; checks run in order (handle,
     * workspace set, workspace alive, name not blank, name present), and each failure throws
     * IllegalStateException.
     */
    public boolean open(String scene) {
        if (getHandle() != 0) {
            if (this.workspace != null) {
                if (InternalHandle.getHandle(this.workspace) != 0) {
                    if (scene != null && scene.trim().length() != 0) {
                        // indexOf gives -1 for a name the workspace does not hold.
                        int index = this.workspace.getScenes().indexOf(scene);
                        if (index != -1) {
                            String sceneXML = this.workspace.getScenes().getSceneXML(index);
                            // No new frames are scheduled while the native scene is rebuilt.
                            // Rendering restarts whether or not the load succeeded. A scene made
                            // without a control has no rendering.
                            if (this.sceneControl != null) {
                                this.sceneControl.renderThread.stopRendering();
                            }
                            boolean ret = fromXML(sceneXML);
                            if (this.sceneControl != null) {
                                this.sceneControl.renderThread.startRendering();
                            }
                            if (ret) {
                                // A workspace scene has no server URL, so the field is emptied; a
                                // failed load keeps the previous value.
                                this.sceneName = "";
                            }
                            return ret;
                        }
                        throw new IllegalStateException(ResourceMessages.getResourceMessage("name", "Scene_SpecifiedNameNotExists", "realspace_resources"));
                    }
                    throw new IllegalStateException(ResourceMessages.getResourceMessage("name", "Scene_NameIsInvalid", "realspace_resources"));
                }
                throw new IllegalStateException(ResourceMessages.getResourceMessage("workspace", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
            }
            throw new IllegalStateException(ResourceMessages.getResourceMessage("workspace", "Global_ArgumentNull", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("open()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Opens a named scene from a server; both strings must be non-blank, and rendering is paused
     * around the native open as in open(String).
     */
    public boolean open(String strServerUrl, String strSceneName) {
        if (getHandle() != 0) {
            if (strServerUrl != null && strServerUrl.trim().length() != 0) {
                if (strSceneName != null && strSceneName.trim().length() != 0) {
                    if (this.sceneControl != null) {
                        this.sceneControl.renderThread.stopRendering();
                    }
                    boolean ret = SceneNative.jni_Open(getHandle(), strServerUrl, strSceneName);
                    if (this.sceneControl != null) {
                        this.sceneControl.renderThread.startRendering();
                    }
                    if (ret) {
                        // Only a successful open records the URL.
                        this.sceneName = strServerUrl;
                    }
                    // The cached wrappers are dropped whether or not the open succeeded, so the
                    // next getter asks the native side again.
                    if (this.layers != null) {
                        this.layers.clearHandle();
                        this.layers = null;
                    }
                    if (this.terrainLayers != null) {
                        this.terrainLayers.clearHandle();
                        this.terrainLayers = null;
                    }
                    return ret;
                }
                throw new IllegalStateException(ResourceMessages.getResourceMessage("strSceneName", "Scene_NameIsInvalid", "realspace_resources"));
            }
            throw new IllegalStateException(ResourceMessages.getResourceMessage("strServerUrl", "Scene_NameIsInvalid", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("open()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Same flow as the two-argument overload; serverType goes to the native open without a check
     * here and may be null.
     */
    public boolean open(String strServerUrl, String strSceneName, String serverType) {
        if (getHandle() != 0) {
            if (strServerUrl != null && strServerUrl.trim().length() != 0) {
                if (strSceneName != null && strSceneName.trim().length() != 0) {
                    if (this.sceneControl != null) {
                        this.sceneControl.renderThread.stopRendering();
                    }
                    boolean ret = SceneNative.jni_Open2(getHandle(), strServerUrl, strSceneName, serverType);
                    if (this.sceneControl != null) {
                        this.sceneControl.renderThread.startRendering();
                    }
                    if (ret) {
                        this.sceneName = strServerUrl;
                    }
                    if (this.layers != null) {
                        this.layers.clearHandle();
                        this.layers = null;
                    }
                    if (this.terrainLayers != null) {
                        this.terrainLayers.clearHandle();
                        this.terrainLayers = null;
                    }
                    return ret;
                }
                throw new IllegalStateException(ResourceMessages.getResourceMessage("strSceneName", "Scene_NameIsInvalid", "realspace_resources"));
            }
            throw new IllegalStateException(ResourceMessages.getResourceMessage("strServerUrl", "Scene_NameIsInvalid", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("open()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    /**
     * Returns once the reset has run, so a scene loaded after this call is kept.
     */
    public void close() {
        if (getHandle() != 0) {
            // The reset runs on the render thread, or at once for a scene made without a control.
            Runnable closeTask = new Runnable() {
                @Override
                public void run() {
                    SceneNative.jni_Reset(Scene.this.getHandle());
                    SceneNative.jni_SetDrawMode(Scene.this.getHandle());
                }
            };
            if (this.sceneControl == null) {
                closeTask.run();
                return;
            }
            // Wrapping the task lets the caller block until the render thread has run it; callers
            // must not be on the render thread itself, since get() would wait on that thread's own
            // queue.
            FutureTask<Void> reset = new FutureTask<Void>(closeTask, null);
            // A render thread that has ended (the view left its window) takes no task to wait for.
            if (this.sceneControl.renderThread.handler.post(reset)) {
                try {
                    reset.get();
                } catch (Exception e) {
                    // Interruption, or a failure inside the task, surfaces as
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
            // A refused post leaves the scene unreset and the call returns normally.
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("close()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public String getName() {
        if (getHandle() != 0) {
            // Read from the native scene on each call; the sceneName field is not consulted.
            return SceneNative.jni_getName(getHandle());
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void ensureVisible(Rectangle2D visibleBounds) {
        if (getHandle() != 0) {
            // The rectangle is passed as left, bottom, right, top; a null rectangle fails with
            // NullPointerException.
            SceneNative.jni_EnsureVisible(getHandle(), visibleBounds.getLeft(), visibleBounds.getBottom(), visibleBounds.getRight(), visibleBounds.getTop());
            return;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("ensureVisible(Rectangle2D visibleBounds)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    public void ensureVisible(Layer3D layer3d) {
        if (getHandle() != 0) {
            // A null layer is rejected before its handle is read.
            if (layer3d != null) {
                SceneNative.jni_EnsureVisible3(getHandle(), InternalHandle.getHandle(layer3d));
                return;
            }
            throw new IndexOutOfBoundsException(ResourceMessages.getResourceMessage("layer3d", "Global_ArgumentNull", "realspace_resources"));
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("ensureVisible(Layer3D layer3d)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }

    private boolean hasWorkspace() {
        // The same check fromXML makes inline: a workspace is attached and its native handle is
        // not zero.
        return this.workspace != null && InternalHandle.getHandle(this.workspace) != 0;
    }

    protected static void clearHandle(Scene scene) {
        // Lets code holding only a Scene reference clear its handle; InternalClearHandle forwards
        // here.
        scene.clearHandle();
    }

    protected static Scene createInstance(long nativeHandle, SceneControl sceneControl) {
        // Used by SceneControl.getScene to wrap the control's native scene.
        return new Scene(nativeHandle, sceneControl);
    }

    /**
     * Detaches the cached wrappers so none is used with a handle from before a load; the getters
     * fetch fresh ones on next use.
     */
    private void clearSubObjects() {
        if (this.layers != null) {
            this.layers.clearHandle();
            this.layers = null;
        }
        if (this.terrainLayers != null) {
            this.terrainLayers.clearHandle();
            this.terrainLayers = null;
        }
    }

    @Override
    protected void clearHandle() {
        if (this.flyManager != null) {
            this.flyManager.stop();
        }
        this.sceneControl = null;
        this.workspace = null;
        setHandle(0L);
    }

    protected static void InternalClearHandle(Scene scene) {
        clearHandle(scene);
    }

    public FlyManager getFlyManager() {
        // Created on first use and bound to this scene; later calls return the same instance while
        // the handle is set.
        if (getHandle() != 0) {
            if (this.flyManager == null) {
                this.flyManager = new FlyManager();
                this.flyManager.setScene(this);
            }
            return this.flyManager;
        }
        throw new IllegalStateException(ResourceMessages.getResourceMessage("setFirstPersonCamera(Camera camera)", "Handle_ObjectHasBeenDisposed", "realspace_resources"));
    }
}
