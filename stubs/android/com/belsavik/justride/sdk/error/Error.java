// Stand-in for the ticketing SDK: base error with domain, code, description and an optional cause.
package com.belsavik.justride.sdk.error;

public class Error {
    public static final String DOMAIN_SDK = "sdk";
    public static final int CODE_NO_SERVER = 1;
    public static final int CODE_TICKET_NOT_FOUND = 2;
    public static final int CODE_NOT_LOGGED_IN = 3;

    private final String domain;
    private final Integer code;
    private final String description;
    private final Error cause;

    public Error(String domain, Integer code, String description, Error cause) {
        this.domain = domain;
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code == null ? -1 : code;
    }

    /** The description followed by those of the causes, outermost first. */
    public String getRecursiveErrorDescription() {
        String text = domain + " " + getCode() + ": " + description;
        return cause == null ? text : text + " <- " + cause.getRecursiveErrorDescription();
    }
}
