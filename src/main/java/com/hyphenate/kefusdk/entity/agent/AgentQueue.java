/*
 * Plain data holder for one agent queue: ids, name, agent counts, timestamps and types.
 */
package com.hyphenate.kefusdk.entity.agent;

public class AgentQueue {

    public long tenantId ;
    public long queueId;
    public String queueName;
    public int totalAgentCount;
    public int onlineAgentCount;
    public long createDateTime;
    public long lastUpdateDateTime;
    public String queueType;
    public String queueGroupType;

}
