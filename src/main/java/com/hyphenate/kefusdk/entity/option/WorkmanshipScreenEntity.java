/*
 * Filter state for workmanship queries, like the workload filter but without a tech channel. Tag
 * ids default to "all" and the agent user id to null.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.util.TimeInfo;

public class WorkmanshipScreenEntity {
    private TimeInfo currentTimeInfo;
    private String currentTagIds;
    private String agentUserId;

    public WorkmanshipScreenEntity() {
        super();
        currentTimeInfo = new TimeInfo();
        currentTagIds = "all";
        agentUserId = null;
    }

    public void setCurrentTagIds(String currentTagIds) {
        this.currentTagIds = currentTagIds;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    /**
     * Changes the constructor's TimeInfo in place, and getCurrentTimeInfo returns that same
     * object, so earlier holders see the new range.
     */
    public void setCurrentTimeInfo(long start, long end) {
        this.currentTimeInfo.setStartTime(start);
        this.currentTimeInfo.setEndTime(end);
    }

    public TimeInfo getCurrentTimeInfo() {
        return currentTimeInfo;
    }

    public String getCurrentTagIds() {
        return currentTagIds;
    }

    public String getAgentUserId() {
        return agentUserId;
    }
}
