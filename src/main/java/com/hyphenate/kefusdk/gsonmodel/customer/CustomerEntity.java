package com.hyphenate.kefusdk.gsonmodel.customer;

import java.util.List;

/**
 * Gson model of one page of the agent's customers.
 */
public class CustomerEntity {

    private List<EntitiesBean> entities;

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public static class EntitiesBean {
    }
}
