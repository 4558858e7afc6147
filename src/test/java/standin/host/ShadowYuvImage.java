/*
 * Host support (not part of the app): Robolectric has no working YuvImage.compressToJpeg (its native
 * encoder is absent, so it answers false). The driver photo screen turns each NV21 camera frame into
 * a JPEG with it; this shadow does that conversion in Java (NV21 to ARGB, then Bitmap's JPEG encoder).
 * Registered for every test in robolectric.properties.
 */
package standin.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric runs compressToJpeg here in place of YuvImage's own; only NV21 is converted, and
 * other formats answer false.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (realImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = realImage.getYuvData();
        int[] strides = realImage.getStrides();
        // NV21 keeps the full Y plane first, strides[0] × height bytes, then interleaved V/U
        // bytes; for a 640-stride, 480-row frame the V/U bytes start at 307200.
        int chroma = strides[0] * realImage.getHeight();
        int width = rectangle.width();
        int height = rectangle.height();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int y = rectangle.top + row;
            for (int col = 0; col < width; col++) {
                int x = rectangle.left + col;
                int luma = data[y * strides[0] + x] & 0xff;
                // One V/U pair serves a 2 × 2 block: it sits in row y / 2 of the chroma plane,
                // with V at byte x & ~1 and U in the byte after it.
                int uv = chroma + (y / 2) * strides[1] + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                // Full-range BT.601 YCbCr to RGB, the form JPEG uses; clamp rounds each channel
                // and limits it to 0–255.
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344136 * u - 0.714136 * v);
                int b = clamp(luma + 1.772 * u);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        // Only the rectangle is encoded, at the given quality; the result is whatever
        // Bitmap.compress returns.
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
