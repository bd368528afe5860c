// Stand-in for the ticketing SDK: the order tickets are listed in.
package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.Comparator;

public interface Strategy extends Comparator<Ticket> {
}
