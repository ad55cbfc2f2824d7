package com.hyphenate.kefusdk.gsonmodel.session;

import java.util.List;

/**
 * Gson model of a session's attributes (ip, region, userAgent, ...), each a name and a value.
 */
public class SessionExtraInfo {

    /**
     * Null when the reply has no entity array. Entries keep the JSON order.
     */
    private List<EntityBean> entity;

    public List<EntityBean> getEntity() {
        return entity;
    }

    public static class EntityBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
