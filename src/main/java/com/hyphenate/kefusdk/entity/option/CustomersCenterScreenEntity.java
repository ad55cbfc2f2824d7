/*
 * Filter settings for a customer list query, starting with empty strings, a fresh TimeInfo and
 * pages of 15 entries.
 */
package com.hyphenate.kefusdk.entity.option;

import com.hyphenate.util.TimeInfo;

public class CustomersCenterScreenEntity {
    public String visitorName;
    public String userTagIds;
    public String userName;
    public TimeInfo timeRange;
    public int PER_PAGE_COUNT;

    public CustomersCenterScreenEntity() {
        visitorName = "";
        userTagIds = "";
        userName = "";
        timeRange = new TimeInfo();
        PER_PAGE_COUNT = 15;
    }
}
