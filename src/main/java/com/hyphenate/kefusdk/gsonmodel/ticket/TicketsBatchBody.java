package com.hyphenate.kefusdk.gsonmodel.ticket;

import java.util.List;

/**
 * Gson request body of a batch action on tickets: the action type, the target user and the tickets.
 */
public class TicketsBatchBody {

    private String type;
    private String userId;
    /**
     * Boxed Long to match the long ticket ids in LeaveMessageResponse. With default Gson a null
     * list is omitted from the body.
     */
    private List<Long> ticketIds;

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTicketIds(List<Long> ticketIds) {
        this.ticketIds = ticketIds;
    }
}
