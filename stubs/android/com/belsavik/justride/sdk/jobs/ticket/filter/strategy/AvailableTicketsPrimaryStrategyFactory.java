// Stand-in for the ticketing SDK: the order of the available tickets for a configured sort order.
package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.jobs.ticket.get.AvailableTicketsSortOrder;

public class AvailableTicketsPrimaryStrategyFactory {
    /** RECENTLY_PURCHASED (the only order): newest purchase first, tickets without a date last. */
    public Strategy create(AvailableTicketsSortOrder sortOrder) {
        return (a, b) -> Long.compare(
                b.getPurchasedTimestamp() == null ? Long.MIN_VALUE : b.getPurchasedTimestamp(),
                a.getPurchasedTimestamp() == null ? Long.MIN_VALUE : a.getPurchasedTimestamp());
    }
}
