/*
 * Serializable data holder for a skill group's id, tenant, name, info and channel type.
 */
package com.hyphenate.kefusdk.entity;

import java.io.Serializable;

/**
 * 功能描述：技能组
 */
public class TechChannel implements Serializable {


    public int    techChannelId;
    public int    tenantId;
    public String name;
    public String info;
    public String techChannelType;

}
