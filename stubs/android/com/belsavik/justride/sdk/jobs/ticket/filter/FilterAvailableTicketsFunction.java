// Stand-in for the ticketing SDK: the tickets still usable (not in a final state), active ones
// first, then in the strategy's order.
package com.belsavik.justride.sdk.jobs.ticket.filter;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.Strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterAvailableTicketsFunction {
    private final Strategy strategy;

    private FilterAvailableTicketsFunction(Strategy strategy) {
        this.strategy = strategy;
    }

    public List<Ticket> apply(List<Ticket> tickets) {
        List<Ticket> available = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if (ticket.getState() != null && !ticket.getState().isFinalized()) {
                available.add(ticket);
            }
        }
        Collections.sort(available, (a, b) -> {
            int active = Boolean.compare(b.getState().isActiveOrPendingActive(), a.getState().isActiveOrPendingActive());
            return active != 0 ? active : strategy.compare(a, b);
        });
        return available;
    }

    public static class Factory {
        public FilterAvailableTicketsFunction create(Strategy strategy) {
            return new FilterAvailableTicketsFunction(strategy);
        }
    }
}
