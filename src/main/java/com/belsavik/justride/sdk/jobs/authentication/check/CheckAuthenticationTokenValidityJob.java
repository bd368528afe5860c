/*
 * Decides whether the stored authentication token can still be used, and ends the signed-in
 * session when it has expired. execute holds the repository's lock for the whole check. Under that
 * lock it reads the token, compares its expiry with the clock and, for an expired token, fetches
 * and then deletes the user account before posting a SessionExpiredEvent. Other code that
 * synchronizes on the same lock therefore cannot interleave with that sequence. Failures reported
 * by the collaborating jobs come back as JobResult errors in the authentication.token.access
 * domain rather than as exceptions.
 */
package com.belsavik.justride.sdk.jobs.authentication.check;

import com.belsavik.justride.sdk.error.authentication.AuthenticationTokenAccessError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.events.SessionExpiredEvent;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Checks whether the stored auth token is valid (i.e. not expired).
 * <p>
 * If a stored token has expired, deletes the user account and notifies a session expired event.
 */
public class CheckAuthenticationTokenValidityJob {

    private final AuthenticationTokenRepository authenticationTokenRepository;
    private final GetUserAccountJob getUserAccountJob;
    private final DeleteUserAccountJob deleteUserAccountJob;
    private final PlatformEventsNotifier platformEventsNotifier;

    public CheckAuthenticationTokenValidityJob(
            final AuthenticationTokenRepository authenticationTokenRepository,
            final GetUserAccountJob getUserAccountJob,
            final DeleteUserAccountJob deleteUserAccountJob,
            final PlatformEventsNotifier platformEventsNotifier) {
        this.authenticationTokenRepository = authenticationTokenRepository;
        this.getUserAccountJob = getUserAccountJob;
        this.deleteUserAccountJob = deleteUserAccountJob;
        this.platformEventsNotifier = platformEventsNotifier;
    }

    /**
     * @return True or false based on the token validity
     */
    @Nonnull
    public JobResult<Boolean> execute() {
        synchronized (authenticationTokenRepository.getLock()) {
            final JobResult<AuthenticationToken> tokenResult = authenticationTokenRepository.getToken();
            if (tokenResult.hasFailed()) {
                return notifyError(tokenResult.getFailure());
            }

            final AuthenticationToken authenticationToken = tokenResult.getSuccess();
            final boolean tokenIsValid = isTokenValid(authenticationToken);
            // A missing token is reported as invalid (false) and the account is left alone; only a
            // token that is present but expired triggers account deletion.
            if (authenticationToken != null && !tokenIsValid) {
                return deleteUserAccount();
            }

            return new JobResult<>(tokenIsValid, null);
        }
    }

    /**
     * Expiry is compared with the current time in epoch milliseconds, and a token whose expiry
     * equals now still counts as valid: expiry 1000 at now 1000 gives true, at now 1001 false.
     */
    private boolean isTokenValid(final AuthenticationToken authenticationToken) {
        return authenticationToken != null
                && new Date().getTime() <= authenticationToken.getExpiry();
    }

    /**
     * The account is read before it is deleted so the session-expired event can carry it. If
     * either step fails, that error is returned and no event is sent. On success the result is
     * false, because the token had expired.
     */
    private JobResult<Boolean> deleteUserAccount() {
        final JobResult<UserAccount> getUserAccountJobResult = getUserAccountJob.execute();
        if (getUserAccountJobResult.hasFailed()) {
            return notifyError(getUserAccountJobResult.getFailure());
        }

        final UserAccount userAccount = getUserAccountJobResult.getSuccess();

        final JobResult<Void> deleteUserAccountJobResult = deleteUserAccountJob.deleteUserAccount();
        if (deleteUserAccountJobResult.hasFailed()) {
            return notifyError(deleteUserAccountJobResult.getFailure());
        }

        platformEventsNotifier.notify(new SessionExpiredEvent(userAccount));

        return new JobResult<>(false, null);
    }

    @Nonnull
    private JobResult<Boolean> notifyError(@Nonnull final com.belsavik.justride.sdk.error.Error error) {
        if (isAuthenticationTokenAccessError(error)) {
            return new JobResult<>(null, error);
        }

        final AuthenticationTokenAccessError authenticationTokenAccessError =
                new AuthenticationTokenAccessError(
                        AuthenticationTokenAccessError.CODE_UNEXPECTED_ERROR,
                        "Unexpected error",
                        error);

        return new JobResult<>(null, authenticationTokenAccessError);
    }

    private boolean isAuthenticationTokenAccessError(@Nonnull final com.belsavik.justride.sdk.error.Error error) {
        return error.getDomain().equals("authentication.token.access");
    }
}
