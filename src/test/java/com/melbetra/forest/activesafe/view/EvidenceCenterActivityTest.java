/*
 * Follows an alarm from the safety tab into its evidence screen and checks what it shows: the
 * camera clips and their combined time, play and pause, full screen in landscape, the track and
 * markers on the map, the platform's pictures, and keeping or removing a favourite. openEvidence
 * taps a row found through ActiveSafetyFragmentTest's helpers, takes the intent the tab starts,
 * registers each clip's size and length with Robolectric's metadata retriever, and only then opens
 * the activity. Before each test the alarm ages are set and every media player is made 1280x720,
 * 8000 ms long and one second to prepare; afterwards the app is closed and, after the class, the
 * platform data restored.
 */
package com.melbetra.forest.activesafe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapContent;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonObject;
import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.FleetData;
import standin.webservice.PlatformWebService;

/**
 * An alarm's evidence, opened from the safety tab's list: its video clips and its track on the map;
 * kept among the user's favourites, which the tab lists and removes.
 */
@RunWith(RobolectricTestRunner.class)
public class EvidenceCenterActivityTest {

    @Before
    public void recentAlarms() {
        // Runs before every test here, with the same 7.5 as the safety tab test, so the rows both
        // classes expect are alike.
        SafetyData.alarmsMinutesAgo(7.5);
    }

    /** The media decoder's part (Robolectric's media shadows): every clip is 1280x720 and takes a second to load. */
    @Before
    public void decoder() {
        // MediaInfo takes the duration and the preparation delay in milliseconds, and the provider
        // gives the same pair for every data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 1000));
        // The player shadow's video size is set through its fields by reflection as each player is
        // created; the field names must match the shadow's own.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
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

    /** Taps the row's evidence; the decoder learns the size and length of the clips it names. */
    static EvidenceCenterActivity openEvidence(ActiveSafetyFragment fragment, int row) {
        // The tap goes to the row's item layout; the intent it starts is taken rather than run, so
        // the clips can be registered before the screen opens.
        ActiveSafetyFragmentTest.row(fragment, row).findViewById(R.id.lay_sofe_item).performClick();
        Intent intent = AppRun.nextIntent(fragment.getActivity());
        PathMap detail = new PathMap(intent.getSerializableExtra("pathMapDetail"));
        // The clip paths come from the detail the tab puts in the intent, under videoArray's first
        // and second lists; each gets 1280x720 and a length of 8000 ms in the first list and 4000
        // ms in the second.
        for (String clip : new String[]{"first", "second"}) {
            for (PathMap media : detail.getList("videoArray/" + clip, PathMap.class)) {
                String path = media.getString("mediaPath");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                        clip.equals("first") ? "8000" : "4000");
            }
        }
        // The activity is started only after the metadata is registered, so any read of it while
        // opening finds it.
        return (EvidenceCenterActivity) AppRun.open(intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void evidenceShowsTheClipsAndTheTrack() throws Exception {
        ActiveSafetyFragment fragment = ActiveSafetyFragmentTest.openSafetyTab();
        // A1002 has no evidence: the list says so.
        ActiveSafetyFragmentTest.row(fragment, 0).findViewById(R.id.lay_sofe_item).performClick();
        AppRun.run(500);
        // Row 0 is A1002: the toast says it has no evidence, and no activity was started.
        assertEquals(fragment.getString(R.string.evidence_none), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fragment.getActivity()).peekNextStartedActivity());

        // A1003 (fatigue driving of AB-1001, whose four cameras recorded it).
        EvidenceCenterActivity evidence = openEvidence(fragment, 1);
        assertEquals(evidence.getString(R.string.alarm_fatigue_driving), text(evidence.getWindow().getDecorView(), R.id.tv_evidence_alarm_type));
        View video = evidence.findViewById(R.id.evidenceVideoAndMapView);
        // Surfaces are created once the third surface view is shown; an enabled play button counts
        // as the clips being ready, within 10 000 ms.
        AppRun.until(() -> video.findViewById(R.id.evidenceSurfaceView3).isShown(), 10_000);
        AppRun.createSurfaces(video);
        assertTrue("clips ready", AppRun.until(() -> video.findViewById(R.id.btn_play).isEnabled(), 10_000));
        for (int id : new int[]{R.id.evidenceSurfaceView1, R.id.evidenceSurfaceView2, R.id.evidenceSurfaceView3}) {
            assertEquals(View.VISIBLE, video.findViewById(id).getVisibility());
        }
        // Two clips of 8 s and 4 s, shown as the platform counts them (/1.024).
        assertEquals("00:00/00:11", text(video, R.id.tv_time_duration));
        video.findViewById(R.id.btn_play).performClick();
        AppRun.run(3000);
        // Three seconds of playing must move the shown time off zero.
        assertNotEquals("00:00/00:11", text(video, R.id.tv_time_duration));
        AppRun.save(evidence, "safety-evidence");

        // The track of the hour around the alarm, with the alarm's marker and one for each point
        // within five minutes of it.
        MapView map = (MapView) ((ViewGroup) video.findViewById(R.id.evidenceMapView)).getChildAt(0);
        List<Overlay> overlays = MapContent.overlays(map.getMap());
        List<Integer> lines = new ArrayList<>();
        int markers = 0;
        // Polylines are recorded by their number of points and markers are counted; any other
        // overlay is ignored.
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                lines.add(((Polyline) overlay).getPoints().size());
            } else if (overlay instanceof Marker) {
                markers++;
            }
        }
        // One line of three points and three markers: the alarm's marker plus two track points
        // within five minutes.
        assertEquals(List.of(3), lines);
        assertEquals(3, markers);

        // An alarm the platform no longer has: the list says its evidence is gone.
        JsonObject data = FleetData.get();
        // The shared fleet data is changed inside a lock on it; removing index 2 is meant to drop
        // A1003, the row tapped next, so the platform answers that its evidence is gone.
        synchronized (data) {
            data.getAsJsonArray("alarms").remove(2);
        }
        ActiveSafetyFragmentTest.row(fragment, 1).findViewById(R.id.lay_sofe_item).performClick();
        AppRun.run(1000);
        assertEquals(fragment.getString(R.string.tip_evidence_notexist), ShadowToast.getTextOfLatestToast());
    }

    /** On a phone's 16:9 screen, where the clips and the map are taller than the screen turned. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fullScreenShowsTheClipsWithThePlayBar() throws Exception {
        EvidenceCenterActivity evidence = openEvidence(ActiveSafetyFragmentTest.openSafetyTab(), 1);
        // Full screen only requests landscape; Robolectric does not turn the screen by itself, so
        // AppRun.turn with +land gives a landscape activity, and the checks go on with that new
        // instance.
        evidence.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, evidence.getRequestedOrientation());
        Activity land = AppRun.turn(evidence, "+land");
        View video = land.findViewById(R.id.evidenceVideoAndMapView);
        AppRun.until(() -> video.findViewById(R.id.evidenceSurfaceView3).isShown(), 10_000);
        // The new instance's surfaces must be created again before its clips become ready.
        AppRun.createSurfaces(video);
        assertTrue("clips ready", AppRun.until(() -> video.findViewById(R.id.btn_play).isEnabled(), 10_000));
        AppRun.save(land, "evidence-full-screen");

        // The videos and the map take the whole screen, the play bar and Full screen wholly on it.
        View screen = land.getWindow().getDecorView();
        assertTrue(screen.getWidth() > screen.getHeight());
        assertEquals(screen.getWidth(), video.getWidth());
        assertEquals(screen.getHeight(), video.getHeight());
        for (int id : new int[]{R.id.btn_play, R.id.btn_fullscreen}) {
            Rect shown = new Rect();
            // Each button must be wholly visible: its visible rectangle has the button's full
            // height and ends within the screen.
            assertTrue(video.findViewById(id).getGlobalVisibleRect(shown));
            assertEquals(video.findViewById(id).getHeight(), shown.height());
            assertTrue(shown.height() > 0 && shown.bottom <= screen.getHeight());
        }

        // Play runs the clips on, pause holds them.
        video.findViewById(R.id.btn_play).performClick();
        assertTrue("plays", AppRun.until(() -> !text(video, R.id.tv_time_duration).equals("00:00/00:11"), 10_000));
        video.findViewById(R.id.btn_play).performClick();
        AppRun.run(500);
        // After pausing, the time is read and a further second is run; an unchanged time shows
        // that playing has stopped.
        String paused = text(video, R.id.tv_time_duration);
        AppRun.run(1000);
        assertEquals(paused, text(video, R.id.tv_time_duration));

        // Full screen again: upright, with the alarm's detail.
        video.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
        // The second tap requests portrait, and turning with +port gives the activity that shows
        // the alarm's detail again.
        assertTrue(AppRun.turn(land, "+port").findViewById(R.id.lay_evidence_detail).isShown());
    }

    @Test
    public void favouritesOfTheLoggedInUser() throws Exception {
        // Another user of this phone kept one.
        Map<String, String> kept = new HashMap<>();
        // A favourite kept under another user's key is stored first; keys are uuid_user, so this
        // entry must survive when admin's is removed.
        kept.put("A1001_driver", "{\"uuid\":\"A1001\",\"vehicleId\":\"10001\",\"hasEvidence\":1}");
        SharedPreferencesUtil.getInstance().putEvidenceMap(kept);
        ActiveSafetyFragment fragment = ActiveSafetyFragmentTest.openSafetyTab();

        // Kept from the evidence screen under "uuid_user".
        EvidenceCenterActivity evidence = openEvidence(fragment, 1);
        // Keeps A1003 under the logged-in admin's key; the toast confirms it was saved.
        evidence.findViewById(R.id.btn_evidence_favorite).performClick();
        assertEquals(evidence.getString(R.string.evidence_favorite_saved), ShadowToast.getTextOfLatestToast());
        evidence.onBackPressed();
        AppRun.run(200);

        // The favourites show this user's only, without search or filters; the star removes one.
        View view = fragment.getView();
        view.findViewById(R.id.btn_favorite).performClick();
        AppRun.run(200);
        // Only the logged-in user's entry shows, and the search bar is gone while favourites are
        // listed.
        assertEquals(List.of("A1003"), ActiveSafetyFragmentTest.rows(fragment));
        assertEquals(View.GONE, view.findViewById(R.id.lay_search).getVisibility());
        // In the favourites view the row's quick-deal star removes the entry; the stored map still
        // keeps the other user's one.
        ActiveSafetyFragmentTest.row(fragment, 0).findViewById(R.id.rl_item_fast_deal).performClick();
        AppRun.run(200);
        assertEquals(List.of(), ActiveSafetyFragmentTest.rows(fragment));
        assertEquals(Set.of("A1001_driver"), SharedPreferencesUtil.getInstance().getEvidenceMap().keySet());

        // Back to the alarms as they were.
        view.findViewById(R.id.btn_evidence_center).performClick();
        AppRun.run(200);
        assertEquals(List.of("A1002", "A1003"), ActiveSafetyFragmentTest.rows(fragment));
        assertEquals(View.VISIBLE, view.findViewById(R.id.lay_search).getVisibility());
    }

    /** The colour in the middle of the picture a view shows (0 for none). */
    private static int middle(ImageView view) {
        // Anything but a bitmap, including no drawable at all, gives 0, which matches neither
        // colour the test waits for.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void alarmPicturesFromThePlatform() throws Exception {
        ActiveSafetyFragment fragment = ActiveSafetyFragmentTest.openSafetyTab();
        // A1003's row shows its picture (a blue disc) from the platform; A1002, without one, the placeholder.
        ImageView thumbnail = ActiveSafetyFragmentTest.row(fragment, 1).findViewById(R.id.image);
        // The row's picture comes from the platform, so it is waited on; the placeholder of the
        // row without one is checked straight away.
        assertTrue("A1003's picture", AppRun.until(() -> middle(thumbnail) == 0xff1e64c8, 10_000));
        assertEquals(0xff9e9e9e, middle(ActiveSafetyFragmentTest.row(fragment, 0).findViewById(R.id.image)));

        // Its evidence shows it in the pictures' pager.
        ViewPager pager = openEvidence(fragment, 1).findViewById(R.id.vp_evidence_images);
        // One picture makes one page, whose image is the pager's first child.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView picture = pager.getChildAt(0).findViewById(R.id.image);
        assertTrue("the picture", AppRun.until(() -> middle(picture) == 0xff1e64c8, 10_000));
    }
}
