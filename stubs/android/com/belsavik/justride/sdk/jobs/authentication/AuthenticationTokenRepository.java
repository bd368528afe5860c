// Stand-in for the ticketing SDK: the session token, kept in the SDK's private preferences.
package com.belsavik.justride.sdk.jobs.authentication;

import android.content.SharedPreferences;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

public class AuthenticationTokenRepository {
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_EXPIRY = "auth_token_expiry";

    private final Object lock = new Object();
    private final SharedPreferences prefs;

    public AuthenticationTokenRepository(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Object getLock() {
        return lock;
    }

    /** The stored token, or a null success when there is none. */
    public JobResult<AuthenticationToken> getToken() {
        synchronized (lock) {
            String token = prefs.getString(KEY_TOKEN, null);
            return new JobResult<>(token == null ? null : new AuthenticationToken(token, prefs.getLong(KEY_EXPIRY, 0L)), null);
        }
    }

    public JobResult<Void> saveToken(AuthenticationToken token) {
        synchronized (lock) {
            prefs.edit().putString(KEY_TOKEN, token.getToken()).putLong(KEY_EXPIRY, token.getExpiry()).apply();
            return new JobResult<>(null, null);
        }
    }
}
