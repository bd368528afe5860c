// Stand-in for the ticketing SDK: the tickets in a final state, latest finalised first.
package com.belsavik.justride.sdk.jobs.ticket.filter;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterHistoricalTicketsFunction {
    public List<Ticket> apply(List<Ticket> tickets) {
        List<Ticket> history = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if (ticket.getState() != null && ticket.getState().isFinalized()) {
                history.add(ticket);
            }
        }
        Collections.sort(history, (a, b) -> Long.compare(
                b.getFinalizationTimestamp() == null ? Long.MIN_VALUE : b.getFinalizationTimestamp(),
                a.getFinalizationTimestamp() == null ? Long.MIN_VALUE : a.getFinalizationTimestamp()));
        return history;
    }
}
