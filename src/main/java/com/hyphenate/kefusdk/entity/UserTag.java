/*
 * Serializable tag with an id, a name and a checked flag.
 */
package com.hyphenate.kefusdk.entity;

import java.io.Serializable;

public class UserTag implements Serializable {
    public long tagId;
    public String tagName;
    public boolean checked;

}
