/*
 * Holds one calendar day's recording kind plus its GPS and video flags in public fields, and nests
 * the response type of the recording searches.
 */
package com.melbetra.forest.video.base.entity;

/**
 * One day of the playback calendar. property is the recording kind: 1 normal, 2-63 alarm, 64
 * locked.
 */
public class MonthData {

    public int year;
    public int month;
    public int day;
    public int property;
    public boolean isHasGps;
    public boolean isHasVideo;

    @Override
    public String toString() {
        // Month and day are printed without zero padding.
        return "MonthData{" + year + "-" + month + "-" + day + ", property=" + property + ", gps=" + isHasGps
                + ", video=" + isHasVideo + "}";
    }

    /**
     * The RESPONSE of the platform's recording searches: the days with recordings (yyyyMMdd) for a
     * calendar search, the recordings' start and end times (yyyyMMddHHmmss) for a day search;
     * the JSON keys are the field names.
     */
    public static class Calender {

        private String[] calenders;

        private String[] startTimes;

        private String[] endTimes;

        /**
         * Returns the stored array itself rather than a copy, so changes to it show up in this
         * object.
         */
        public String[] getCalenders() {
            return calenders;
        }

        public String[] getStartTimes() {
            return startTimes;
        }

        public String[] getEndTimes() {
            return endTimes;
        }
    }
}
