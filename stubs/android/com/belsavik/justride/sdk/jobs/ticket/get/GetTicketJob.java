// Stand-in for the ticketing SDK: one ticket of the local wallet.
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;

public class GetTicketJob {
    private final Wallet wallet;

    public GetTicketJob(Wallet wallet) {
        this.wallet = wallet;
    }

    public JobResult<Ticket> execute(String ticketId) {
        Ticket ticket = wallet.getTicket(ticketId);
        if (ticket == null) {
            return new JobResult<>(null, new TicketValidationError(TicketValidationError.CODE_TICKET_NOT_FOUND, "No ticket " + ticketId));
        }
        return new JobResult<>(ticket, null);
    }
}
