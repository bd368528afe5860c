// Stand-in for the ticketing SDK: builds the body of a V2 (3-D Secure) purchase request.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV2;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.SavedCard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PurchaseRequestV2Builder {
    private final Map<String, Object> body = new LinkedHashMap<>();

    PurchaseRequestV2Builder setAuthRequestForSavedCard(Money amount, String returnUrl, SavedCard savedCard, String reference,
                                                        String appId, String accountId, List<String> supported3DSVersions) {
        Map<String, Object> auth = RequestParts.savedCard(savedCard);
        auth.put("amount", RequestParts.money(amount));
        auth.put("returnUrl", returnUrl);
        auth.put("requestReference", reference);
        auth.put("appId", appId);
        auth.put("accountId", accountId);
        auth.put("supported3DSVersions", supported3DSVersions);
        body.put("authRequest", auth);
        return this;
    }

    PurchaseRequestV2Builder setProducts(Integer originStationId, Integer destinationStationId, List<LineItem> lineItems,
                                         String guestIdentity, String effectivePurchaseDateUtc) {
        body.put("products", RequestParts.products(originStationId, destinationStationId, lineItems, guestIdentity, effectivePurchaseDateUtc));
        return this;
    }

    PurchaseRequestV2 build() {
        return new PurchaseRequestV2(body);
    }
}
