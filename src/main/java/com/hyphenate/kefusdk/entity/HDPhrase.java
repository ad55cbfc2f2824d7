/*
 * Holds one phrase entry with ids, owner, parent, brief and text, flags, time strings and a seq
 * value; children nests further HDPhrase entries to form a tree.
 */
package com.hyphenate.kefusdk.entity;

import java.io.Serializable;
import java.util.List;

public class HDPhrase implements Serializable {
    public long id;

    public long tenantId;

    public String agentUserId;

    public long parentId;

    public String brief;

    public String phrase;

    public boolean deleted;

    public String createDateTime;

    public String lastUpdateTime;

    public boolean hasChildren;

    public boolean leaf;

    public List<HDPhrase> children;

    public int seq;
}
