/*
 * Gives each view a process-unique id from a shared counter and reports it only while a flag marks
 * the surface as present. surfaceCreated and onAttachedToWindow set the flag; surfaceDestroyed and
 * onDetachedFromWindow clear it. Whichever of these events came last decides what getNativePoint
 * returns. The view registers itself as its holder's callback when constructed.
 */
package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A view the native side renders video into. getNativePoint() is the render target's id that
 * goes to the native side as USERDATA/SURFACE: 0 while the view has no surface, then an id of
 * its own, the same for the view's whole life. The surface counts as there once it is created,
 * or once the view is attached to a window (a host that creates no surfaces, such as Robolectric,
 * reports no surfaceCreated).
 */
public class NativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Ids start at 0x10000 and rise by one per view, so none equals the 0 that means no surface.
     */
    private static final AtomicLong sNextId = new AtomicLong(0x10000);

    private final long mTargetId = sNextId.getAndIncrement();
    /**
     * volatile, so a read on any thread sees the latest attach, detach or surface change.
     */
    private volatile boolean mHasSurface;

    public NativeSurfaceView(Context context) {
        super(context);
        init();
    }

    public NativeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered first, so the id is valid before a subclass's own callbacks run.
        getHolder().addCallback(this);
    }

    /** The render target id, or 0 while there is no surface. */
    public long getNativePoint() {
        return mHasSurface ? mTargetId : 0L;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set after the base attach, so the id is reported as soon as attaching completes.
        mHasSurface = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the base detach, so getNativePoint already returns 0 while detaching
        // runs.
        mHasSurface = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the id reads as 0 until the surface is created again or the view is
        // re-attached.
        mHasSurface = false;
    }
}
