package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson model of the ticket statuses of a project, with the page's element count.
 */
public class TicketStatusResponse {

    /**
     * The count the server reports, not one computed here. Use entities.size() for what was
     * actually parsed.
     */
    private int numberOfElements;
    private List<EntitiesBean> entities;

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
