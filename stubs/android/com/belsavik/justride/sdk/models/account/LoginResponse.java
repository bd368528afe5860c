// Stand-in for the ticketing SDK: answer of a login.
package com.belsavik.justride.sdk.models.account;

public class LoginResponse {
    public enum LoginResult {
        SUCCESS,
        FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE,
        FAILED
    }

    private final LoginResult loginResult;
    private final DeviceSwitchInformation deviceSwitchInformation;

    public LoginResponse(LoginResult loginResult, DeviceSwitchInformation deviceSwitchInformation) {
        this.loginResult = loginResult;
        this.deviceSwitchInformation = deviceSwitchInformation;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public DeviceSwitchInformation getDeviceSwitchInformation() {
        return deviceSwitchInformation;
    }
}
