/*
 * Flattens an internal Ticket into the public TicketSummary model. apply pulls values from the
 * ticket's optional parts (activation details, composite, route and identity information) and uses
 * null for each part that is missing. It then feeds those values and the ticket's direct fields
 * into a TicketSummaryBuilder in one chain. Via stations pass through StationListBuilder before
 * being copied into a list.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.List;

import javax.annotation.Nonnull;

public class GetTicketSummaryFunction {

    @Nonnull
    public TicketSummary apply(@Nonnull final Ticket ticket) throws TicketSummaryBuilderException {
        final ActivationDetails activationDetails = ticket.getActivationDetails();

        final Long activationStartTimestamp;
        final Long activationEndTimestamp;
        final Integer activations;
        final Integer maxActivations;
        final boolean implicitActivation;
        // Without activation details, every activation field is null and implicit activation is
        // false, so such a ticket is reported as not eligible for implicit activation.
        if (activationDetails != null) {
            activationStartTimestamp = activationDetails.getActivationStartTimestamp();
            activationEndTimestamp = activationDetails.getActivationEndTimestamp();
            activations = activationDetails.getActivations();
            maxActivations = activationDetails.getMaxActivations();
            implicitActivation = activationDetails.isImplicitActivation();
        } else {
            implicitActivation = false;
            activationStartTimestamp = null;
            activationEndTimestamp = null;
            activations = null;
            maxActivations = null;
        }
        final String compositeFareType;
        if (ticket.getComposite() != null) {
            compositeFareType = ticket.getComposite().getFareType();
        } else {
            compositeFareType = null;
        }

        final Station originStation;
        final Station destinationStation;
        final List<Station> viaStations;
        // Only the route itself is optional: once a route exists, its origin and destination are
        // read without further null checks.
        if (ticket.getRoute() != null) {
            originStation = ticket.getRoute().getOriginStation().getStation();
            destinationStation = ticket.getRoute().getDestinationStation().getStation();
            // The via stations are first converted by StationListBuilder and then passed through
            // ImmutableLists.nullableCopyOf before they go into the summary.
            viaStations = ImmutableLists.nullableCopyOf(
                new StationListBuilder()
                    .withStationInternalList(ticket.getRoute().getAvailableViaStations())
                    .build()
            );
        } else {
            originStation = null;
            destinationStation = null;
            viaStations = null;
        }

        final String proofOfEntitlement;
        // Only the proof id is taken from the identity information, so a ticket without identity
        // information has no proof of entitlement in the summary.
        if(ticket.getIdentityInformation() != null) {
            proofOfEntitlement = ticket.getIdentityInformation().getProofId();
        } else {
            proofOfEntitlement = null;
        }

        // State, validity period and the remaining direct fields are read unconditionally, so the
        // ticket must have a state and a validity period. The state is passed on as its enum
        // constant name.
        return new TicketSummaryBuilder()
            .setFareType(ticket.getFareType())
            .setFinalisationDate(ticket.getFinalizationTimestamp())
            .setExpectedFinalisationDate(ticket.getExpectedFinalizationTimestamp())
            .setProductName(ticket.getProductName())
            .setState(ticket.getState().name())
            .setTicketId(ticket.getId())
            .setValidFrom(ticket.getValidityPeriod().getValidFromTimestamp())
            .setValidTo(ticket.getValidityPeriod().getValidToTimestamp())
            .setActivationStartDate(activationStartTimestamp)
            .setActivationEndDate(activationEndTimestamp)
            .setPrice(ticket.getPrice())
            .setSubBrandId(ticket.getSubBrandId())
            .setCompositeFareType(compositeFareType)
            .setActivationsUsed(activations)
            .setMaxActivations(maxActivations)
            .setPurchaseDate(ticket.getPurchasedTimestamp())
            .setOriginStation(originStation)
            .setDestinationStation(destinationStation)
            .setViaStations(viaStations)
            .setTicketStrapline(ticket.getTicketStrapline())
            .setTicketSymbols(ticket.getTicketSymbolIds())
            .setProofOfEntitlement(proofOfEntitlement)
            .setExternalTicketReference(ticket.getExternalTicketReference())
            .setOriginalTicketId(ticket.getOriginalTicketId())
            .setSelfServiceRefundEnabled(ticket.getSelfServiceRefundEnabled())
            .setEligibleForImplicitActivation(implicitActivation)
            .build();
    }
}
