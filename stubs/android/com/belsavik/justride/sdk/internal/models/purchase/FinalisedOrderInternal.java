// Stand-in for the ticketing SDK: a finalised order as the server holds it.
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.LineItem;

import java.util.List;

public class FinalisedOrderInternal {
    private final String orderId;
    private final List<LineItem> lineItems;
    private final OrderStation originStation;
    private final OrderStation destinationStation;
    private final Money paymentDue;

    public FinalisedOrderInternal(String orderId, List<LineItem> lineItems, OrderStation originStation,
                                  OrderStation destinationStation, Money paymentDue) {
        this.orderId = orderId;
        this.lineItems = lineItems;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
        this.paymentDue = paymentDue;
    }

    public List<LineItem> getLineItems() { return lineItems; }
    public OrderStation getOriginStation() { return originStation; }
    public OrderStation getDestinationStation() { return destinationStation; }
    public Money getPaymentDue() { return paymentDue; }

    public static class OrderStation {
        private final Integer stationId;

        public OrderStation(Integer stationId) {
            this.stationId = stationId;
        }

        public Integer getStationId() { return stationId; }
    }
}
