/*
 * Hosts a native 3D view in an Android SurfaceView, running nearly every native call on one looper
 * thread (RenderThread) through its handler. Surface callbacks drive the native control's life:
 * created with the surface, resized on change, window state saved and then deleted when the
 * surface goes. Touches become one- and two-finger native calls queued in event order. Two-finger
 * moves are coalesced: the UI thread stores the latest coordinates and the render loop sends them
 * once per frame. State such as nativeHandle, the rendering flag, savedWindow and the touch fields
 * is read and written from both the UI and render threads.
 */
package com.torrerio.realspace;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SceneControl extends SurfaceView {
    /**
     * Static, so the most recently built control's asset manager is the one handed to the native
     * side.
     */
    static AssetManager assetManager;
    Context context;
    /**
     * Pointer count seen at the previous MOVE, used to spot a drop from two fingers to one.
     */
    int lastPointerCount;
    /**
     * Written on the render thread when the native control is created and zeroed on the UI thread
     * in destroyNative; zero means no native control.
     */
    private long nativeHandle = 0;
    /**
     * Set on the UI thread when a multi-pointer MOVE arrives and cleared on the render thread once
     * that move is sent.
     */
    boolean pendingTwoFingerMove = false;
    /**
     * Window state from jni_SaveWindow, replayed through jni_ResetWindow when the surface comes
     * back; empty until first saved.
     */
    String savedWindow = "";
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener touchListener = null;
    private Scene scene;
    RenderThread renderThread = null;
    /**
     * True while the render task keeps reposting itself.
     */
    boolean rendering = false;
    Surface surface;
    /**
     * Static, like assetManager: each new control replaces it.
     */
    static SurfaceHolder surfaceHolder;
    /**
     * Set on the render thread after a native two-finger down and cleared after one finger lifts;
     * two-finger moves are sent only while it is true.
     */
    boolean twoFingerDown = false;
    /**
     * Latest positions of the first two pointers, overwritten by each multi-pointer MOVE and read
     * at the next frame.
     */
    int touchX0;
    int touchY0;
    int touchX1;
    int touchY1;

    public SceneControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SceneControl(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        // The display density is handed to the native side before any native control exists.
        SceneControlNative.jni_SetDpi(getResources().getDisplayMetrics().densityDpi);
        assetManager = this.context.getAssets();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The save is queued before the delete, and the handler runs tasks in the order
                // posted, so the save sees a live handle.
                SceneControl.this.saveWindow();
                SceneControl.this.destroyNative();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                SceneControl.this.surface = holder.getSurface();
                Runnable createTask = new Runnable() {
                    @Override
                    public void run() {
                        // Creation is skipped when a native control already exists.
                        if (SceneControl.this.nativeHandle == 0) {
                            SceneControlNative.jni_SetWindow(SceneControl.this.surface);
                            SceneControlNative.jni_SetAssetManager(SceneControl.assetManager);
                            SceneControl.this.nativeHandle = SceneControlNative.jni_New();
                            // On the first surface nothing was saved, so there is nothing to
                            // restore; after a destroy and re-create the saved state is replayed.
                            if (!SceneControl.this.savedWindow.equals("")) {
                                SceneControlNative.jni_ResetWindow(SceneControl.this.savedWindow);
                            }
                        }
                    }
                };
                SceneControl.this.renderThread.handler.post(createTask);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
                Runnable resizeTask = new Runnable() {
                    @Override
                    public void run() {
                        SceneControlNative.jni_OnSize(width, height);
                    }
                };
                // Queued after the create task from surfaceCreated, so the size reaches an
                // existing native control.
                SceneControl.this.renderThread.handler.post(resizeTask);
                // Guarded because each startRendering call posts another copy of the render task.
                if (!SceneControl.this.rendering) {
                    SceneControl.this.renderThread.startRendering();
                }
            }
        });
        this.renderThread = new RenderThread();
        this.renderThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Its window is gone: the render thread ends once the tasks already queued on it have run.
        this.renderThread.handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quitSafely();
            }
        });
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The listener is kept here rather than registered with the view; dispatchTouch calls it
        // on DOWN on the UI thread and on UP on the render thread, after the native lift.
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The gesture detector sees every event before it is translated.
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }
        // Masking with ACTION_MASK strips the pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // Only coordinates are stored, and the next frame sends them, so moves within one
                // frame collapse to the last; e.g. moves at x=100, 110, 120 send one move at 120.
                if (event.getPointerCount() > 1) {
                    this.touchX0 = (int) event.getX();
                    this.touchY0 = (int) event.getY();
                    this.touchX1 = (int) event.getX(1);
                    this.touchY1 = (int) event.getY(1);
                    this.pendingTwoFingerMove = true;
                }
                break;
        }
        dispatchTouch(event);
        // Every event is consumed.
        return true;
    }

    long getNativeHandle() {
        // Read by Scene's control constructor to register it as the event target.
        return this.nativeHandle;
    }

    public Scene getScene() {
        // Zero before the create task has run on the render thread and after destroyNative.
        if (this.nativeHandle == 0) {
            throw new IllegalStateException(ResourceBundleText.getResourceMessage("getScene()", "Handle_ObjectHasBeenDisposed", "ui_realspace_resources"));
        }
        // Cached until releaseScene clears it; the native lookup runs on the calling thread.
        if (this.scene == null) {
            long sceneHandle = SceneControlNative.jni_GetScene(this.nativeHandle);
            this.scene = Scene.createInstance(sceneHandle, this);
        }
        return this.scene;
    }

    public Action3D getAction() {
        if (this.nativeHandle == 0) {
            throw new IllegalStateException(ResourceBundleText.getResourceMessage("getAction()", "Handle_ObjectHasBeenDisposed", "ui_realspace_resources"));
        }
        int type = SceneControlNative.jni_GetAction(this.nativeHandle);
        // ActionCodes maps between the native integer and the Action3D value.
        return (Action3D) ActionCodes.toAction(Action3D.class, type);
    }

    public void setAction(Action3D action3D) {
        if (this.nativeHandle == 0) {
            throw new IllegalStateException(ResourceBundleText.getResourceMessage("setAction(Action3D value)", "Handle_ObjectHasBeenDisposed", "ui_realspace_resources"));
        }
        int actionCode = ActionCodes.toCode(action3D);
        SceneControlNative.jni_SetAction(this.nativeHandle, actionCode);
    }

    void releaseScene() {
        if (this.scene != null) {
            // Only the Java wrapper is detached; Scene.clearHandle does not delete the native
            // scene.
            this.scene.clearHandle();
            this.scene = null;
        }
    }

    private void saveWindow() {
        if (this.nativeHandle != 0) {
            // Taken now: destroyNative zeroes the field before this task runs.
            final long handle = this.nativeHandle;
            Runnable saveTask = new Runnable() {
                @Override
                public void run() {
                    SceneControl.this.savedWindow = SceneControlNative.jni_SaveWindow(handle);
                }
            };
            this.renderThread.handler.post(saveTask);
        }
    }

    void destroyNative() {
        releaseScene();
        if (this.nativeHandle != 0) {
            // Rendering stops before the delete is queued. The handle is zeroed at once, so later
            // getters throw; the task deletes the handle taken before that.
            this.renderThread.stopRendering();
            final long handle = this.nativeHandle;
            Runnable deleteTask = new Runnable() {
                @Override
                public void run() {
                    SceneControlNative.jni_Delete(handle);
                }
            };
            this.renderThread.handler.post(deleteTask);
            this.nativeHandle = 0L;
        }
    }

    public void setGestureDetector(GestureDetector detector) {
        // onTouchEvent passes events to the detector first; null turns that off.
        this.gestureDetector = detector;
    }

    private void dispatchTouch(final MotionEvent event) {
        // Coordinates are copied into final locals before posting, because the tasks run later on
        // the render thread.
        final int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (pointerCount > 0) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    Runnable downTask = new Runnable() {
                        @Override
                        public void run() {
                            SceneControlNative.jni_OnOneFingerTouchDown(x, y);
                        }
                    };
                    // The listener sees the down on the UI thread before the native side does.
                    if (this.touchListener != null) {
                        this.touchListener.onTouch(this, event);
                    }
                    this.renderThread.handler.post(downTask);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pointerCount > 0) {
                    final int upX = (int) event.getX();
                    final int upY = (int) event.getY();
                    // The system reuses the event once it is dispatched, so the listener gets a copy.
                    final MotionEvent upEvent = MotionEvent.obtain(event);
                    Runnable upTask = new Runnable() {
                        @Override
                        public void run() {
                            SceneControlNative.jni_OnOneFingerTouchUp(upX, upY);
                            if (SceneControl.this.touchListener != null) {
                                SceneControl.this.touchListener.onTouch(SceneControl.this, upEvent);
                            }
                        }
                    };
                    this.renderThread.handler.post(upTask);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    final int moveX = (int) event.getX();
                    final int moveY = (int) event.getY();
                    // Coming back from two fingers to one restarts the one-finger gesture.
                    if (this.lastPointerCount == 2) {
                        Runnable downAgainTask = new Runnable() {
                            @Override
                            public void run() {
                                SceneControlNative.jni_OnOneFingerTouchDown(moveX, moveY);
                            }
                        };
                        this.renderThread.handler.post(downAgainTask);
                    } else {
                        Runnable moveTask = new Runnable() {
                            @Override
                            public void run() {
                                SceneControlNative.jni_OnOneFingerTouchMove(moveX, moveY);
                            }
                        };
                        this.renderThread.handler.post(moveTask);
                    }
                }
                // Updated for every MOVE, including multi-pointer ones.
                this.lastPointerCount = pointerCount;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two pointers are sent; a third finger's position is not passed.
                if (pointerCount > 1) {
                    final int x0 = (int) event.getX();
                    final int y0 = (int) event.getY();
                    final int x1 = (int) event.getX(1);
                    final int y1 = (int) event.getY(1);
                    Runnable twoFingerDownTask = new Runnable() {
                        @Override
                        public void run() {
                            SceneControlNative.jni_OnTwoFingerTouchDown(x0, y0, x1, y1);
                            SceneControl.this.twoFingerDown = true;
                        }
                    };
                    this.renderThread.handler.post(twoFingerDownTask);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount > 1) {
                    // Index of the pointer that lifted, e.g. 0 when the first finger leaves.
                    final int pointerIndex = event.getActionIndex();
                    final int firstX = (int) event.getX();
                    final int firstY = (int) event.getY();
                    final int secondX = (int) event.getX(1);
                    final int secondY = (int) event.getY(1);
                    Runnable oneUpTask = new Runnable() {
                        @Override
                        public void run() {
                            SceneControlNative.jni_OnTwoFingerTouchOneUp(firstX, firstY, secondX, secondY, pointerIndex);
                            SceneControl.this.twoFingerDown = false;
                        }
                    };
                    this.renderThread.handler.post(oneUpTask);
                }
                break;
        }
    }

    private void dispatchTwoFingerMove() {
        // Runs on the render thread once per frame; nothing is sent until the native two-finger
        // down has run.
        if (this.pendingTwoFingerMove && this.twoFingerDown) {
            SceneControlNative.jni_OnTwoFingerTouchMove(this.touchX0, this.touchY0, this.touchX1, this.touchY1);
            this.pendingTwoFingerMove = false;
        }
    }

    // Looper thread that runs all native calls and renders a frame every 20 ms while rendering is on.
    class RenderThread extends Thread {
        /**
         * Assigned inside run(), on this thread, so it posts to this thread's looper.
         */
        public Handler handler;
        private Runnable renderTask = new Runnable() {
            @Override
            public void run() {
                SceneControlNative.jni_RenderFrame();
                SceneControl.this.dispatchTwoFingerMove();
                if (SceneControl.this.rendering) {
                    // Reposting with a 20 ms delay after each frame gives at most 50 frames a
                    // second, fewer when a frame takes longer.
                    RenderThread.this.handler.postDelayed(this, 20L);
                }
            }
        };

        @Override
        public void run() {
            Looper.prepare();
            this.handler = new Handler();
            Looper.loop();
        }

        public void startRendering() {
            // Posted once, after the flag is set; the task keeps reposting itself while rendering is true.
            SceneControl.this.rendering = true;
            this.handler.post(this.renderTask);
        }

        public void stopRendering() {
            // The queued frame is removed first; a frame already running that reads the cleared
            // flag does not repost.
            this.handler.removeCallbacks(this.renderTask);
            SceneControl.this.rendering = false;
        }
    }
}
