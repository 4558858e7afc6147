/*
 * Carries a device's video settings between screens as a Parcelable. The constructor fills all
 * seven fields, writeToParcel writes them, and the Parcel constructor reads them back in the same
 * order. Only curChannel and frameType can change after construction.
 */
package com.melbetra.forest.video.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a video fragment is opened for: the device, its channel counts, the channel masks and the
 * layout. showChannel and visibleChannel are bit masks (bit n = channel n); curChannel is the
 * focused channel.
 */
public class Account implements Parcelable {

    private String devName;
    /**
     * Travels only through the parcel; no getter exposes it.
     */
    private int channelCount;
    private int realChannelCount;
    /**
     * For example, 0b0101 (5) selects channels 0 and 2.
     */
    private int showChannel;
    private int curChannel;
    private int visibleChannel;
    /**
     * Holds a VideoFrameType.get() value, 1 or 4.
     */
    private int frameType;

    public Account(String devName, int channelCount, int realChannelCount, int showChannel, int curChannel,
                   int visibleChannel, int frameType) {
        this.devName = devName;
        this.channelCount = channelCount;
        this.realChannelCount = realChannelCount;
        this.showChannel = showChannel;
        this.curChannel = curChannel;
        this.visibleChannel = visibleChannel;
        this.frameType = frameType;
    }

    protected Account(Parcel in) {
        // Must read in exactly writeToParcel's order. Swapping two int reads would load one
        // field's value into another without any error.
        devName = in.readString();
        channelCount = in.readInt();
        realChannelCount = in.readInt();
        showChannel = in.readInt();
        curChannel = in.readInt();
        visibleChannel = in.readInt();
        frameType = in.readInt();
    }

    /**
     * Parcelable types need this static CREATOR field so they can be rebuilt from a Parcel.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public String getDevName() {
        return devName;
    }

    /**
     * The channels shown on screen (the device's channels less the hidden ones).
     */
    public int getRealChannelCount() {
        return realChannelCount;
    }

    public int getShowChannel() {
        return showChannel;
    }

    public int getCurChannel() {
        return curChannel;
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    public int getVisibleChannel() {
        return visibleChannel;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devName);
        dest.writeInt(channelCount);
        dest.writeInt(realChannelCount);
        dest.writeInt(showChannel);
        dest.writeInt(curChannel);
        dest.writeInt(visibleChannel);
        dest.writeInt(frameType);
    }
}
