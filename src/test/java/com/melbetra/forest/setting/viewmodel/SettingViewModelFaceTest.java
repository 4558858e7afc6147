/*
 * Runs SettingViewModel's face check on JPEG frames with a skin-tone oval placed in or around a
 * fixed detection box, and reads the integer it posts to mImgCheckData. Because the io scheduler
 * is replaced by trampoline, init, setRoi and imgCheck complete in call order on the test thread,
 * and only the posted result needs the main looper idled. After release, the same frame that
 * passed yields -1.
 */
package com.melbetra.forest.setting.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver photo's face check: SettingViewModel → FaceDetectImpl → the detector, result in mImgCheckData. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewModelFaceTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own view model.
     */
    private final SettingViewModel viewModel = new SettingViewModel();

    @Before
    public void inOrder() {
        // setRoi and imgCheck each run on the io scheduler; run them in call order here.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /** A 480x640 JPEG frame, as the capture screen hands over, with a skin-tone oval at (cx, cy). */
    private static byte[] frame(int cx, int cy, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x50, 0xA0));
        // A width of 0 leaves a plain blue frame with no oval.
        if (w > 0) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(0xE0, 0xAC, 0x8C));
            canvas.drawOval(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private int check(byte[] jpeg) {
        viewModel.imgCheck(jpeg, 480, 640);
        shadowOf(Looper.getMainLooper()).idle();
        // Unboxes the posted Integer, so a null result would throw here.
        return viewModel.mImgCheckData.getValue();
    }

    /** The result bits the capture screen reads: 37 is a face it takes, the others pick its hint. */
    @Test
    public void resultBitsFollowTheFaceInTheDetectionBox() throws Exception {
        File dir = Files.createTempDirectory("mvsp").toFile();
        // init takes a directory path ending in a slash.
        viewModel.init(dir.getPath() + "/");
        // The detection box the capture screen sets for a 480x640 frame.
        viewModel.setRoi(80, 160, 320, 320);

        // 37 is bits 0, 2 and 5 (1 + 4 + 32), for a mid-sized oval centred in the frame.
        assertEquals(37, check(frame(240, 320, 220, 280)));
        // Bit 0 missing: no face.
        assertEquals(0, check(frame(0, 0, 0, 0)));
        // Bit 3: too small, come closer.
        assertEquals(1 | 8 | 32, check(frame(240, 320, 60, 80)));
        // Neither bit 2 nor 3: too large, move farther away.
        assertEquals(1, check(frame(240, 320, 420, 560)));
        // Bits 0 and 2 without 5: move into the circle.
        assertEquals(1 | 4, check(frame(130, 500, 200, 260)));
        // Not a picture, and no detector after release.
        assertEquals(-1, check(new byte[]{1, 2, 3}));
        viewModel.release();
        assertEquals(-1, check(frame(240, 320, 220, 280)));
    }
}
