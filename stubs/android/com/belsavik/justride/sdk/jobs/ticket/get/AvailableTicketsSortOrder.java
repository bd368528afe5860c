// Stand-in for the ticketing SDK: order of the available tickets.
package com.belsavik.justride.sdk.jobs.ticket.get;

public enum AvailableTicketsSortOrder {
    RECENTLY_PURCHASED
}
