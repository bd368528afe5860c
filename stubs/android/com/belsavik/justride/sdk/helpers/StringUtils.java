// Stand-in for the ticketing SDK: string helper.
package com.belsavik.justride.sdk.helpers;

public final class StringUtils {
    private StringUtils() {}

    public static String getNonNullString(String value) {
        return value == null ? "" : value;
    }
}
