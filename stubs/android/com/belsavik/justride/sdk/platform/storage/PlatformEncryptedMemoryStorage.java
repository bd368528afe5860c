// Stand-in for the ticketing SDK: security codes kept in memory only, per order id.
package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.error.Error;

import java.util.HashMap;
import java.util.Map;

public class PlatformEncryptedMemoryStorage {
    private final Map<String, String> securityCodes = new HashMap<>();

    public synchronized Result<String> getSecurityCode(String orderId) {
        String code = securityCodes.get(orderId);
        if (code == null) {
            return new Result<>(null, new Error("storage", 1, "No security code for order " + orderId, null));
        }
        return new Result<>(code, null);
    }
}
