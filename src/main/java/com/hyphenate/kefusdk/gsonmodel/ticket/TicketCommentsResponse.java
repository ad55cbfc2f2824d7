/*
 * Gson target for a ticket's comment list whose entries reuse the creator and attachment beans of
 * the new-comment request.
 */
package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson model of a ticket's comments, each with its id and what NewCommentBody posts.
 */
public class TicketCommentsResponse {

    private List<EntitiesBean> entities;

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
        /**
         * Gson leaves 0 if the reply omits the id.
         */
        private long id;
        private String content;
        private NewCommentBody.CreatorBean creator;
        /**
         * Gson leaves it null when the key is absent, so callers must check before iterating.
         */
        private List<NewCommentBody.AttachmentsBean> attachments;

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public NewCommentBody.CreatorBean getCreator() {
            return creator;
        }

        public List<NewCommentBody.AttachmentsBean> getAttachments() {
            return attachments;
        }
    }
}
