// Stand-in for the ticketing SDK: outcome of a wallet sync.
package com.belsavik.justride.sdk.models.wallet;

public class WalletStatus {
    private final int ticketCount;

    public WalletStatus(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public int getTicketCount() {
        return ticketCount;
    }
}
