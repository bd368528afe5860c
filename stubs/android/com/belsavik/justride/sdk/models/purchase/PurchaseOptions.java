// Stand-in for the ticketing SDK: options of a purchase.
package com.belsavik.justride.sdk.models.purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOptions {
    private final List<String> supported3DSVersions = new ArrayList<>();

    public List<String> getSupported3DSVersions() {
        return supported3DSVersions;
    }
}
