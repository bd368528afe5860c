// Stand-in for the ticketing SDK: this installation's app id.
package com.belsavik.justride.sdk.models.info;

public class LocalEnvironmentInfo {
    private final String appId;

    public LocalEnvironmentInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
