// Stand-in for the ticketing SDK's payment call: a payment service, so it answers unpaid
// (declined) until the ticket server is joined.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV2;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.jobs.JobResult;

class MakePurchaseJob {
    JobResult<PurchaseResponseV1> purchaseV1(Integer subBrandId, PurchaseRequestV1 request) {
        return new JobResult<>(null, declined());
    }

    JobResult<PurchaseResponseV2> purchaseV2(Integer subBrandId, PurchaseRequestV2 request) {
        return new JobResult<>(null, declined());
    }

    private static PurchaseError declined() {
        return new PurchaseError(PurchaseError.CODE_PAYMENT_DECLINED, "Payment declined", null);
    }
}
