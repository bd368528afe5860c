// Stand-in for the ticketing SDK: a saved card.
package com.belsavik.justride.sdk.models.purchase;

public class Card {
    private String savedCardId;
    private String maskedNumber;

    public String getSavedCardId() { return savedCardId; }
    public String getMaskedNumber() { return maskedNumber; }
}
