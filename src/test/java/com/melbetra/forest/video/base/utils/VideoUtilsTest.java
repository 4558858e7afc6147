/*
 * Checks VideoUtils helpers under Robolectric: sorting a channel-status map into a list, splitting
 * list indexes into pages, adding one radio tip per page, sizing a VideoSurfaceView inside its
 * tile for each scale mode, and building play-time strings. The tip and surface checks build a
 * fresh Activity only to give the views a context. The surface check depends on order: the scale
 * is set first and is read when the parent tile is measured afterwards.
 */
package com.melbetra.forest.video.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel lists, pages, page tips, surface shapes and play times the video screens build on. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {
    private final VideoUtils videoUtils = VideoUtils.getInstance();

    @Test
    public void channelListsAndPages() {
        // The LinkedHashMap keeps the insertion order 5, 0, 2, so the ascending 0, 2, 5 asserted
        // below comes from getAllChannels sorting by channel number, not from the map.
        Map<Integer, ChannelInfo> status = new LinkedHashMap<>();
        for (int channel : new int[]{5, 0, 2}) {
            ChannelInfo info = new ChannelInfo();
            info.setChannel(channel);
            status.put(channel, info);
        }
        List<ChannelInfo> channels = videoUtils.getAllChannels(status);
        // The returned list must itself be Serializable, not just any List.
        assertTrue(channels instanceof Serializable);
        assertEquals(0, channels.get(0).getChannel());
        assertEquals(2, channels.get(1).getChannel());
        assertEquals(5, channels.get(2).getChannel());

        // Ten channels four to a page: two full pages, then a page of two (list indexes 8 and 9).
        assertEquals(Arrays.asList(4, 5, 6, 7), Arrays.asList(videoUtils.getChannelsMap(1, -1, 4).keySet().toArray()));
        // Page index 2 with 2 channels gives keys that are list indexes (2 × 4 + 0 = 8, 2 × 4 + 1
        // = 9) and values that are positions on the page (0, 1); the line above passes -1 as the
        // count and gets a full page, 4 to 7.
        Map<Integer, Integer> last = videoUtils.getChannelsMap(2, 2, 4);
        assertEquals(2, last.size());
        assertEquals(Integer.valueOf(0), last.get(8));
        assertEquals(Integer.valueOf(1), last.get(9));
        // With -1 and nine to a page, page 0 holds all nine indexes, 0 to 8.
        assertEquals(9, videoUtils.getChannelsMap(0, -1, 9).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioGroup tips = new RadioGroup(activity);
        videoUtils.addVideoTips(activity, tips, 3);
        assertEquals(3, tips.getChildCount());
        assertTrue(((RadioButton) tips.getChildAt(0)).isChecked());
        // A second call with 1 leaves one tip, not 3 + 1 = 4, so the old tips are removed before
        // new ones are added.
        videoUtils.addVideoTips(activity, tips, 1);
        assertEquals(1, tips.getChildCount());
    }

    @Test
    public void surfaceTakesTheScaleModesShapeInItsTile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout tile = new FrameLayout(activity);
        VideoSurfaceView surface = new VideoSurfaceView(activity);
        tile.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // 16:9 across the 400 px width gives 400 × 9 / 16 = 225 px of height, and 4:3 gives
        // exactly the 400 × 300 tile; a source ratio of 1 further down is bounded by the 300 px
        // height and comes out 300 × 300.
        assertEquals("400x225", shape(activity, tile, surface, VideoUtils.SCALE_16_9, 0));
        assertEquals("400x300", shape(activity, tile, surface, VideoUtils.SCALE_4_3, 0));
        // The source's own ratio, once the stream tells it; until then the tile is filled.
        assertEquals("300x300", shape(activity, tile, surface, VideoUtils.SCALE_SOURCE, 1f));
        assertEquals("400x300", shape(activity, tile, surface, VideoUtils.SCALE_SOURCE, 0f));
        // SCALE_FILL ignores the ratio it is given: ratio 1 still fills the whole 400 × 300 tile.
        assertEquals("400x300", shape(activity, tile, surface, VideoUtils.SCALE_FILL, 1f));
    }

    /**
     * Sets the scale mode for a four-tile frame on the surface, then measures the tile at exactly
     * 400 × 300 so the surface's measured size shows the result as "WxH"; the setting must come
     * before the measure pass to be seen.
     */
    private static String shape(Activity activity, FrameLayout tile, VideoSurfaceView surface, int scale, float ratio) {
        VideoUtils.setChannelImgSize(activity, VideoFrameType.GROUP_FOUR, scale, ratio, surface);
        tile.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        return surface.getMeasuredWidth() + "x" + surface.getMeasuredHeight();
    }

    @Test
    public void playTimesOfTheChosenDay() {
        // Video playback keeps compact times, track playback dashed ones; both name the same day.
        String videoStart = videoUtils.getPlayTime(2026, 12, 1, "000000", "");
        // With an empty separator date and time run together; with "-" the date is dashed and a
        // space parts it from the time, as the two expected strings show.
        String trackStart = videoUtils.getPlayTime(2026, 12, 1, "00:00:00", "-");
        assertEquals("20261201000000", videoStart);
        assertEquals("2026-12-01 00:00:00", trackStart);
        // DateUtils.formatDateTime turns the compact form into exactly the dashed one, so both
        // playbacks name the same instant.
        assertEquals(trackStart, DateUtils.formatDateTime(videoStart));
        assertEquals("20261201235959", videoUtils.getPlayTime(2026, 12, 1, "235959", ""));
        // A seek puts the time of day after the start's date: 08:45:30 of the day.
        assertEquals("20261201084530", videoStart.substring(0, 8) + VideoUtils.getSecond2Timestamp(8 * 3600 + 45 * 60 + 30, ""));
        // 3725 s is 1 h 2 min 5 s; each part is padded to two digits and joined by the separator.
        assertEquals("01:02:05", VideoUtils.getSecond2Timestamp(3725, ":"));
    }
}
