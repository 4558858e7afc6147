/*
 * Restarts PlatformWebService on a fixed port before logging in as admin, then checks the tab
 * layout the login brings up. It picks a car in the drawer and waits until DeviceRelay reports the
 * expected live stream for device 10001. Logging out through settings must end that stream. Every
 * wait is bounded at 15 s through AppRun.until.
 */
package com.melbetra.forest.singleCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.DeviceRelay;
import standin.webservice.PlatformWebService;

/** A login to a single-centre server (port 8001): the video tab, whose cars' channels open through the device. */
@RunWith(RobolectricTestRunner.class)
public class SingleCenterTest {

    /**
     * Stops the service after the test as well, so the fixed port is free for later classes.
     */
    @After
    public void close() {
        AppRun.close();
        PlatformWebService.stop();
    }

    @Test
    public void videoTabOpensTheChosenCarsChannels() throws IOException {
        // Stops any instance another class left running before claiming the fixed port.
        PlatformWebService.stop();
        PlatformWebService.start(8001);
        MainTabActivity main = (MainTabActivity) AppRun.login("admin", "admin123");
        // The test waits for the refresh button to be enabled before it touches the screen.
        assertTrue(AppRun.until(() -> main.mRefreshButton.isEnabled(), 15000));
        // Only the video and settings tabs, the video tab chosen.
        assertEquals(View.GONE, main.findViewById(R.id.rb_realtime).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rb_sofety).getVisibility());
        assertTrue(main.mRealVideoButton.isChecked());
        SingleCenterServerFragment video = (SingleCenterServerFragment) main.getSupportFragmentManager().findFragmentByTag("realvideo");
        assertTrue(video.isVisible());

        // A car chosen in the drawer logs in to its device and its first channel plays.
        AppRun.tap(video.getView().findViewById(R.id.header_left_iv));
        // Position 2 in the tree list, with id 2, is the car under test.
        main.mTreeListView.getRefreshableView().performItemClick(null, 2, 2);
        assertTrue(AppRun.until(() -> video.getView().findViewById(R.id.btn_open_all).isEnabled(), 15000));
        // Creates surfaces for the fragment's views so that playback can go ahead in the test
        // environment.
        AppRun.createSurfaces(video.getView());
        assertTrue(AppRun.until(() -> DeviceRelay.liveStreams("10001").equals(List.of("ch0 sub sound")), 15000));

        // Logging out (settings) closes the car's video.
        AppRun.tap(main.findViewById(R.id.rb_setting));
        main.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.btn_setting_logout).performClick();
        AppRun.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_yes).performClick();
        assertTrue(AppRun.until(() -> DeviceRelay.liveStreams("10001").isEmpty(), 15000));
    }
}
