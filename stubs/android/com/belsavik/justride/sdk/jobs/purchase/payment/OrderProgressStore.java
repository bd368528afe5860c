// Stand-in for the ticketing SDK: payment state per order; a paid or running payment is not started again.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.HashMap;
import java.util.Map;

class OrderProgressStore {
    private enum State { INITIATED, FAILED, SUCCEEDED }

    private final Map<String, State> states = new HashMap<>();

    synchronized JobResult<Void> initiatePayment(String orderId) {
        State state = states.get(orderId);
        if (state == State.INITIATED || state == State.SUCCEEDED) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_UNEXPECTED_ERROR,
                    "Payment of order " + orderId + " already " + state, null));
        }
        states.put(orderId, State.INITIATED);
        return new JobResult<>(null, null);
    }

    synchronized JobResult<Void> failPayment(String orderId) {
        states.put(orderId, State.FAILED);
        return new JobResult<>(null, null);
    }

    synchronized JobResult<Void> succeedPayment(String orderId) {
        states.put(orderId, State.SUCCEEDED);
        return new JobResult<>(null, null);
    }
}
