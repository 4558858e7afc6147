/*
 * Checks quick handling of an alarm from the safety tab's list, through the platform and the
 * device relay. The test waits for AB-1001 to be on line in the car tree, opens a row's fast-deal
 * popup and picks text or talk; each popup is found as the application's latest popup window. The
 * alarm's handled state is read from the list's item and from the platform's fleet data, and the
 * text sent or the talk started from DeviceRelay. The app is closed after each test and the
 * platform data reloaded after the class.
 */
package com.melbetra.forest.activesafe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.PathMap;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FleetData;
import standin.device.DeviceRelay;
import standin.webservice.PlatformWebService;

/** Quick handling from the safety tab: text or talk to the driver, and the alarm is handled (not by a blank text). */
@RunWith(RobolectricTestRunner.class)
public class FastDealWindowTest {

    @Before
    public void recentAlarms() {
        // Runs before each test with 2.5 instead of 7.5, which leaves three alarms in the list:
        // row 1 is A1003 and row 2 is A1001.
        SafetyData.alarmsMinutesAgo(2.5);
    }

    @After
    public void close() {
        AppRun.close();
    }

    @AfterClass
    public static void restore() {
        PlatformWebService.stop();
        FleetData.reload();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The alarm as the platform keeps it. */
    private static JsonObject alarm(String id) {
        // Searches the platform's alarms by id; an id not found fails the test with the id as its
        // message.
        for (JsonElement e : FleetData.get().getAsJsonArray("alarms")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private static int handle(ActiveSafetyFragment fragment, int row) {
        // getItemAtPosition counts the list's header, so alarm row 0 is position 1; handle is 0
        // while unhandled and 1 once handled.
        PathMap alarm = (PathMap) fragment.mRefreshListView.getRefreshableView().getItemAtPosition(row + 1);
        return alarm.getInt("handle");
    }

    @Test
    public void quickHandlingMarksTheAlarmHandled() throws Exception {
        ActiveSafetyFragment fragment = ActiveSafetyFragmentTest.openSafetyTab();
        MainTabActivity tab = (MainTabActivity) fragment.getActivity();
        // A1003 of AB-1001, on line once the platform says so.
        assertTrue("AB-1001 on line", AppRun.until(() -> tab.getTreeNodes().stream()
                .anyMatch(n -> n.getId().equals("10001") && n.getOnline() != 0), 15_000));
        assertEquals(0, handle(fragment, 1));

        // Text: written and sent to the vehicle, the alarm is handled and the list shows it.
        ActiveSafetyFragmentTest.row(fragment, 1).findViewById(R.id.rl_item_fast_deal).performClick();
        // The first popup offers text or talk; once text is picked, the latest popup is the text
        // window, so latestPopup is read again.
        latestPopup().getContentView().findViewById(R.id.btn_fastdeal_text).performClick();
        AppRun.run(500);
        View text = latestPopup().getContentView();
        // A blank text is refused: the message is asked for and the alarm stays unhandled.
        text.findViewById(R.id.issoued_send_text).performClick();
        // The toast is checked straight after the click, and a second later the row is still
        // unhandled.
        assertEquals(tab.getString(R.string.message_add_input_content), ShadowToast.getTextOfLatestToast());
        AppRun.run(1000);
        assertEquals(0, handle(fragment, 1));
        ((EditText) text.findViewById(R.id.et_issoued_message)).setText("Please take a break");
        text.findViewById(R.id.issoued_send_text).performClick();
        // The list must show the alarm handled within 10 s, and the platform must store the text
        // handling type for it.
        assertTrue("handled", AppRun.until(() -> handle(fragment, 1) == 1, 10_000));
        assertEquals(HandleType.SENDTEXT.get(), alarm("A1003").get("handleType").getAsInt());
        // SENT_TEXTS holds the texts the relay passed on; the match needs both vehicle 10001 and
        // the exact text.
        assertTrue(AppRun.until(() -> DeviceRelay.SENT_TEXTS.stream()
                .anyMatch(t -> t.vehicleId.equals("10001") && t.text.equals("Please take a break")), 5_000));

        // Talk: the alarm is handled once talk with the driver starts.
        assertEquals(0, handle(fragment, 2));
        // The audio permission is granted on the shadow application before the talk window is
        // opened.
        shadowOf(tab.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActiveSafetyFragmentTest.row(fragment, 2).findViewById(R.id.rl_item_fast_deal).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_fastdeal_talk).performClick();
        AppRun.run(500);
        View talk = latestPopup().getContentView();
        // Starting the recording is what begins talk; the alarm becomes handled, the platform
        // stores the talk type and the relay reports talk with 10001.
        talk.findViewById(R.id.btn_start_record).performClick();
        assertTrue("handled by talk", AppRun.until(() -> handle(fragment, 2) == 1, 10_000));
        assertEquals(HandleType.TALK.get(), alarm("A1001").get("handleType").getAsInt());
        assertTrue(DeviceRelay.talking("10001"));
        // Closes the intercom, ending the talk before the app is closed.
        talk.findViewById(R.id.tv_intercom_close).performClick();
    }
}
