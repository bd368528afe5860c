// Stand-in for the ticketing SDK: whether a ticket is the one selected for validation.
package com.belsavik.justride.sdk.jobs.ticket.state;

import com.belsavik.justride.sdk.internal.models.ticket.TicketState;

public class SelectedForValidationPredicate {
    /** Only an active ticket can be selected for validation. */
    public boolean test(TicketState state, boolean selected) {
        return selected && state != null && state.isActiveOrPendingActive();
    }
}
