// Stand-in for the ticketing SDK: a ticket's price in minor units of its currency.
package com.belsavik.justride.sdk.models.ticket;

public class Price {
    private final long amount;
    private final String currencyCode;

    public Price(long amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public long getAmount() { return amount; }
    public String getCurrencyCode() { return currencyCode; }
}
