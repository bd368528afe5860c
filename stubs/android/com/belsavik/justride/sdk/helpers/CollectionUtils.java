// Stand-in for the ticketing SDK: collection helper.
package com.belsavik.justride.sdk.helpers;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {}

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
