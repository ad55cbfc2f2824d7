package com.hyphenate.util;

/**
 * Stand-in for the IM SDK's time range: a start and an end time in milliseconds, 0 when unset.
 */
public class TimeInfo {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
