// Stand-in for the ticketing SDK: answer to a purchase request (V2).
package com.belsavik.justride.sdk.internal.models.purchase;

public class PurchaseResponseV2 {
    private String outcome;
    private String purchaseId;
    private String merchantReference;
    private String threeDSUrl;

    public String getOutcome() { return outcome; }
    public String getPurchaseId() { return purchaseId; }
    public String getMerchantReference() { return merchantReference; }
    public String getThreeDSUrl() { return threeDSUrl; }
}
