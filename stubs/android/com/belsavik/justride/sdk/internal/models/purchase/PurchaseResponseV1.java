// Stand-in for the ticketing SDK: answer to a purchase request (V1).
package com.belsavik.justride.sdk.internal.models.purchase;

public class PurchaseResponseV1 {
}
