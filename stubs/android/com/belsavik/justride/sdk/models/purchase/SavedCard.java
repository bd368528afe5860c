// Stand-in for the ticketing SDK: a saved card chosen for a payment, with its security code.
package com.belsavik.justride.sdk.models.purchase;

public class SavedCard {
    private final String savedCardId;
    private final String securityCode;

    public SavedCard(String savedCardId, String securityCode) {
        this.savedCardId = savedCardId;
        this.securityCode = securityCode;
    }

    public String getSavedCardId() { return savedCardId; }
    public String getSecurityCode() { return securityCode; }
}
