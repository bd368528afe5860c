// Stand-in for the ticketing SDK: errors of domain "purchase".
package com.belsavik.justride.sdk.error.purchase;

import com.belsavik.justride.sdk.error.Error;

public class PurchaseError extends Error {
    public static final int CODE_UNEXPECTED_ERROR = 1;
    public static final int CODE_UNDERLYING_NETWORK_ERROR = 2;
    public static final int CODE_FAILED_GETTING_SECURITY_CODE = 3;
    public static final int CODE_NO_FINALISED_ORDER = 4;
    public static final int CODE_PAYMENT_DECLINED = 5;

    public PurchaseError(Integer code, String description, Error cause) {
        super("purchase", code, description, cause);
    }
}
