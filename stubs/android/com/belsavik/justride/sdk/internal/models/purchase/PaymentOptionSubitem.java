// Stand-in for the ticketing SDK: one web payment offered under a payment option.
package com.belsavik.justride.sdk.internal.models.purchase;

public class PaymentOptionSubitem {
    private String label;
    private String sessionId;
    private String type;
    private String url;

    public String getLabel() { return label; }
    public String getSessionId() { return sessionId; }
    public String getType() { return type; }
    public String getUrl() { return url; }
}
