/*
 * Bean for one option row: each field pairs with a column of the options table, and the accessors
 * copy values in and out without checks.
 */
package com.hyphenate.kefusdk.entity.option;

/**
 * One tenant option, as the options table stores it.
 */
public class OptionEntity {
    /**
     * Holds the row's id, the table's TEXT primary key, so two entities with the same optionId
     * describe one row.
     */
    private String optionId;
    private int tenantId;
    private String optionName;
    private String optionValue;
    /**
     * Both times stay strings, matching their TEXT columns; nothing here parses or compares them.
     */
    private String createDateTime;
    private String lastUpdateDateTime;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getLastUpdateDateTime() {
        return lastUpdateDateTime;
    }

    public void setLastUpdateDateTime(String lastUpdateDateTime) {
        this.lastUpdateDateTime = lastUpdateDateTime;
    }
}
