/*
 * Stateless helpers for the video screens: ordering channels, building the page tips of a
 * RadioGroup, mapping channel indexes to grid slots, choosing a surface aspect ratio and
 * formatting times. The instance methods are reached through the single object from getInstance.
 * setChannelImgSize only chooses a ratio; VideoSurfaceView does the fitting when it measures
 * itself.
 */
package com.melbetra.forest.video.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Channel lists and pages, page tips, surface sizing and time text for the video screens.
 */
public class VideoUtils {

    /** Scale modes of the video pop window: fill the tile, 4:3, 16:9, the source's own ratio. */
    public static final int SCALE_FILL = 0;
    /**
     * These values are what VideoPopWindow hands its listener and what setChannelImgSize switches
     * on.
     */
    public static final int SCALE_4_3 = 1;
    public static final int SCALE_16_9 = 2;
    public static final int SCALE_SOURCE = 3;

    private static final VideoUtils INSTANCE = new VideoUtils();

    private VideoUtils() {
    }

    public static VideoUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isPortrait(Context context) {
        // Anything but landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The channels of the strip in channel order, as a serializable list for fragment arguments.
     */
    public List<ChannelInfo> getAllChannels(Map<Integer, ChannelInfo> channelStatus) {
        // The values are copied, so sorting leaves the map untouched; channels are ordered by
        // getChannel, ascending, whatever the map's own order.
        List<ChannelInfo> channels = new ArrayList<>(channelStatus.values());
        Collections.sort(channels, new Comparator<ChannelInfo>() {
            @Override
            public int compare(ChannelInfo left, ChannelInfo right) {
                return Integer.compare(left.getChannel(), right.getChannel());
            }
        });
        return channels;
    }

    /**
     * One tip per page under the video, the first one checked; the pagers check the tip of the page
     * scrolled to.
     */
    public void addVideoTips(Context context, RadioGroup tipsGroup, int pages) {
        if (tipsGroup == null) {
            return;
        }
        // Old tips are removed first, so calling again with a new page count rebuilds the row
        // instead of adding to it.
        tipsGroup.removeAllViews();
        int size = context.getResources().getDimensionPixelSize(R.dimen.video_tip_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.video_tip_margin);
        for (int page = 0; page < pages; page++) {
            RadioButton tip = new RadioButton(context);
            // With no radio circle, the background selector alone shows checked and unchecked;
            // tips are not clickable, so only code moves the check.
            tip.setButtonDrawable(null);
            tip.setBackgroundResource(R.drawable.video_tip_selector);
            tip.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            tipsGroup.addView(tip, params);
        }
        // With zero pages the group stays empty and nothing is checked.
        if (pages > 0) {
            ((RadioButton) tipsGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * The slots of one page of a channel grid: key = the channel's index in the channel list, value
     * = its slot on the page. lastPageCount is how many channels the page holds, -1 for a full
     * page; e.g. page 1, 2, 4 gives {4=0, 5=1}.
     */
    public Map<Integer, Integer> getChannelsMap(int page, int lastPageCount, int channelsPerPage) {
        // For a full page, page 0, -1, 4 gives {0=0, 1=1, 2=2, 3=3}; the LinkedHashMap keeps the
        // slots in order.
        int count = lastPageCount == -1 ? channelsPerPage : lastPageCount;
        LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        for (int slot = 0; slot < count; slot++) {
            channelsMap.put(page * channelsPerPage + slot, slot);
        }
        return channelsMap;
    }

    /**
     * Gives a video surface the shape of the chosen scale mode; the surface then fits that shape
     * into its tile. In SCALE_SOURCE mode ratio is the stream's width / height, and a ratio not
     * known yet (0) fills the tile.
     */
    public static void setChannelImgSize(Activity activity, VideoFrameType frameType, int scale, float ratio,
                                         VideoSurfaceView surfaceView) {
        if (activity == null || surfaceView == null) {
            return;
        }
        float aspect;
        switch (scale) {
            case SCALE_4_3:
                aspect = 4f / 3f;
                break;
            case SCALE_16_9:
                aspect = 16f / 9f;
                break;
            case SCALE_SOURCE:
                // Only a positive, finite ratio is used; 0, negative, NaN or infinite ratios fill
                // the tile.
                aspect = ratio > 0 && !Float.isInfinite(ratio) ? ratio : 0f;
                break;
            // Unknown modes fill the tile, as SCALE_FILL does.
            default:
                aspect = 0f;
                break;
        }
        // setAspectRatio relays out only on a change, so applying the same mode again costs no
        // layout.
        surfaceView.setAspectRatio(aspect);
    }

    /**
     * Seconds of the day as hours, minutes and seconds joined by separator, e.g. 3725 with ":"
     * gives "01:02:05" and with "" gives "010205".
     */
    public static String getSecond2Timestamp(int seconds, String separator) {
        // Hours are not wrapped at 24: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d%s%02d%s%02d", seconds / 3600, separator, seconds % 3600 / 60,
                separator, seconds % 60);
    }

    /**
     * A play time of the given day: with an empty join "yyyyMMdd" + time (e.g. "20261201000000"),
     * otherwise "yyyy-MM-dd" joined by join, a space and time (e.g. "2026-12-01 00:00:00").
     */
    public String getPlayTime(int year, int month, int day, String time, String join) {
        String date = String.format(Locale.US, "%04d%s%02d%s%02d", year, join, month, join, day);
        // join decides both the date separator and whether a space comes before time; month and
        // day are printed as given, zero-padded to two digits.
        return join.isEmpty() ? date + time : date + " " + time;
    }
}
