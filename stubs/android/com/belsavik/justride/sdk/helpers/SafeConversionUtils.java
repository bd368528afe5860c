// Stand-in for the ticketing SDK: null-safe conversions.
package com.belsavik.justride.sdk.helpers;

import java.util.Date;

public class SafeConversionUtils {
    public Date getSafeDateFromTimestamp(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
