/*
 * Filter state for workload queries, kept in private fields behind setters and getters. Tag ids
 * start as "all", while the tech channel and agent user id start as null. Until their setters are
 * called, getAgentUserId and getCurrentTechChannel return null.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.kefusdk.entity.TechChannel;
import com.hyphenate.util.TimeInfo;

public class WorkloadScreenEntity {
    private TimeInfo currentTimeInfo;
    private String currentTagIds;
    private TechChannel currentTechChannel;
    private String agentUserId;

    public WorkloadScreenEntity() {
        super();
        currentTimeInfo = new TimeInfo();
        currentTagIds = "all";
        currentTechChannel = null;
        agentUserId = null;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public void setCurrentTagIds(String currentTagIds) {
        this.currentTagIds = currentTagIds;
    }

    public void setCurrentTechChannel(TechChannel currentTechChannel) {
        this.currentTechChannel = currentTechChannel;
    }

    /**
     * Writes start and end into the TimeInfo created in the constructor. getCurrentTimeInfo hands
     * out that same object, so anyone holding it sees later changes.
     */
    public void setCurrentTimeInfo(long start, long end) {
        this.currentTimeInfo.setStartTime(start);
        this.currentTimeInfo.setEndTime(end);
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public String getCurrentTagIds() {
        return currentTagIds;
    }

    public TechChannel getCurrentTechChannel() {
        return currentTechChannel;
    }

    public TimeInfo getCurrentTimeInfo() {
        return currentTimeInfo;
    }


}
