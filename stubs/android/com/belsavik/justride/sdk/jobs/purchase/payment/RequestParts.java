// Stand-in for the ticketing SDK: parts shared by the purchase request bodies.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.SavedCard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RequestParts {
    private RequestParts() {}

    static Map<String, Object> money(Money money) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", money == null ? null : money.getAmount());
        m.put("currencyCode", money == null ? null : money.getCurrencyCode());
        return m;
    }

    static Map<String, Object> savedCard(SavedCard card) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("savedCardId", card.getSavedCardId());
        m.put("securityCode", card.getSecurityCode());
        return m;
    }

    static Map<String, Object> products(Integer originStationId, Integer destinationStationId, List<LineItem> lineItems,
                                        String guestIdentity, String effectivePurchaseDateUtc) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (LineItem item : lineItems) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("productReference", item.getProduct().getExternalProductReference());
            i.put("quantity", item.getQuantity());
            items.add(i);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("originStationId", originStationId);
        m.put("destinationStationId", destinationStationId);
        m.put("lineItems", items);
        m.put("guestIdentity", guestIdentity);
        m.put("effectivePurchaseDate", effectivePurchaseDateUtc);
        return m;
    }
}
