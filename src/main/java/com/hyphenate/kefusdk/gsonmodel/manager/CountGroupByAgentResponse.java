package com.hyphenate.kefusdk.gsonmodel.manager;

/**
 * Count for one agent, with the agent's user id and display name. Field names must match the JSON
 * keys.
 */
public class CountGroupByAgentResponse {

    /**
     * count : 0
     */

    private int count;
    private String agentUserId;
    private String agentNiceName;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getAgentNiceName() {
        return agentNiceName;
    }

    public void setAgentNiceName(String agentNiceName) {
        this.agentNiceName = agentNiceName;
    }
}
