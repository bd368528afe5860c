// Stand-in for the ticketing SDK: an amount in minor units of a currency.
package com.belsavik.justride.sdk.models.common;

public class Money {
    private final long amount;
    private final String currencyCode;

    public Money(long amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public long getAmount() { return amount; }
    public String getCurrencyCode() { return currencyCode; }
}
