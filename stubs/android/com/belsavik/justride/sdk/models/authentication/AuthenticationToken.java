// Stand-in for the ticketing SDK: the session token and its expiry (epoch ms).
package com.belsavik.justride.sdk.models.authentication;

public class AuthenticationToken {
    private final String token;
    private final long expiry;

    public AuthenticationToken(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    public String getToken() { return token; }
    public long getExpiry() { return expiry; }
}
