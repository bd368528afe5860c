// Stand-in for the ticketing SDK: builds the public TicketSummary. Values no caller reads are not kept.
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.Date;
import java.util.List;

class TicketSummaryBuilder {
    private String ticketId;
    private String productName;
    private String state;
    private Long validFrom;
    private Long validTo;

    TicketSummaryBuilder setTicketId(String v) { ticketId = v; return this; }
    TicketSummaryBuilder setProductName(String v) { productName = v; return this; }
    TicketSummaryBuilder setState(String v) { state = v; return this; }
    TicketSummaryBuilder setValidFrom(Long v) { validFrom = v; return this; }
    TicketSummaryBuilder setValidTo(Long v) { validTo = v; return this; }
    TicketSummaryBuilder setFareType(String v) { return this; }
    TicketSummaryBuilder setFinalisationDate(Long v) { return this; }
    TicketSummaryBuilder setExpectedFinalisationDate(Long v) { return this; }
    TicketSummaryBuilder setActivationStartDate(Long v) { return this; }
    TicketSummaryBuilder setActivationEndDate(Long v) { return this; }
    TicketSummaryBuilder setPrice(Price v) { return this; }
    TicketSummaryBuilder setSubBrandId(Integer v) { return this; }
    TicketSummaryBuilder setCompositeFareType(String v) { return this; }
    TicketSummaryBuilder setActivationsUsed(Integer v) { return this; }
    TicketSummaryBuilder setMaxActivations(Integer v) { return this; }
    TicketSummaryBuilder setPurchaseDate(Long v) { return this; }
    TicketSummaryBuilder setOriginStation(Station v) { return this; }
    TicketSummaryBuilder setDestinationStation(Station v) { return this; }
    TicketSummaryBuilder setViaStations(List<Station> v) { return this; }
    TicketSummaryBuilder setTicketStrapline(String v) { return this; }
    TicketSummaryBuilder setTicketSymbols(List<String> v) { return this; }
    TicketSummaryBuilder setProofOfEntitlement(String v) { return this; }
    TicketSummaryBuilder setExternalTicketReference(String v) { return this; }
    TicketSummaryBuilder setOriginalTicketId(String v) { return this; }
    TicketSummaryBuilder setSelfServiceRefundEnabled(Boolean v) { return this; }
    TicketSummaryBuilder setEligibleForImplicitActivation(boolean v) { return this; }

    TicketSummary build() throws TicketSummaryBuilderException {
        if (ticketId == null || state == null) {
            throw new TicketSummaryBuilderException("A ticket summary needs an id and a state");
        }
        return new TicketSummary(ticketId, productName, state,
                validFrom == null ? null : new Date(validFrom), validTo == null ? null : new Date(validTo));
    }
}
