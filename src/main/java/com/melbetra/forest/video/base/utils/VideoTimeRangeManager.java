/*
 * A process-wide holder of a single reference: set replaces the whole map, and get returns it as
 * stored, or null before the first set.
 */
package com.melbetra.forest.video.base.utils;

import java.util.List;
import java.util.Map;

/**
 * Holds the recorded ranges of the playback being shown, per track key. newInstance() hands out
 * the one shared holder, so what one caller sets the next one reads.
 */
public class VideoTimeRangeManager {

    private static final VideoTimeRangeManager INSTANCE = new VideoTimeRangeManager();

    /**
     * volatile, so a map set on one thread is seen by get on another; the map itself is kept as
     * given, and later changes to it show through.
     */
    private volatile Map<Integer, List<Timestamp>> mTimeRanges;

    private VideoTimeRangeManager() {
    }

    public static VideoTimeRangeManager newInstance() {
        return INSTANCE;
    }

    public void set(Map<Integer, List<Timestamp>> timeRanges) {
        mTimeRanges = timeRanges;
    }

    public Map<Integer, List<Timestamp>> get() {
        return mTimeRanges;
    }
}
