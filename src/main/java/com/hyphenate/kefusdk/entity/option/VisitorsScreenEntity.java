/*
 * Holds a visitor screen's time range and channel string, and the channel starts as V_ORIGINTYPE.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.util.TimeInfo;

public class VisitorsScreenEntity {
    private TimeInfo currentTimeInfo;
    private String currentChannelString;

    public VisitorsScreenEntity() {
        super();
        currentTimeInfo = new TimeInfo();
        currentChannelString = "V_ORIGINTYPE";
    }

    public void setCurrentChannelString(String currentChannelString) {
        this.currentChannelString = currentChannelString;
    }

    /**
     * Updates the existing TimeInfo in place rather than replacing it, so a TimeInfo got earlier
     * from getCurrentTimeInfo sees the new range.
     */
    public void setCurrentTimeInfo(long start, long end) {
        this.currentTimeInfo.setStartTime(start);
        this.currentTimeInfo.setEndTime(end);
    }

    public TimeInfo getCurrentTimeInfo() {
        return currentTimeInfo;
    }

    public String getCurrentChannelString() {
        return currentChannelString;
    }

}
