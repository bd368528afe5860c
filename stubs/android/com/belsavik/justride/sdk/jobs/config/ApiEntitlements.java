// Stand-in for the ticketing SDK: the APIs this app is entitled to, from the SDK configuration
// ("entitlements"); an entitlement not listed there is not granted.
package com.belsavik.justride.sdk.jobs.config;

import org.json.JSONObject;

public class ApiEntitlements {
    private final JSONObject entitlements;

    public ApiEntitlements(JSONObject configuration) {
        JSONObject e = configuration.optJSONObject("entitlements");
        entitlements = e == null ? new JSONObject() : e;
    }

    public boolean hasTicketValidation() {
        return entitlements.optBoolean("ticket_validation", false);
    }
}
