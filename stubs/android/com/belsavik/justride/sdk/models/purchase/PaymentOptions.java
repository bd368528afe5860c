// Stand-in for the ticketing SDK: how an order can be paid.
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import java.util.List;

public class PaymentOptions {
    private final boolean canSave;
    private final boolean supports3ds;
    private final List<Card> savedCards;
    private final List<String> paymentTypes;
    private final List<WebPaymentOption> webPaymentOptions;
    private final StoredValueInfo storedValueInfo;

    public PaymentOptions(boolean canSave, boolean supports3ds, List<Card> savedCards, List<String> paymentTypes,
                          List<WebPaymentOption> webPaymentOptions, StoredValueInfo storedValueInfo) {
        this.canSave = canSave;
        this.supports3ds = supports3ds;
        this.savedCards = savedCards;
        this.paymentTypes = paymentTypes;
        this.webPaymentOptions = webPaymentOptions;
        this.storedValueInfo = storedValueInfo;
    }

    public boolean canSave() { return canSave; }
    public boolean supports3ds() { return supports3ds; }
    public List<Card> getSavedCards() { return savedCards; }
    public List<String> getPaymentTypes() { return paymentTypes; }
    public List<WebPaymentOption> getWebPaymentOptions() { return webPaymentOptions; }
}
