// Stand-in for the ticketing SDK: outcome of a card payment.
package com.belsavik.justride.sdk.models.purchase;

public class PaymentResponse {
    private final String outcome;
    private final String purchaseId;
    private final String merchantReference;
    private final ThreeDS1Challenge threeDS1Challenge;

    public PaymentResponse(String outcome, String purchaseId, String merchantReference, ThreeDS1Challenge threeDS1Challenge) {
        this.outcome = outcome;
        this.purchaseId = purchaseId;
        this.merchantReference = merchantReference;
        this.threeDS1Challenge = threeDS1Challenge;
    }
}
