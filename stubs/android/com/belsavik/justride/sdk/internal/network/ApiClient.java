// Stand-in for the ticketing SDK: its client of the SDK backend (the configuration's api_host), JSON over HTTPS.
// Calls after login carry the session token; each answer's refreshed token is stored through
// UpdateAuthenticationTokenJob, and a stored token that has expired ends the session (CheckAuthenticationTokenValidityJob).
package com.belsavik.justride.sdk.internal.network;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.authentication.check.CheckAuthenticationTokenValidityJob;
import com.belsavik.justride.sdk.jobs.authentication.save.UpdateAuthenticationTokenJob;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClient {
    public static final String DOMAIN_API = "api";
    private static final int TIMEOUT_MS = 15000;

    private final String apiHost;
    private final AuthenticationTokenRepository tokens;
    private final UpdateAuthenticationTokenJob updateToken;
    private final CheckAuthenticationTokenValidityJob checkToken;

    public ApiClient(String apiHost, AuthenticationTokenRepository tokens, UpdateAuthenticationTokenJob updateToken,
                     CheckAuthenticationTokenValidityJob checkToken) {
        this.apiHost = apiHost;
        this.tokens = tokens;
        this.updateToken = updateToken;
        this.checkToken = checkToken;
    }

    /** A call of the logged-in account: needs a stored session token that has not expired. */
    public JobResult<JSONObject> call(String method, String path, JSONObject body) {
        JobResult<Boolean> valid = checkToken.execute();
        if (valid.hasFailed()) {
            return new JobResult<>(null, valid.getFailure());
        }
        if (!valid.getSuccess()) {
            return new JobResult<>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NOT_LOGGED_IN, "Not logged in", null));
        }
        return send(method, path, body, tokens.getToken().getSuccess().getToken());
    }

    /** A call without a session (login). */
    public JobResult<JSONObject> send(String method, String path, JSONObject body, String token) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://" + apiHost + "/v1/" + path).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod(method);
                if (token != null) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                String text = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                if (status >= 400) {
                    JSONObject e = json.optJSONObject("error");
                    return new JobResult<>(null, new Error(DOMAIN_API, e == null ? status : e.optInt("code", status),
                            e == null ? "HTTP " + status : e.optString("description"), null));
                }
                JSONObject t = json.optJSONObject("authToken");
                if (t != null) {
                    JobResult<Void> saved = updateToken.updateToken(new AuthenticationToken(t.getString("token"), t.getLong("expiry")));
                    if (saved.hasFailed()) {
                        return new JobResult<>(null, saved.getFailure());
                    }
                }
                return new JobResult<>(json, null);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return new JobResult<>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NO_SERVER,
                    "The ticket server did not answer: " + e, null));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
