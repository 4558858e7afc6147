package com.symetia.calendar.listener;

import java.util.Date;

/**
 * What the calendar reports about the day picked on it.
 */
public interface OnItemClickListener {

    /** A day was tapped; it is now the selected day. */
    void OnItemClick(Date date);

    /** A day was held down. */
    void OnLongPressClick(Date date);

    /** What the selected day holds: recorded video, GPS positions. */
    void onClickData(boolean hasVideo, boolean hasGps);
}
