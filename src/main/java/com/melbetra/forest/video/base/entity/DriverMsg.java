/*
 * Mutable bean for one driver sign record, with plain getters and setters and no checks on status
 * or time.
 */
package com.melbetra.forest.video.base.entity;

/**
 * One driver sign record: status 1 is a sign-in, 2 a sign-off; time is in epoch seconds.
 */
public class DriverMsg {

    private String driverName;
    /**
     * In epoch seconds, so multiply by 1000 before passing it to java.util.Date or any other
     * millisecond API.
     */
    private long time;
    private int status;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
