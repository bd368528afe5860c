// Stand-in for the ticketing SDK's payment call: sends the purchase request to the SDK backend's payment
// endpoint (POST /v1/purchases). That is a payment service, which declines every payment (unpaid).
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV2;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.internal.network.ApiClient;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Map;

public class MakePurchaseJob {
    private final ApiClient api;

    public MakePurchaseJob(ApiClient api) {
        this.api = api;
    }

    JobResult<PurchaseResponseV1> purchaseV1(Integer subBrandId, PurchaseRequestV1 request) {
        JobResult<JSONObject> answer = send(1, subBrandId, request.getBody());
        return answer.hasFailed() ? new JobResult<>(null, answer.getFailure()) : new JobResult<>(new PurchaseResponseV1(), null);
    }

    JobResult<PurchaseResponseV2> purchaseV2(Integer subBrandId, PurchaseRequestV2 request) {
        JobResult<JSONObject> answer = send(2, subBrandId, request.getBody());
        return answer.hasFailed() ? new JobResult<>(null, answer.getFailure())
                : new JobResult<>(new Gson().fromJson(answer.getSuccess().toString(), PurchaseResponseV2.class), null);
    }

    private JobResult<JSONObject> send(int version, Integer subBrandId, Map<String, Object> body) {
        JSONObject json = new JSONObject(body);
        try {
            json.put("version", version).put("subBrandId", subBrandId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        JobResult<JSONObject> answer = api.call("POST", "purchases", json);
        if (answer.hasFailed() && answer.getFailure().getCode() == 402) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_PAYMENT_DECLINED, "Payment declined", answer.getFailure()));
        }
        return answer;
    }
}
