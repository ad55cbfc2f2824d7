/*
 * Paging and filter state for leave message queries. getAgentIds turns the current mode and
 * selections into an agent id filter, and records in assigned whether that filter is the logged-in
 * agent.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.manager.main.LeaveMessageManager;
import com.hyphenate.util.TimeInfo;

public class LeaveMessageConfigEntity {
    public int page;
    public int PER_PAGE_WAIT_COUNT;
    public int assigned;
    public int statusIdIndex;
    public boolean customMode;
    public int selectedStatusIndex;
    public int selectedAgentIndex;
    public String visitorName;
    public int originTypeIndex;
    public TimeInfo currentTimeInfo;
    public int createSourceId;

    public LeaveMessageConfigEntity() {
        page = 0;
        PER_PAGE_WAIT_COUNT = 20;
        assigned = 0;
        statusIdIndex = -1;
        customMode = false;
        selectedStatusIndex = -1;
        selectedAgentIndex = -1;
        visitorName = "";
        originTypeIndex = -1;
        currentTimeInfo = new TimeInfo();
        createSourceId = -1;
    }

    /**
     * Overwrites assigned on every call, so read it after calling. With customMode true and
     * selectedAgentIndex 0, it returns "" and sets assigned to 0. With customMode false and
     * statusIdIndex equal to noTicketStatusId, it returns "0" and sets assigned to 0. Every other
     * case sets assigned to 1 and returns the current user's id.
     */
    public String getAgentIds() {
        if (customMode && selectedAgentIndex <= 0) {
            assigned = 0;
            return "";
        }

        if (!customMode && statusIdIndex == LeaveMessageManager.noTicketStatusId) {
            assigned = 0;
            return "0";
        }

        assigned = 1;
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        // With no logged-in user the result is "", while assigned stays 1.
        if (loginUser == null) return "";
        return loginUser.getUserId();
    }
}
