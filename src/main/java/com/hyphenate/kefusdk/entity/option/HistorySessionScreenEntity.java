/*
 * Filter settings for searching history sessions.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.kefusdk.entity.TechChannel;

public class HistorySessionScreenEntity {

    public long startTime;
    public long endTime;
    public String currentOriginType;
    public TechChannel currentTechChannel;
    public String currentVisitorName;
    public String currentTagIds;

    /**
     * Defaults are -1 for the start and end times, empty strings for origin type, visitor name and
     * tag ids, and no tech channel.
     */
    public HistorySessionScreenEntity() {
        super();
        startTime = -1;
        endTime = -1;
        currentOriginType = "";
        currentTechChannel = null;
        currentVisitorName = "";
        currentTagIds = "";
    }
}
