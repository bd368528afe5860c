// Stand-in for the ticketing SDK: what a payment needs: the order, the login state, the app id.
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.account.LoginStatus;

public class PaymentVariables {
    private final FinalisedOrderInternal finalisedOrderInternal;
    private final LoginStatus loginStatus;
    private final String appId;

    public PaymentVariables(FinalisedOrderInternal finalisedOrderInternal, LoginStatus loginStatus, String appId) {
        this.finalisedOrderInternal = finalisedOrderInternal;
        this.loginStatus = loginStatus;
        this.appId = appId;
    }

    public FinalisedOrderInternal getFinalisedOrderInternal() { return finalisedOrderInternal; }
    public LoginStatus getLoginStatus() { return loginStatus; }
    public String getAppId() { return appId; }
}
