// Stand-in for the ticketing SDK: purchase helpers.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PurchaseUtils {
    private PurchaseUtils() {}

    static String getMerchantReference(PurchaseResponseV2 response) {
        return response.getMerchantReference();
    }

    static String getAccountIdNullSafe(LoginStatus loginStatus) {
        return loginStatus == null || loginStatus.getUserAccount() == null ? null : loginStatus.getUserAccount().getAccountId();
    }

    /** The purchase takes effect now; the date is sent in UTC (ISO 8601). */
    static String getEffectivePurchaseDateUTC(PurchaseOptions purchaseOptions) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
