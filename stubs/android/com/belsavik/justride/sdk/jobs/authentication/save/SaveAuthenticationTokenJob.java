// Stand-in for the ticketing SDK: stores the session token.
package com.belsavik.justride.sdk.jobs.authentication.save;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

public class SaveAuthenticationTokenJob {
    private final AuthenticationTokenRepository repository;

    public SaveAuthenticationTokenJob(AuthenticationTokenRepository repository) {
        this.repository = repository;
    }

    public JobResult<Void> saveToken(AuthenticationToken token) {
        return repository.saveToken(token);
    }
}
