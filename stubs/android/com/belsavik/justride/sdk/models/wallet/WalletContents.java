// Stand-in for the ticketing SDK: the wallet's tickets in a final state (used, expired...).
package com.belsavik.justride.sdk.models.wallet;

import java.util.List;

public class WalletContents {
    private final List<TicketSummary> finalState;

    public WalletContents(List<TicketSummary> finalState) {
        this.finalState = finalState;
    }

    public List<TicketSummary> getFinalState() {
        return finalState;
    }
}
