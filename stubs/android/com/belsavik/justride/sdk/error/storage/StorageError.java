// Stand-in for the ticketing SDK: errors of domain "storage".
package com.belsavik.justride.sdk.error.storage;

import com.belsavik.justride.sdk.error.Error;

public class StorageError extends Error {
    public static final int CODE_GET_DATA_FAILED = 1;
    public static final int CODE_SAVE_DATA_FAILED = 2;
    public static final int CODE_GET_LAST_MODIFIED_DATE_FAILED = 3;

    public StorageError(Integer code, String description, Error cause) {
        super("storage", code, description, cause);
    }

    public StorageError(Integer code, Error cause) {
        super("storage", code, "Storage failed", cause);
    }
}
