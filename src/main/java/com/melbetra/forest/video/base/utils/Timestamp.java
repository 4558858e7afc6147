/*
 * An immutable value: the three fields are set once in the constructor and only read after that,
 * so a range can be shared between lists and threads.
 */
package com.melbetra.forest.video.base.utils;

/**
 * One recorded range on the playback seek bar, in seconds of the day; type is the recording kind
 * (0 normal).
 */
public class Timestamp {

    private final int startSeconds;
    private final int endSeconds;
    private final int type;

    public Timestamp(int startSeconds, int endSeconds, int type) {
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
        this.type = type;
    }

    public int getStartSeconds() {
        return startSeconds;
    }

    public int getEndSeconds() {
        return endSeconds;
    }

    public int getType() {
        return type;
    }
}
