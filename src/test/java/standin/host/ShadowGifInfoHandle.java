/*
 * Host support (not part of the app): android-gif-drawable decodes in a native library that exists
 * only as Android builds, so its GifInfoHandle can't load on the host JVM. This shadow decodes the
 * GIF in Java with Glide's served gifdecoder instead; GifDrawable, GifImageView and their timing stay
 * the library's own. Only the calls that a GifDrawable opened from a resource makes are answered.
 * Registered for every test in robolectric.properties (with the package instrumented).
 */
package standin.host;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /**
     * Holds all decode state; it is null after recycle, which is how isRecycled tells.
     */
    private StandardGifDecoder decoder;

    /**
     * Runs instead of the class's own static block.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // The native library is not loaded.
    }

    /**
     * Replaces the constructor that takes an AssetFileDescriptor: reads the whole asset into
     * memory in 4096-byte chunks, parses the header and rejects data with a bad status or zero
     * frames by throwing IOException.
     */
    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = descriptor.createInputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
        }
        byte[] data = bytes.toByteArray();
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() == 0) {
            throw new IOException("not a GIF");
        }
        // ByteBuffer.wrap shares the array, so the decoder reads the bytes just read without
        // another copy.
        decoder = new StandardGifDecoder(new Bitmaps(), header, ByteBuffer.wrap(data));
    }

    /**
     * Called per animation step: advance moves the decoder to the next frame (the first one on the
     * first call), that frame is drawn over a cleared buffer, and its delay in ms is returned; -1
     * when no frame decodes.
     */
    @Implementation
    protected synchronized long renderFrame(Bitmap frameBuffer) {
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        if (frame == null) {
            return -1;
        }
        Canvas canvas = new Canvas(frameBuffer);
        // Clearing first keeps the transparent pixels of the new frame from showing the previous
        // one.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame, 0, 0, null);
        return decoder.getNextDelay();
    }

    /** A stopped animation resumes with its next frame at once. */
    @Implementation
    protected synchronized long restoreRemainder() {
        return 0;
    }

    /**
     * Nothing to save, since restoreRemainder always answers 0.
     */
    @Implementation
    protected synchronized void saveRemainder() {
    }

    @Implementation
    protected synchronized void recycle() {
        decoder = null;
    }

    @Implementation
    protected synchronized boolean isRecycled() {
        return decoder == null;
    }

    @Implementation
    protected synchronized int getWidth() {
        return decoder.getWidth();
    }

    @Implementation
    protected synchronized int getHeight() {
        return decoder.getHeight();
    }

    @Implementation
    protected synchronized int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    @Implementation
    protected synchronized int getCurrentFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    /**
     * Frames are drawn onto a cleared buffer, so they may hold transparency.
     */
    @Implementation
    protected synchronized boolean isOpaque() {
        return false;
    }

    /**
     * Allocates a new bitmap or array for every request; the releases do nothing, leaving reuse to
     * the garbage collector.
     */
    private static class Bitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
