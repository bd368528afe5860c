// Stand-in for the ticketing SDK: an open order and the products it offers.
package com.belsavik.justride.sdk.models.purchase;

import java.util.List;

public class OrderSummary {
    private final String orderId;
    private final List<ProductSummary> availableProducts;

    public OrderSummary(String orderId, List<ProductSummary> availableProducts) {
        this.orderId = orderId;
        this.availableProducts = availableProducts;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<ProductSummary> getAvailableProducts() {
        return availableProducts;
    }
}
