/*
 * Starts PlatformWebService once for the class and logs a driver in through ServerUtils, then
 * drives RegisterViewModel. It uploads a JPEG, registers a driver with the returned image id,
 * registers again with the same certificate, and uploads from a missing file. Each step waits on
 * the view model's LiveData through reply, which polls, checks the HttpMsg and clears the value,
 * so the next step waits for its own reply. Results are checked both in the JSON replies and in
 * FleetData's drivers array.
 */
package com.melbetra.forest.register.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.register.utils.RegisterUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FleetData;
import standin.webservice.PlatformWebService;

/** Driver registration (RegisterViewModel → ServerUtils) against the platform web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterViewModelTest {

    @BeforeClass
    public static void startPlatform() throws IOException {
        // Port 0 lets the service pick a free port, and the returned port builds the server
        // address the login uses.
        String server = "127.0.0.1:" + PlatformWebService.start(0);
        CountDownLatch loggedIn = new CountDownLatch(1);
        ServerUtils.getInstance().loginServer(LoginUtils.getInstance().getUserEntity("driver", "driver123", server),
                msg -> loggedIn.countDown());
        try {
            // The await result is ignored, so a login with no answer within 10 s goes on to the
            // tests without failing here.
            loggedIn.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @AfterClass
    public static void stopPlatform() {
        PlatformWebService.stop();
    }

    /** The next reply the view model posts, as the register form reads it. */
    private static JSONObject reply(MutableLiveData<HttpMsg> liveData) throws Exception {
        // Polls up to 500 × 20 ms = 10 s, idling the main looper each time so that values posted
        // to it get set.
        for (int i = 0; i < 500 && liveData.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HttpMsg msg = liveData.getValue();
        assertNotNull("no reply", msg);
        assertEquals(HttpMsg.SUCCESS, msg.getWhat());
        // Cleared so the next reply call on the same LiveData waits for a new value instead of
        // reading this one.
        liveData.setValue(null);
        return new JSONObject(msg.getMsg().toString());
    }

    /**
     * A 48 × 64 JPEG of one flat skin tone, written to a temp file.
     */
    private static File picture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xE0, 0xAC, 0x8C));
        File file = File.createTempFile("driver", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void uploadThePictureThenRegisterTheDriverWithIt() throws Exception {
        RegisterViewModel viewModel = new RegisterViewModel();

        viewModel.uploadPic(RegisterUtils.INSTANCE.imageToBase64(picture().getPath()));
        JSONObject upload = reply(viewModel.getMUploadPicLiveData());
        assertEquals(200, upload.getInt("code"));
        // The registration must carry the id the service returned.
        String imageUuid = upload.getJSONObject("result").getString("imageUuid");

        List<String> uuids = new ArrayList<>(Collections.singletonList(imageUuid));
        viewModel.registerDriver(2, "Li Lei", "B-1234", "CERT-77", uuids);
        assertEquals(200, reply(viewModel.getMRegisterLiveData()).getInt("code"));
        JsonArray drivers = FleetData.get().getAsJsonArray("drivers");
        JsonObject driver = drivers.get(drivers.size() - 1).getAsJsonObject();
        assertEquals(2, driver.get("groupId").getAsInt());
        assertEquals("Li Lei", driver.get("driverName").getAsString());
        assertEquals("B-1234", driver.get("carLicense").getAsString());
        assertEquals(imageUuid, driver.getAsJsonArray("imageUuids").get(0).getAsString());

        // The form shows the platform's message for 204: the certificate is taken.
        viewModel.registerDriver(1, "Han Meimei", "", "CERT-77", uuids);
        JSONObject again = reply(viewModel.getMRegisterLiveData());
        assertEquals(204, again.getInt("code"));
        assertNotEquals("", again.getString("message"));

        // No file, no picture: the upload is refused and the form stops there.
        viewModel.uploadPic(RegisterUtils.INSTANCE.imageToBase64(new File(picture().getParent(), "none.jpg").getPath()));
        assertNotEquals(200, reply(viewModel.getMUploadPicLiveData()).getInt("code"));
    }
}
