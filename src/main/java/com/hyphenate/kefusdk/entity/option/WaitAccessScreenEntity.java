/*
 * Filter settings for the waiting access list. By default the start and end times are -1, origin
 * type and visitor name are empty, and there is no tech channel.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.kefusdk.entity.TechChannel;

public class WaitAccessScreenEntity {
    public long startTime;
    public long endTime;
    public String currentOriginType;
    public String currentVisitorName;
    public TechChannel currentTechChannel;

    public WaitAccessScreenEntity() {
        super();
        startTime = -1;
        endTime = -1;
        currentOriginType = "";
        currentVisitorName = "";
        currentTechChannel = null;
    }

}
