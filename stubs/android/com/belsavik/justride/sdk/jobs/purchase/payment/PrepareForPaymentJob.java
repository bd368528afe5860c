// Stand-in for the ticketing SDK: checks an order can be paid and gathers what the payment needs.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;

import java.util.Map;

class PrepareForPaymentJob {
    private final AndroidJustRideSdk sdk;
    private final Map<String, FinalisedOrderInternal> finalisedOrders;

    PrepareForPaymentJob(AndroidJustRideSdk sdk, Map<String, FinalisedOrderInternal> finalisedOrders) {
        this.sdk = sdk;
        this.finalisedOrders = finalisedOrders;
    }

    JobResult<PaymentVariables> prepareForSavedCardPayment(String orderId, String securityCode, String savedCardId,
                                                           String guestIdentity, PurchaseOptions purchaseOptions) {
        FinalisedOrderInternal order = finalisedOrders.get(orderId);
        if (order == null || order.getLineItems() == null || order.getLineItems().isEmpty()) {
            return fail("No finalised order " + orderId);
        }
        if (savedCardId == null || savedCardId.isEmpty()) {
            return fail("No saved card chosen");
        }
        LoginStatus loginStatus = sdk.getAccountUseCases().getLoginStatus().getResponse();
        if (!loginStatus.isLoggedIn() && (guestIdentity == null || guestIdentity.isEmpty())) {
            return fail("A guest purchase needs a guest identity");
        }
        String appId = sdk.getLocalEnvironmentInfo().getResponse().getAppId();
        return new JobResult<>(new PaymentVariables(order, loginStatus, appId), null);
    }

    private static JobResult<PaymentVariables> fail(String message) {
        return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_FINALISED_ORDER, message, null));
    }
}
