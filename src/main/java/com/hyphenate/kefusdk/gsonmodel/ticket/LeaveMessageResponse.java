/*
 * Gson target for a ticket page; its status and creator reuse other ticket models, so those JSON
 * parts must share their shape.
 */
package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson model of one page of tickets, each with its id, current assignee, status, creator and
 * creation time.
 */
public class LeaveMessageResponse {

    private List<EntitiesBean> entities;

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
        private long id;
        private AssigneeBean assignee;
        /**
         * Parsed with the same id and name shape as the status list response.
         */
        private TicketStatusResponse.EntitiesBean status;
        private NewCommentBody.CreatorBean creator;
        /**
         * Kept as the raw string; nothing here parses it into a time.
         */
        private String createdAt;

        public long getId() {
            return id;
        }

        public AssigneeBean getAssignee() {
            return assignee;
        }

        public TicketStatusResponse.EntitiesBean getStatus() {
            return status;
        }

        public NewCommentBody.CreatorBean getCreator() {
            return creator;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        /**
         * Only the assignee's id is read; Gson drops the other JSON fields.
         */
        public static class AssigneeBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
