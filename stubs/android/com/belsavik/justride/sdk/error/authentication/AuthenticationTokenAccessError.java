// Stand-in for the ticketing SDK: errors of domain "authentication.token.access".
package com.belsavik.justride.sdk.error.authentication;

import com.belsavik.justride.sdk.error.Error;

public class AuthenticationTokenAccessError extends Error {
    public static final int CODE_UNEXPECTED_ERROR = 1;
    public static final int CODE_TOKENS_DONT_MATCH = 2;

    public AuthenticationTokenAccessError(Integer code, String description) {
        super("authentication.token.access", code, description, null);
    }

    public AuthenticationTokenAccessError(Integer code, String description, Error cause) {
        super("authentication.token.access", code, description, cause);
    }
}
