// Stand-in for the ticketing SDK: a product offered in an order.
package com.belsavik.justride.sdk.models.purchase;

public class ProductSummary {
    private final String externalProductReference;
    private final Integer subBrandId;

    public ProductSummary(String externalProductReference, Integer subBrandId) {
        this.externalProductReference = externalProductReference;
        this.subBrandId = subBrandId;
    }

    public Integer getSubBrandId() {
        return subBrandId;
    }

    public String getExternalProductReference() {
        return externalProductReference;
    }
}
