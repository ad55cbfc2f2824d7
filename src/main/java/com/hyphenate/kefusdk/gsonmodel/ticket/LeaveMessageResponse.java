package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson model of one page of tickets, each with its id and current assignee.
 */
public class LeaveMessageResponse {

    private List<EntitiesBean> entities;

    public static class EntitiesBean {
        private long id;
        private AssigneeBean assignee;

        public long getId() {
            return id;
        }

        public AssigneeBean getAssignee() {
            return assignee;
        }

        public static class AssigneeBean {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
