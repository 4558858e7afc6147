/*
 * Drives a driver's registration from start to finish in a Robolectric-run app. allow answers the
 * screen's permission requests, frame builds synthetic front-camera frames that are fed straight
 * into CameraPreview.onPreviewFrame, and tip reads the capture hint. The test keeps the order the
 * screen needs: camera permission, then storage permission, then a face held for a second,
 * confirmation, the form, and finally the upload and registration, which is checked against
 * FleetData. FleetData and the platform service are shared by the class's tests, so they are reset
 * once after the class.
 */
package com.melbetra.forest.register.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.FleetData;
import standin.webservice.PlatformWebService;

/** A driver's login: the face picture from the front camera, the form, and the registration. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegisterActivityTest {

    @After
    public void close() {
        AppRun.close();
    }

    @AfterClass
    public static void restore() {
        PlatformWebService.stop();
        // Registration appends a driver to FleetData; reloading it keeps that driver out of later
        // test classes.
        FleetData.reload();
    }

    /** The user allows what the screen asks for (the system's part: the answer goes back to it). */
    private static void allow(Activity activity, String permission) {
        // Only the first requested permission is compared, so the calls in the test must follow
        // the order in which the screen asks.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        // The grant is recorded before the result is delivered, so a permission check made from
        // the callback already sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Gives the screen half a second to act on the answer, for instance to ask for the next
        // permission.
        AppRun.run(500);
    }

    /**
     * A 640x480 NV21 frame of the front camera (sensor landscape), a skin-tone oval of w x h in
     * its middle on a blue background, or none.
     */
    private static byte[] frame(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x50, 0xA0));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0xE0, 0xAC, 0x8C));
        // With w and h both zero the oval is empty and the frame is only background, which is the
        // no-face case.
        canvas.drawOval(320 - w / 2f, 240 - h / 2f, 320 + w / 2f, 240 + h / 2f, paint);
        int[] argb = new int[640 * 480];
        bitmap.getPixels(argb, 0, 640, 0, 0, 640, 480);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution:
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int c = argb[y * 640 + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // BT.601 luma. The byte cast keeps the low eight bits, so 224 is stored as -32 and
                // reads back as 224 when taken unsigned.
                nv21[y * 640 + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                // One chroma pair per 2x2 block, taken from its top-left pixel. Each chroma row
                // holds 320 pairs, or 640 bytes, so pixel (4, 2) writes at 307200 + 640 + 4 =
                // 307844.
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = 640 * 480 + (y / 2) * 640 + x;
                    // V (Cr) is written before U (Cb), the byte order NV21 uses.
                    nv21[uv] = (byte) (128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    nv21[uv + 1] = (byte) (128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                }
            }
        }
        return nv21;
    }

    private static String tip(View fragment) {
        return ((TextView) fragment.findViewById(R.id.tv_detect_box_tip)).getText().toString();
    }

    @Test
    public void driverTakesAFacePictureAndRegisters() throws Exception {
        DriverRegisterActivity register = (DriverRegisterActivity) AppRun.login("driver", "driver123");
        allow(register, Manifest.permission.CAMERA);
        allow(register, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View take = register.findViewById(R.id.driver_register_container);
        CameraPreview camera = take.findViewById(R.id.camera_preview);

        // The camera's frames: no face is turned down with the reason; a face in the circle is
        // taken after a second.
        String before = tip(take);
        camera.onPreviewFrame(frame(0, 0), null);
        // Waits up to five seconds for the tip to move away from its first text, because the
        // detection's answer is not immediate.
        assertTrue(AppRun.until(() -> !tip(take).equals(before), 5_000));
        assertEquals(register.getString(R.string.capture_tip_no_face_detected), tip(take));
        // A face that leaves within the second is not taken.
        assertTrue(AppRun.until(() -> {
            camera.onPreviewFrame(frame(280, 220), null);
            return tip(take).equals(register.getString(R.string.capture_tip_stay_still));
        }, 5_000));
        assertTrue(AppRun.until(() -> {
            camera.onPreviewFrame(frame(0, 0), null);
            return tip(take).equals(register.getString(R.string.capture_tip_no_face_detected));
        }, 5_000));
        // Waiting past the one-second hold shows that the interrupted face did not lead to a
        // capture.
        AppRun.run(1500);
        assertFalse(take.findViewById(R.id.btn_takepic_ok).isEnabled());
        // Face frames keep coming until the confirm button turns on, which marks the picture as
        // taken.
        assertTrue("picture taken", AppRun.until(() -> {
            camera.onPreviewFrame(frame(280, 220), null);
            return take.findViewById(R.id.btn_takepic_ok).isEnabled();
        }, 10_000));
        assertEquals(View.VISIBLE, take.findViewById(R.id.iv_camera_view).getVisibility());
        AppRun.save(register, "register-picture");
        // The driver looks at the picture, then takes it.
        AppRun.run(1500);
        take.findViewById(R.id.btn_takepic_ok).performClick();
        AppRun.run(500);

        // The form: the register button waits for the group, the name and the certificate.
        View form = register.findViewById(R.id.driver_register_container);
        SettingParaView group = form.findViewById(R.id.spv_tree);
        View ok = form.findViewById(R.id.btn_setting_para_register);
        assertFalse(ok.isEnabled());
        group.getValueEditText().performClick();
        ListView groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview_cargroup);
        // The pop-up's list is filled before the click. Row 1 is North depot, whose group id 1 is
        // checked below.
        shadowOf(groups).populateItems();
        shadowOf(groups).performItemClick(1);
        assertEquals("North depot", group.getCenterEditStr());
        ((SettingParaView) form.findViewById(R.id.spv_drivername)).setValueEditText("Zhang San");
        assertFalse(ok.isEnabled());
        ((SettingParaView) form.findViewById(R.id.spv_quacer)).setValueEditText("CERT-2026");
        assertTrue(ok.isEnabled());
        AppRun.save(register, "register-form");

        // Register: the picture is uploaded, then the driver registered with it.
        ok.performClick();
        // Registration counts as done once the success toast shows.
        assertTrue("registered", AppRun.until(() -> register.getString(R.string.register_tip_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10_000));
        JsonArray drivers = FleetData.get().getAsJsonArray("drivers");
        // The new driver is the last entry, appended by the registration.
        JsonObject driver = drivers.get(drivers.size() - 1).getAsJsonObject();
        assertEquals("Zhang San", driver.get("driverName").getAsString());
        assertEquals(1, driver.get("groupId").getAsInt());
        // Exactly one uploaded picture is linked to the driver.
        assertEquals(1, driver.getAsJsonArray("imageUuids").size());
        // Back at the camera for the next driver.
        AppRun.run(500);
        // The container shows the camera again for the next driver.
        assertNotNull(register.findViewById(R.id.camera_preview));
    }
}
