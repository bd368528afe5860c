// Stand-in for the ticketing SDK: the account's stored-value account, kept by the SDK backend.
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.internal.network.ApiClient;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import org.json.JSONObject;

public class GetStoredValueInfoUseCase {
    private final ApiClient api;

    public GetStoredValueInfoUseCase(ApiClient api) {
        this.api = api;
    }

    public JobResult<StoredValueInfo> getStoredValueInfo() {
        JobResult<JSONObject> answer = api.call("GET", "storedvalue", null);
        if (answer.hasFailed()) {
            return new JobResult<>(null, answer.getFailure());
        }
        JSONObject balance = answer.getSuccess().optJSONObject("balance");
        return new JobResult<>(new StoredValueInfo(new Money(balance.optLong("amount"), balance.optString("currencyCode")),
                answer.getSuccess().optString("healthStatus")), null);
    }
}
