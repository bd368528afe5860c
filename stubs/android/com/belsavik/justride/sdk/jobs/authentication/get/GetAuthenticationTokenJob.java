// Stand-in for the ticketing SDK: reads the stored session token.
package com.belsavik.justride.sdk.jobs.authentication.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

public class GetAuthenticationTokenJob {
    private final AuthenticationTokenRepository repository;

    public GetAuthenticationTokenJob(AuthenticationTokenRepository repository) {
        this.repository = repository;
    }

    public JobResult<AuthenticationToken> getToken() {
        return repository.getToken();
    }
}
