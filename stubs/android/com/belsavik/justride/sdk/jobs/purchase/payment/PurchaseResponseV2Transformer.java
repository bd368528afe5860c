// Stand-in for the ticketing SDK: the 3-D Secure 1 challenge of a V2 purchase answer, if any.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.models.purchase.ThreeDS1Challenge;

class PurchaseResponseV2Transformer {
    ThreeDS1Challenge transformToThreeDS1Challenge(PurchaseResponseV2 response) {
        return response.getThreeDSUrl() == null ? null : new ThreeDS1Challenge(response.getThreeDSUrl());
    }
}
