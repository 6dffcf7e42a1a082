/*
 * Declares the static native entry points that SceneControl calls. The handle-taking methods act
 * on one native control; the touch, size, frame and window calls take only coordinates, sizes or
 * state strings. Apart from the DPI, scene and action calls, all of them run on the render thread.
 */
package com.torrerio.realspace;

import android.content.res.AssetManager;
import android.view.Surface;

class SceneControlNative {
    public static native void jni_Delete(long handle);

    public static native int jni_GetAction(long handle);

    public static native long jni_GetScene(long handle);

    public static native long jni_New();

    public static native void jni_OnOneFingerTouchDown(int x, int y);

    public static native void jni_OnOneFingerTouchMove(int x, int y);

    public static native void jni_OnOneFingerTouchUp(int x, int y);

    public static native void jni_OnSize(int width, int height);

    public static native void jni_OnTwoFingerTouchDown(int x0, int y0, int x1, int y1);

    public static native void jni_OnTwoFingerTouchMove(int x0, int y0, int x1, int y1);

    /**
     * pointerIndex is the index of the pointer that lifted.
     */
    public static native void jni_OnTwoFingerTouchOneUp(int x0, int y0, int x1, int y1, int pointerIndex);

    public static native void jni_RenderFrame();

    public static native void jni_ResetWindow(String windowState);

    /**
     * Its string is what jni_ResetWindow later takes.
     */
    public static native String jni_SaveWindow(long handle);

    public static native void jni_SetAction(long handle, int actionCode);

    public static native void jni_SetAssetManager(AssetManager assetManager);

    public static native long jni_SetDpi(int dpi);

    public static native void jni_SetWindow(Surface surface);
}
