// Stand-in for the ticketing SDK: public summary of a ticket (built by TicketSummaryBuilder).
package com.belsavik.justride.sdk.models.wallet;

import java.util.Date;

public class TicketSummary {
    private final String ticketId;
    private final String productName;
    private final String state;
    private final Date validFrom;
    private final Date validTo;

    public TicketSummary(String ticketId, String productName, String state, Date validFrom, Date validTo) {
        this.ticketId = ticketId;
        this.productName = productName;
        this.state = state;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public String getTicketId() {
        return ticketId;
    }

    /** The name of the ticket's state, e.g. "LIVE". */
    public String getState() {
        return state;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }
}
