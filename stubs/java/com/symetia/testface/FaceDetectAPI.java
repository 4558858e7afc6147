/*
 * A stand-in for the face detection library behind com.symetia.testface.FaceDetectAPI (not the real
 * library, whose native detector is absent). It decodes the JPEG it is given, finds the largest
 * skin-tone region and answers in the result bits the app reads: a face is there (bit 0), its size
 * fits the region of interest (bit 2) or it is too small (bit 3; neither means too large), and it
 * lies inside the region of interest (bit 5). A face that passes all three gives 37.
 */
package com.symetia.testface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayDeque;

public class FaceDetectAPI {
    public static final int FACE = 1;
    public static final int SIZE_OK = 1 << 2;
    public static final int TOO_SMALL = 1 << 3;
    public static final int IN_ROI = 1 << 5;

    /** Side of the square cells the image is judged in, in pixels. */
    private static final int CELL = 8;
    /** A region smaller than this share of the region of interest's area is no face. */
    private static final float MIN_AREA = 0.02f;
    /** A face narrower than this share of the region of interest's width is too small. */
    private static final float MIN_WIDTH = 0.4f;

    private String mConfigDir;
    private int mRoiX;
    private int mRoiY;
    private int mRoiWidth;
    private int mRoiHeight;

    /** Loads the detector from the folder that holds config/; -1 if there is no such folder. */
    public synchronized int init(String dir) {
        if (dir == null || !new File(dir).isDirectory()) {
            return -1;
        }
        mConfigDir = dir;
        return 0;
    }

    /** The region of interest, in pixels of the frame size given to imgCheck. */
    public synchronized int setRoi(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        mRoiX = x;
        mRoiY = y;
        mRoiWidth = width;
        mRoiHeight = height;
        return 0;
    }

    /**
     * Checks a JPEG frame of width x height; -1 when not initialised or the data is no image, 0 when
     * no face is found, otherwise the result bits.
     */
    public synchronized int imgCheck(byte[] data, int width, int height, int len) {
        if (mConfigDir == null || data == null || len <= 0 || len > data.length) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
        if (bitmap == null) {
            return -1;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int[] pixels = new int[bw * bh];
        bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);

        // The region of interest in the decoded image's pixels; the whole image until one is set.
        float sx = width > 0 ? bw / (float) width : 1f;
        float sy = height > 0 ? bh / (float) height : 1f;
        int rx = 0, ry = 0, rw = bw, rh = bh;
        if (mRoiWidth > 0) {
            rx = Math.round(mRoiX * sx);
            ry = Math.round(mRoiY * sy);
            rw = Math.round(mRoiWidth * sx);
            rh = Math.round(mRoiHeight * sy);
        }

        // A cell is skin when most of its pixels have a skin tone.
        int cols = bw / CELL;
        int rows = bh / CELL;
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int count = 0;
                for (int y = r * CELL; y < (r + 1) * CELL; y++) {
                    for (int x = c * CELL; x < (c + 1) * CELL; x++) {
                        if (isSkin(pixels[y * bw + x])) {
                            count++;
                        }
                    }
                }
                skin[r * cols + c] = count * 2 > CELL * CELL;
            }
        }

        // The largest 4-connected region of skin cells and its bounds.
        boolean[] seen = new boolean[skin.length];
        int best = 0, left = 0, top = 0, right = 0, bottom = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int size = 0, l = cols, t = rows, rr = -1, b = -1;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int c = i % cols, r = i / cols;
                size++;
                l = Math.min(l, c);
                t = Math.min(t, r);
                rr = Math.max(rr, c);
                b = Math.max(b, r);
                int[] next = {c > 0 ? i - 1 : -1, c < cols - 1 ? i + 1 : -1, r > 0 ? i - cols : -1, r < rows - 1 ? i + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (size > best) {
                best = size;
                left = l * CELL;
                top = t * CELL;
                right = (rr + 1) * CELL;
                bottom = (b + 1) * CELL;
            }
        }
        if (best * CELL * CELL < MIN_AREA * rw * rh) {
            return 0;
        }

        int result = FACE;
        int faceWidth = right - left;
        if (faceWidth < MIN_WIDTH * rw) {
            result |= TOO_SMALL;
        } else if (faceWidth <= rw) {
            result |= SIZE_OK;
        }
        // Inside when the face's bounds lie within the region, give or take one cell.
        if (left >= rx - CELL && top >= ry - CELL && right <= rx + rw + CELL && bottom <= ry + rh + CELL) {
            result |= IN_ROI;
        }
        return result;
    }

    /** Frees the detector; imgCheck answers -1 until the next init. */
    public synchronized int release() {
        mConfigDir = null;
        mRoiWidth = 0;
        mRoiHeight = 0;
        return 0;
    }

    /** Skin tone by its chroma (Cb 77..127, Cr 133..173), whatever its brightness. */
    private static boolean isSkin(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}
