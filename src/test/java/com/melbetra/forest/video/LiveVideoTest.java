/*
 * Drives the live video screen from start to finish under Robolectric. The test logs in, taps a
 * car on the main map and opens the video button in its pop-up, then works through channel
 * checkboxes, layouts, paging, sound, snapshot, full screen and back. Each step is checked against
 * DeviceRelay.liveStreams for vehicle 10001, the list of streams the device serves. Each entry in
 * that list names a channel, main or sub stream, and whether sound is on. Steps must run in the
 * written order, because each one expects the stream state the step before it left behind.
 */
package com.melbetra.forest.video;

import static com.melbetra.forest.activesafe.AppRun.tap;
import static com.melbetra.forest.video.VideoScreens.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.video.real.RealVideoActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceRelay;
import standin.webservice.PlatformWebService;

/** Live video of a car, opened from the car on the main screen: channels, layouts, pages, streams, sound, snapshot, full screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * Upper bound in milliseconds for every poll in this class, so a step that never reaches its
     * expected state fails instead of hanging.
     */
    private static final long WAIT = 10_000;

    /**
     * Runs after each test even when an assertion failed, so the app and the web service are
     * always stopped before the next test starts.
     */
    @After
    public void close() {
        AppRun.close();
        PlatformWebService.stop();
    }

    /**
     * Waits until the device's stream list equals the given entries exactly and in order; for
     * example "ch0 sub sound" is channel 0 on its sub stream with audio, and no arguments means
     * every stream is closed.
     */
    private static void streams(String... expected) {
        List<String> want = List.of(expected);
        boolean done = AppRun.until(() -> DeviceRelay.liveStreams("10001").equals(want), WAIT);
        // On timeout the message shows the list as it stood, which makes a wrong order or a
        // missing sound flag easy to see.
        assertTrue("streams " + DeviceRelay.liveStreams("10001"), done);
        // The app takes in the device's replies on its main thread after the device has acted.
        AppRun.run(200);
    }

    /**
     * Fails the test unless the condition becomes true within WAIT.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        assertTrue(AppRun.until(done, WAIT));
    }

    /** The car's pop-up on the map, Live video: the live video screen once its first channel plays. */
    private static RealVideoActivity liveVideo(Activity main) {
        VideoScreens.tapCar(main, "AB-1001");
        // The pop-up appears some time after the tap, so it is polled for; onScreen also searches
        // pop-up windows, which the activity's own findViewById would miss.
        waitFor(() -> onScreen(R.id.btn_map_pop_video) != null);
        onScreen(R.id.btn_map_pop_video).performClick();
        // The activity that main started next is the live video screen the pop-up button opens.
        RealVideoActivity video = (RealVideoActivity) AppRun.next(main);
        // Returns only once channel 0 plays on the sub stream with sound, so both tests start from
        // this known stream state.
        streams("ch0 sub sound");
        return video;
    }

    @Test
    public void liveVideoOfACar() throws Exception {
        // The first channel plays in the four view, on the sub stream, and is heard.
        RealVideoActivity video = liveVideo(AppRun.login("admin", "admin123"));
        // One checkbox per channel; checking the third one starts channel 2 on sub without taking
        // the sound from channel 0.
        LinearLayout strip = video.findViewById(R.id.video_channelcount_contianer);
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(2).findViewById(R.id.video_channel_cb).performClick();
        streams("ch0 sub sound", "ch2 sub");
        AppRun.save(video, "live-video");

        // Nine view: the same streams on the nine tiles.
        tap(video.findViewById(R.id.rb_segment9));
        // The nine-tile container is only present after the switch, so it is waited for; the
        // unchanged streams show that the switch neither restarts nor drops a channel.
        waitFor(() -> video.findViewById(R.id.lay_channle9) != null);
        streams("ch0 sub sound", "ch2 sub");

        // Single view: one page a channel on the main stream; paging to the third channel plays and hears it.
        tap(video.findViewById(R.id.rb_segment1));
        // In single view the shown channel 0 moves to the main stream, while channel 2, which is
        // not on screen, stays on sub.
        streams("ch0 main sound", "ch2 sub");
        RadioGroup tips = video.findViewById(R.id.rg_realvideo_tips);
        assertEquals(4, tips.getChildCount());
        ViewPager pager = video.findViewById(R.id.pager);
        // Jumping to page 2 without animation moves channel 2 to main and gives it the sound,
        // while channel 0 keeps main but loses sound; the third page-indicator button becomes
        // checked.
        pager.setCurrentItem(2, false);
        streams("ch0 main", "ch2 main sound");
        assertEquals(tips.getChildAt(2).getId(), tips.getCheckedRadioButtonId());
        // All channels: each plays once its page is shown.
        video.findViewById(R.id.btn_open_all).performClick();
        // Gives open-all time to act before paging; channel 1 stays absent from the list below
        // because its page is never shown.
        AppRun.run(1000);
        pager.setCurrentItem(3, false);
        streams("ch0 main", "ch2 main", "ch3 main sound");

        // Back to four: sub streams again, every channel; the sound follows the focused channel
        // and the mute button.
        tap(video.findViewById(R.id.rb_segment4));
        // Back in four view every open channel runs on sub, and the sound stays with channel 3,
        // the page shown last.
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub sound");
        // The mute button toggles: the first click takes the sound from every stream, and the
        // second gives it back to channel 3.
        video.findViewById(R.id.btn_open_voice).performClick();
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub");
        video.findViewById(R.id.btn_open_voice).performClick();
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub sound");

        // Snapshot: once storage is allowed, a picture of each playing channel is saved and shown.
        video.findViewById(R.id.lay_pop_capture).performClick();
        // A snapshot first asks for storage permission; Robolectric only records the request, so
        // the test grants it and delivers the result to the activity itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(video).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(video.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        video.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> onScreen(R.id.lay_capture_pictures) != null);
        // One picture per playing channel: four channels give four thumbnails in the pop-up and
        // four files in the snapshot folder.
        assertEquals(4, ((LinearLayout) onScreen(R.id.lay_capture_pictures)).getChildCount());
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(),
                video.getString(com.simple.spiderman.R.string.app_name) + "/snapshot/MVSP").listFiles();
        assertNotNull(saved);
        assertEquals(4, saved.length);
        onScreen(R.id.tv_capture_close).performClick();

        // No channel: with none open a snapshot only says so.
        video.findViewById(R.id.btn_open_all).performClick();
        // With every channel playing, open-all works as a toggle and closes them all.
        streams();
        video.findViewById(R.id.lay_pop_capture).performClick();
        // With no channel open a snapshot saves nothing and only shows this toast.
        assertEquals(video.getString(R.string.video_capture_tip_open_video), ShadowToast.getTextOfLatestToast());

        // All channels again, then full screen: the screen comes back in landscape with every
        // channel playing again, and its controls hide while untouched.
        video.findViewById(R.id.btn_open_all).performClick();
        // Reopening the channels gives the sound back to channel 3.
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub sound");
        video.findViewById(R.id.tv_segment_full).performClick();
        // Robolectric does not rotate by itself, so AppRun.turn recreates the activity under the
        // landscape qualifier, and the new instance has to reopen every channel.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        Activity land = AppRun.turn(video, "+land");
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub sound");
        // The controls hide only after a period without touches, so this is polled rather than
        // asserted at once.
        waitFor(() -> land.findViewById(R.id.lay_video_bottom).getVisibility() == View.GONE);
        AppRun.save(land, "live-video-full-screen");
        // The open-all state survives the recreation of the activity.
        assertTrue(((android.widget.CheckBox) land.findViewById(R.id.btn_open_all)).isChecked());

        // Back turns the screen upright again; back once more closes every channel and returns to the main screen.
        land.findViewById(R.id.header_left_iv).performClick();
        // In full screen, back first asks for portrait and does not leave the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
        Activity upright = AppRun.turn(land, "+port");
        streams("ch0 sub", "ch1 sub", "ch2 sub", "ch3 sub sound");
        upright.findViewById(R.id.header_left_iv).performClick();
        // The second back closes every stream before the activity finishes.
        streams();
        assertTrue(AppRun.until(upright::isFinishing, WAIT));
    }

    @Test
    public void playbackAndBackReturnToTheMainScreen() throws Exception {
        // This test keeps main so it can check that both exits return to this same instance.
        Activity main = AppRun.login("admin", "admin123");
        Activity video = liveVideo(main);

        // Back: the running main screen takes the start, on the map tab.
        video.findViewById(R.id.header_left_iv).performClick();
        // assertSame shows that the running main screen is brought forward rather than a new one
        // being started.
        assertSame(main, AppRun.next(video));
        assertTrue(((MainTabActivity) main).mRealTimeButton.isChecked());
        assertTrue(main.findViewById(R.id.bmapView).isShown());

        // Playback: the same main screen opens the playback tab with that car's recordings.
        video = liveVideo(main);
        video.findViewById(R.id.lay_pop_playback).performClick();
        assertSame(main, AppRun.next(video));
        assertTrue(((MainTabActivity) main).mRealBackButton.isChecked());
        View loading = main.findViewById(com.test.lakemvspplus.redforest.R.id.progress_view);
        // The playback tab loads the car's data first; the month is picked only after the loading
        // view hides.
        waitFor(() -> loading.getVisibility() == View.GONE);
        VideoScreens.pickMonth(main, 2026, 12);
        VideoScreens.tapDay(main.findViewById(R.id.calendar_view), 1);
        // An enabled video button shows that the selected day has recordings for this car.
        waitFor(() -> main.findViewById(R.id.btn_palyback_video).isEnabled());
    }
}
