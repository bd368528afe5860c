// Stand-in for the ticketing SDK: builds the body of a V1 purchase request.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.SavedCard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PurchaseRequestV1Builder {
    private final Map<String, Object> body = new LinkedHashMap<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();

    PurchaseRequestV1Builder setUserIdentity(String appId, String accountId) {
        body.put("appId", appId);
        body.put("accountId", accountId);
        return this;
    }

    PurchaseRequestV1Builder setRequestReference(String reference) {
        body.put("requestReference", reference);
        return this;
    }

    PurchaseRequestV1Builder setAmount(Money amount) {
        body.put("amount", RequestParts.money(amount));
        return this;
    }

    PurchaseRequestV1Builder setProducts(Integer originStationId, Integer destinationStationId, List<LineItem> lineItems,
                                         String guestIdentity, String effectivePurchaseDateUtc) {
        body.put("products", RequestParts.products(originStationId, destinationStationId, lineItems, guestIdentity, effectivePurchaseDateUtc));
        return this;
    }

    PurchaseRequestV1Builder addSavedCard(Money amount, SavedCard savedCard) {
        Map<String, Object> payment = RequestParts.savedCard(savedCard);
        payment.put("amount", RequestParts.money(amount));
        payments.add(payment);
        return this;
    }

    /** A new card: only its last four digits and expiry go in the request body. */
    PurchaseRequestV1Builder addNewCard(Money amount, NewCardPaymentData card) {
        Map<String, Object> payment = new LinkedHashMap<>();
        String pan = card.getFullPAN() == null ? "" : card.getFullPAN();
        payment.put("cardNumberLast4", pan.substring(Math.max(0, pan.length() - 4)));
        payment.put("cardExpiryDate", card.getCardExpiryDate());
        payment.put("amount", RequestParts.money(amount));
        payments.add(payment);
        return this;
    }

    PurchaseRequestV1 build() {
        body.put("payments", payments);
        return new PurchaseRequestV1(body);
    }
}
