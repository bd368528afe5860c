// Stand-in for the ticketing SDK: an open order and the products it offers.
package com.belsavik.justride.sdk.models.purchase;

import java.util.List;

public class OrderSummary {
    private final List<ProductSummary> availableProducts;

    public OrderSummary(List<ProductSummary> availableProducts) {
        this.availableProducts = availableProducts;
    }

    public List<ProductSummary> getAvailableProducts() {
        return availableProducts;
    }
}
