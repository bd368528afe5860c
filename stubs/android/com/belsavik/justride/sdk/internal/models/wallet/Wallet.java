// Stand-in for the ticketing SDK: the local wallet's tickets.
package com.belsavik.justride.sdk.internal.models.wallet;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.ArrayList;
import java.util.List;

public class Wallet {
    private final List<Ticket> tickets = new ArrayList<>();

    public synchronized List<Ticket> getTickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized Ticket getTicket(String ticketId) {
        for (Ticket t : tickets) {
            if (t.getId() != null && t.getId().equals(ticketId)) {
                return t;
            }
        }
        return null;
    }

    /** The wallet becomes the list a sync brought. */
    public synchronized void replace(List<Ticket> synced) {
        tickets.clear();
        tickets.addAll(synced);
    }

    /** A ticket the backend answered with takes the place of the one of its id. */
    public synchronized void put(Ticket ticket) {
        Ticket old = getTicket(ticket.getId());
        if (old != null) {
            tickets.set(tickets.indexOf(old), ticket);
        } else {
            tickets.add(ticket);
        }
    }

    public synchronized void clear() {
        tickets.clear();
    }
}
