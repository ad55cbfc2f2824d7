/*
 * Bean that Gson turns into a comment request body; the outer class has setters only, while the
 * nested creator and attachment beans also have getters because other ticket models parse replies
 * into them.
 */
package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson request body of a new ticket comment: its text, its creator and its attached files. A
 * ticket's comments and creator are read back in the same form.
 */
public class NewCommentBody {

    private String content;
    private CreatorBean creator;
    /**
     * The list is kept as passed, so changes the caller makes before serializing still show in the
     * body.
     */
    private List<AttachmentsBean> attachments;

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreator(CreatorBean creator) {
        this.creator = creator;
    }

    public void setAttachments(List<AttachmentsBean> attachments) {
        this.attachments = attachments;
    }

    /**
     * Also the creator shape of parsed tickets and comments, so a renamed field here changes what
     * those replies fill in.
     */
    public static class CreatorBean {
        private String avatar;
        private String name;
        private String username;
        private String type;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public String getType() {
            return type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Shared with the comments reply as its attachment list, so its three names must match both
     * the request and the reply JSON.
     */
    public static class AttachmentsBean {
        private String type;
        private String name;
        private String url;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
