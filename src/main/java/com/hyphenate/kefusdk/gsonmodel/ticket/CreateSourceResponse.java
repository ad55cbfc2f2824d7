package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson model of the sources a ticket can be created from.
 */
public class CreateSourceResponse {

    private List<EntitiesBean> entities;

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
        /**
         * It is 0 when the JSON omits it.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
