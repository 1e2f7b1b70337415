/*
 * Stand-in for the Cocos2d-x engine's Java side (an engine: not rebuilt here). It gives the game's
 * activity its frame, in which the GL view sits; the game's C++ library is not in this project.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    protected FrameLayout mFrameLayout = null;

    public static Context getContext() {
        return sContext;
    }

    /**
     * The engine loads the game's native library here; that library is not part of this project.
     */
    protected void onLoadNativeLibraries() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        sContext = this;

        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(onCreateView());
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        // No renderer is set; the engine gives its view a Cocos2dxRenderer.
        return new Cocos2dxGLSurfaceView(this);
    }
}
