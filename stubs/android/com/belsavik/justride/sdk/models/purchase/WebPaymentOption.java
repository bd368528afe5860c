// Stand-in for the ticketing SDK: a payment made on a web page.
package com.belsavik.justride.sdk.models.purchase;

public class WebPaymentOption {
    private final String label;
    private final String sessionId;
    private final String type;
    private final String url;

    public WebPaymentOption(String label, String sessionId, String type, String url) {
        this.label = label;
        this.sessionId = sessionId;
        this.type = type;
        this.url = url;
    }
}
