/*
 * Mutable bean for one channel's state. Every field has a getter and setter except enable, which
 * has only a getter.
 */
package com.melbetra.forest.video.base.entity;

import java.io.Serializable;

/**
 * One channel of the channel strip: its number, when it was selected (0 = never) and whether it
 * plays. enable is never set by the app, so it stays false.
 */
public class ChannelInfo implements Serializable {

    private int channel;
    private long time;
    private boolean play;
    private boolean enable;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        // Stores any long. 0 is taken to mean the channel was never selected.
        this.time = time;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public String toString() {
        // enable is left out of the text.
        return "ChannelInfo{channel=" + channel + ", time=" + time + ", play=" + play + "}";
    }
}
