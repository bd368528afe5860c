// Stand-in for the ticketing SDK: body of a purchase request (V2).
package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.Map;

public class PurchaseRequestV2 {
    private final Map<String, Object> body;

    public PurchaseRequestV2(Map<String, Object> body) {
        this.body = body;
    }

    public Map<String, Object> getBody() { return body; }
}
