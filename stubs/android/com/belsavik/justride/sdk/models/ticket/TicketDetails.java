// Stand-in for the ticketing SDK: details of one ticket.
package com.belsavik.justride.sdk.models.ticket;

import java.util.Collections;
import java.util.List;

public class TicketDetails {
    private final ActivationSummary activationSummary;
    private final List<BarcodeSummary> barcodeSummaries;
    private final boolean selectedForValidation;

    public TicketDetails(ActivationSummary activationSummary) {
        this(activationSummary, Collections.<BarcodeSummary>emptyList(), false);
    }

    public TicketDetails(ActivationSummary activationSummary, List<BarcodeSummary> barcodeSummaries, boolean selectedForValidation) {
        this.activationSummary = activationSummary;
        this.barcodeSummaries = barcodeSummaries;
        this.selectedForValidation = selectedForValidation;
    }

    public List<BarcodeSummary> getBarcodeSummaries() {
        return barcodeSummaries;
    }

    public boolean isSelectedForValidation() {
        return selectedForValidation;
    }

    public ActivationSummary getActivationSummary() {
        return activationSummary;
    }
}
