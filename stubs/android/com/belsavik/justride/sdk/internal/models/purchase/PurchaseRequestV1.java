// Stand-in for the ticketing SDK: body of a purchase request (V1).
package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.Map;

public class PurchaseRequestV1 {
    private final Map<String, Object> body;

    public PurchaseRequestV1(Map<String, Object> body) {
        this.body = body;
    }

    public Map<String, Object> getBody() { return body; }
}
