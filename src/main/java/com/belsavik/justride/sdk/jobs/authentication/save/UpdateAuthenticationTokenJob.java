package com.belsavik.justride.sdk.jobs.authentication.save;

import com.belsavik.justride.sdk.error.authentication.AuthenticationTokenAccessError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAuthenticationTokenJob;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

import javax.annotation.Nonnull;

/**
 * Updates an existing auth token with a new one, if they are the same.
 * <p>
 * (a) If the existing token, and the current one are the same, it will replace it
 * (b) If there is no existing token, it will save it
 * (c) If the tokens are distinct, it will reject the update.
 */
public class UpdateAuthenticationTokenJob {

    @Nonnull private final GetAuthenticationTokenJob getAuthenticationTokenJob;
    @Nonnull private final SaveAuthenticationTokenJob saveAuthenticationTokenJob;

    public UpdateAuthenticationTokenJob(
            @Nonnull final GetAuthenticationTokenJob getAuthenticationTokenJob,
            @Nonnull final SaveAuthenticationTokenJob saveAuthenticationTokenJob) {
        this.getAuthenticationTokenJob = getAuthenticationTokenJob;
        this.saveAuthenticationTokenJob = saveAuthenticationTokenJob;
    }

    @Nonnull
    public JobResult<Void> updateToken(@Nonnull final AuthenticationToken token) {
        // The stored token is read first so the new one can be checked against it.
        final JobResult<AuthenticationToken> getTokenJobResult = getAuthenticationTokenJob.getToken();
        if (getTokenJobResult.hasFailed()) {
            // A read failure is wrapped as unexpected, and nothing is saved.
            return notifyUnexpectedError(getTokenJobResult.getFailure());
        }
        final AuthenticationToken authenticationToken = getTokenJobResult.getSuccess();
        // Only the token strings are compared. A token with the same string but other different
        // fields, such as expiry, replaces the stored one. With no stored token, the new one is
        // saved.
        if (authenticationToken != null && !authenticationToken.getToken().equals(token.getToken())) {
            return notifyError(
                    AuthenticationTokenAccessError.CODE_TOKENS_DONT_MATCH,
                    "Update failed");
        } else {
            // The save result is returned as is, without wrapping its failure.
            return saveAuthenticationTokenJob.saveToken(token);
        }
    }

    @Nonnull
    private JobResult<Void> notifyError(final Integer errorCode, final String description) {
        final AuthenticationTokenAccessError error = new AuthenticationTokenAccessError(errorCode,
                description);
        return new JobResult<>(null, error);
    }

    @Nonnull
    private JobResult<Void> notifyUnexpectedError(
            final com.belsavik.justride.sdk.error.Error cause) {
        final AuthenticationTokenAccessError unexpectedError =
                new AuthenticationTokenAccessError(
                        AuthenticationTokenAccessError.CODE_UNEXPECTED_ERROR,
                        "Unexpected error",
                        cause
                );
        return new JobResult<>(null, unexpectedError);
    }
}
