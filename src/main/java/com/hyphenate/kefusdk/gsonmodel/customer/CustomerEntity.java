package com.hyphenate.kefusdk.gsonmodel.customer;

import java.util.List;

/**
 * Gson model of one page of the agent's customers, each with the fields the search filters on.
 */
public class CustomerEntity {

    /**
     * Null when the reply has no entities array.
     */
    private List<EntitiesBean> entities;

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
        private String customerId;
        private String nickname;
        private String username;
        /**
         * Tag ids arrive as Integer. UsersTagEntity holds them as long, so compare the two by
         * numeric value.
         */
        private List<Integer> customerTags;

        public String getCustomerId() {
            return customerId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public List<Integer> getCustomerTags() {
            return customerTags;
        }
    }
}
