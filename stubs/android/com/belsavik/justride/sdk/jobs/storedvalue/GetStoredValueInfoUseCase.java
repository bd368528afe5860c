// Stand-in for the ticketing SDK: the stored-value account is on the ticket server, not joined
// yet, so this answers with an error.
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

public class GetStoredValueInfoUseCase {
    public JobResult<StoredValueInfo> getStoredValueInfo() {
        return new JobResult<>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NO_SERVER,
                "getStoredValueInfo: the ticket server is not connected", null));
    }
}
