/*
 * Stand-in for Cocos2d-x plugin-x (part of the engine): hands the activity's events on to the
 * plug-ins that registered, and runs work on the main thread.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

    /**
     * The engine keeps the context and GL view for plug-ins that run on its GL thread; the
     * dispatch here needs neither.
     */
    public static void init(Context context) {
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
    }

    public static void addListener(PluginListener listener) {
        if (!sListeners.contains(listener))
            sListeners.add(listener);
    }

    public static void removeListener(PluginListener listener) {
        sListeners.remove(listener);
    }

    public static void onResume() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners))
            listener.onResume();
    }

    public static void onPause() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners))
            listener.onPause();
    }

    /**
     * Every listener sees the result; true when one of them handled it.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners))
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        return handled;
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
