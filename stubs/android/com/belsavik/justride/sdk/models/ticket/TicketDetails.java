// Stand-in for the ticketing SDK: details of one ticket.
package com.belsavik.justride.sdk.models.ticket;

public class TicketDetails {
    private final ActivationSummary activationSummary;

    public TicketDetails(ActivationSummary activationSummary) {
        this.activationSummary = activationSummary;
    }

    public ActivationSummary getActivationSummary() {
        return activationSummary;
    }
}
