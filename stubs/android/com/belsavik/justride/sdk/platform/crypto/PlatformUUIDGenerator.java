// Stand-in for the ticketing SDK: random UUIDs for request references.
package com.belsavik.justride.sdk.platform.crypto;

import java.util.UUID;

public class PlatformUUIDGenerator {
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
