// Stand-in for the ticketing SDK: how a stored-value top-up can be paid.
package com.belsavik.justride.sdk.models.storedvalue;

import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.WebPaymentOption;

import java.util.List;

public class TopUpPaymentOptions {
    private final boolean supports3ds;
    private final boolean canSave;
    private final List<Card> savedCards;
    private final List<String> paymentTypes;
    private final List<WebPaymentOption> webPaymentOptions;

    public TopUpPaymentOptions(boolean supports3ds, boolean canSave, List<Card> savedCards,
                               List<String> paymentTypes, List<WebPaymentOption> webPaymentOptions) {
        this.supports3ds = supports3ds;
        this.canSave = canSave;
        this.savedCards = savedCards;
        this.paymentTypes = paymentTypes;
        this.webPaymentOptions = webPaymentOptions;
    }

    public List<String> getPaymentTypes() { return paymentTypes; }
}
