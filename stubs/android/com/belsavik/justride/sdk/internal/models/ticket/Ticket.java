// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;

public class Ticket {
    private String id;
    private String productName;
    private String fareType;
    private Integer subBrandId;
    private TicketState state;
    private ValidityPeriod validityPeriod;
    private Price price;
    private Composite composite;
    private ActivationDetails activationDetails;
    private Route route;
    private List<Payload> payloads;
    private IdentityInformation identityInformation;
    private Long finalizationTimestamp;
    private Long expectedFinalizationTimestamp;
    private Long purchasedTimestamp;
    private Long usagePeriodExpiry;
    private String ticketStrapline;
    private List<String> ticketSymbolIds;
    private String externalTicketReference;
    private String originalTicketId;
    private Boolean selfServiceRefundEnabled;

    public String getId() { return id; }
    public String getProductName() { return productName; }
    public String getFareType() { return fareType; }
    public Integer getSubBrandId() { return subBrandId; }
    public TicketState getState() { return state; }
    public ValidityPeriod getValidityPeriod() { return validityPeriod; }
    public Price getPrice() { return price; }
    public Composite getComposite() { return composite; }
    public ActivationDetails getActivationDetails() { return activationDetails; }
    public Route getRoute() { return route; }
    public List<Payload> getPayloads() { return payloads; }
    public IdentityInformation getIdentityInformation() { return identityInformation; }
    public Long getFinalizationTimestamp() { return finalizationTimestamp; }
    public Long getExpectedFinalizationTimestamp() { return expectedFinalizationTimestamp; }
    public Long getPurchasedTimestamp() { return purchasedTimestamp; }
    public Long getUsagePeriodExpiry() { return usagePeriodExpiry; }
    public String getTicketStrapline() { return ticketStrapline; }
    public List<String> getTicketSymbolIds() { return ticketSymbolIds; }
    public String getExternalTicketReference() { return externalTicketReference; }
    public String getOriginalTicketId() { return originalTicketId; }
    public Boolean getSelfServiceRefundEnabled() { return selfServiceRefundEnabled; }

    /** Local activation: the ticket becomes active, its first activation time is kept. */
    public void activate(long now) {
        state = TicketState.ACTIVE;
        if (activationDetails == null) {
            activationDetails = new ActivationDetails();
        }
        activationDetails.recordActivation(now);
    }

    /** A barcode payload of the ticket. */
    public static class Payload {
        public String payload;
        public String encodingType;
        public String encodingFormat;
        public String symbology;
        public String name;
        public boolean isPrimary;
        public boolean isDynamic;
    }

    public static class IdentityInformation {
        private String proofId;

        public String getProofId() { return proofId; }
    }
}
