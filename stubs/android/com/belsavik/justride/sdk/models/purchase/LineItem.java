// Stand-in for the ticketing SDK: a product and its quantity in an order.
package com.belsavik.justride.sdk.models.purchase;

public class LineItem {
    private final ProductSummary product;
    private final int quantity;

    public LineItem(ProductSummary product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public ProductSummary getProduct() { return product; }
    public int getQuantity() { return quantity; }
}
