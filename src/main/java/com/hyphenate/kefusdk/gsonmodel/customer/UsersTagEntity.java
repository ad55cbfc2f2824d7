/*
 * Gson target holding a list of tag id and name pairs, read only through getters.
 */
package com.hyphenate.kefusdk.gsonmodel.customer;

import java.util.List;

/**
 * Gson model of the tenant's visitor tags.
 */
public class UsersTagEntity {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * Gson leaves 0 here and null in tagName when the JSON lacks them.
         */
        private long tagId;
        private String tagName;

        public long getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
