/*
 * Holds one category record with ids, parent, name, description, color, deleted flag, time strings
 * and tenant; subCategorys nests further HDCategorySummary entries to form a tree.
 */
package com.hyphenate.kefusdk.entity;

import java.io.Serializable;
import java.util.List;

public class HDCategorySummary implements Serializable {
    public long id;

    public long parentId;

    public String name;

    public String description;

    public long color;

    public boolean deleted;

    public String createDateTime;

    public String lastUpdateDateTime;

    public long tenantId;

    public boolean hasChildren;

    public String rootName;

    public List<HDCategorySummary> subCategorys;
}
