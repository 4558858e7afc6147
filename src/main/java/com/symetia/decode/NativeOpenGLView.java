/*
 * Adds nothing to NativeSurfaceView: the same id and surface tracking apply, and only the type
 * differs.
 */
package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view the native side draws several channels into with OpenGL; getNativePoint() as for
 * NativeSurfaceView.
 */
public class NativeOpenGLView extends NativeSurfaceView {

    public NativeOpenGLView(Context context) {
        super(context);
    }

    public NativeOpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
