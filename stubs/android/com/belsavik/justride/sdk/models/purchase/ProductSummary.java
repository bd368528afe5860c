// Stand-in for the ticketing SDK: a product offered in an order.
package com.belsavik.justride.sdk.models.purchase;

public class ProductSummary {
    private final String externalProductReference;

    public ProductSummary(String externalProductReference) {
        this.externalProductReference = externalProductReference;
    }

    public String getExternalProductReference() {
        return externalProductReference;
    }
}
