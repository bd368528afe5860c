// Stand-in for the ticketing SDK: a ticket summary lacks a required value.
package com.belsavik.justride.sdk.jobs.ticket.get;

public class TicketSummaryBuilderException extends Exception {
    public TicketSummaryBuilderException(String message) {
        super(message);
    }
}
