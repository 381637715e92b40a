/*
 * Stand-in for the cocos2d-x engine's game view (no renderer): a plain SurfaceView with the
 * engine's handler, made on the main thread, and the engine's exit flag.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    public static Handler mHandler;
    /** Set by the engine when closing the game should kill the process. */
    public static boolean mShouldGameKillProcessExit = false;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mHandler = new Handler();
    }
}
