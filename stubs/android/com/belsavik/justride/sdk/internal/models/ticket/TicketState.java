// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

public enum TicketState {
    BEFORE_VP, LIVE, LIVE_UNUSABLE, PENDING_ACTIVE, ACTIVE, CANCELLED, REFUNDED, USED, EXPIRED;

    /** Cancelled, refunded, used and expired tickets are final: they go to the history. */
    public boolean isFinalized() {
        return this == CANCELLED || this == REFUNDED || this == USED || this == EXPIRED;
    }

    public boolean isActiveOrPendingActive() {
        return this == ACTIVE || this == PENDING_ACTIVE;
    }
}
