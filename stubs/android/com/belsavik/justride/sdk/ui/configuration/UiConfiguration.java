// Stand-in for the ticketing SDK: the configurations of its screens, shared by all its screens.
package com.belsavik.justride.sdk.ui.configuration;

import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket_info.TicketInfoScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.wallet.WalletScreenConfiguration;

public class UiConfiguration {
    private final TicketScreenConfiguration ticketScreenConfiguration = new TicketScreenConfiguration();
    private final TicketInfoScreenConfiguration ticketInfoScreenConfiguration = new TicketInfoScreenConfiguration();
    private final WalletScreenConfiguration walletScreenConfiguration = new WalletScreenConfiguration();

    public TicketScreenConfiguration getTicketScreenConfiguration() { return ticketScreenConfiguration; }
    public TicketInfoScreenConfiguration getTicketInfoScreenConfiguration() { return ticketInfoScreenConfiguration; }
    public WalletScreenConfiguration getWalletScreenConfiguration() { return walletScreenConfiguration; }
}
