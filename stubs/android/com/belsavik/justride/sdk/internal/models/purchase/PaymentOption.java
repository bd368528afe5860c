// Stand-in for the ticketing SDK: a payment option as the server lists it.
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.purchase.Card;

import java.util.List;

public class PaymentOption {
    private String type;
    private boolean supports3ds;
    private boolean ableToSave;
    private List<Card> cards;
    private List<PaymentOptionSubitem> items;
    private StoredValuePots storedValuePots;
    private String storedValueHealthStatus;

    public String getType() { return type; }
    public boolean supports3ds() { return supports3ds; }
    public boolean isAbleToSave() { return ableToSave; }
    public List<Card> getCards() { return cards; }
    public List<PaymentOptionSubitem> getItems() { return items; }
    public StoredValuePots getStoredValuePots() { return storedValuePots; }
    public String getStoredValueHealthStatus() { return storedValueHealthStatus; }

    public static class StoredValuePots {
        private Pot primary;

        public Pot getPrimary() { return primary; }
    }

    public static class Pot {
        private long amount;
        private String currencyCode;

        public long getAmount() { return amount; }
        public String getCurrencyCode() { return currencyCode; }
    }
}
