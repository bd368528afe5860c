// Stand-in for the ticketing SDK: a price (minor units) as text in its currency.
package com.belsavik.justride.sdk.helpers;

import com.belsavik.justride.sdk.models.ticket.Price;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class PriceFormatter {
    public String format(Price price) {
        if (price == null || price.getCurrencyCode() == null) {
            return "";
        }
        Currency currency = Currency.getInstance(price.getCurrencyCode());
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        return format.format(BigDecimal.valueOf(price.getAmount(), currency.getDefaultFractionDigits()));
    }
}
