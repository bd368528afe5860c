// Stand-in for the ticketing SDK: list helper.
package com.belsavik.justride.sdk.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutableLists {
    private ImmutableLists() {}

    /** An unmodifiable copy, or null for null. */
    public static <T> List<T> nullableCopyOf(List<T> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }
}
