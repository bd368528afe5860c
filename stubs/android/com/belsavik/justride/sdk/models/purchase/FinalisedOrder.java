// Stand-in for the ticketing SDK: an order ready to be paid (its id at the backend and how it can be paid).
package com.belsavik.justride.sdk.models.purchase;

public class FinalisedOrder {
    private final String orderId;
    private final PaymentOptions paymentOptions;

    public FinalisedOrder(String orderId, PaymentOptions paymentOptions) {
        this.orderId = orderId;
        this.paymentOptions = paymentOptions;
    }

    public String getOrderId() { return orderId; }
    public PaymentOptions getPaymentOptions() { return paymentOptions; }
}
