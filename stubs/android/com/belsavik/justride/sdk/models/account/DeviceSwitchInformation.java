// Stand-in for the ticketing SDK: whether an account bound to another device may move here.
package com.belsavik.justride.sdk.models.account;

public class DeviceSwitchInformation {
    private final boolean deviceSwitchAvailable;

    public DeviceSwitchInformation(boolean deviceSwitchAvailable) {
        this.deviceSwitchAvailable = deviceSwitchAvailable;
    }

    public boolean isDeviceSwitchAvailable() {
        return deviceSwitchAvailable;
    }
}
