// Stand-in for the ticketing SDK: the purchase jobs of one SDK instance: the orders finalised at the backend
// (kept for payment), their payment progress, the new-card payment and the saved-card payment
// (CompletePurchaseWithSavedCardJob). How an order can be paid comes from the backend through PaymentOptionsFactory.
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.internal.network.ApiClient;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseJobs {
    private final AndroidJustRideSdk sdk;
    private final Map<String, FinalisedOrderInternal> finalisedOrders = new ConcurrentHashMap<>();
    private final OrderProgressStore orderProgressStore = new OrderProgressStore();
    private final MakePurchaseJob makePurchaseJob;

    public PurchaseJobs(AndroidJustRideSdk sdk, ApiClient api) {
        this.sdk = sdk;
        this.makePurchaseJob = new MakePurchaseJob(api);
    }

    /** The backend's finalised order: kept for its payment, handed out with its payment options. */
    public FinalisedOrder finalised(JSONObject answer) throws JSONException {
        String orderId = answer.getString("orderId");
        List<LineItem> items = new ArrayList<>();
        JSONArray list = answer.getJSONArray("lineItems");
        for (int i = 0; i < list.length(); i++) {
            JSONObject product = list.getJSONObject(i).getJSONObject("product");
            items.add(new LineItem(new ProductSummary(product.getString("externalProductReference"), product.optInt("subBrandId")),
                    list.getJSONObject(i).getInt("quantity")));
        }
        JSONObject due = answer.getJSONObject("paymentDue");
        finalisedOrders.put(orderId, new FinalisedOrderInternal(orderId, items, null, null,
                new Money(due.getLong("amount"), due.getString("currencyCode"))));
        List<PaymentOption> options = new Gson().fromJson(String.valueOf(answer.optJSONArray("paymentOptions")),
                new TypeToken<List<PaymentOption>>() { }.getType());
        return new FinalisedOrder(orderId, new PaymentOptionsFactory().create(options == null ? new ArrayList<>() : options, true));
    }

    public CompletePurchaseWithSavedCardJob savedCardJob() {
        return new CompletePurchaseWithSavedCardJob(makePurchaseJob, orderProgressStore, new PlatformUUIDGenerator(),
                new PlatformEncryptedMemoryStorage(), new PurchaseResponseV2Transformer(),
                new PrepareForPaymentJob(sdk, finalisedOrders));
    }

    /** Pays a finalised order with a new card (V1 request); the order's progress records the outcome. */
    public JobResult<Void> completeNewCardPurchase(String orderId, NewCardPaymentData card, PurchaseOptions options) {
        FinalisedOrderInternal order = finalisedOrders.get(orderId);
        if (order == null) {
            return new JobResult<>(null, new com.belsavik.justride.sdk.error.purchase.PurchaseError(
                    com.belsavik.justride.sdk.error.purchase.PurchaseError.CODE_NO_FINALISED_ORDER, "No finalised order " + orderId, null));
        }
        PaymentVariables v = new PaymentVariables(order, sdk.getAccountUseCases().getLoginStatus().getResponse(),
                sdk.getLocalEnvironmentInfo().getResponse().getAppId());
        JobResult<Void> started = orderProgressStore.initiatePayment(orderId);
        if (started.hasFailed()) {
            return started;
        }
        JobResult<?> paid = makePurchaseJob.purchaseV1(order.getLineItems().get(0).getProduct().getSubBrandId(),
                new PurchaseRequestV1Builder()
                        .setUserIdentity(v.getAppId(), PurchaseUtils.getAccountIdNullSafe(v.getLoginStatus()))
                        .setRequestReference(new PlatformUUIDGenerator().generateUUID())
                        .setAmount(order.getPaymentDue())
                        .setProducts(null, null, order.getLineItems(), null, PurchaseUtils.getEffectivePurchaseDateUTC(options))
                        .addNewCard(order.getPaymentDue(), card)
                        .build());
        if (paid.hasFailed()) {
            orderProgressStore.failPayment(orderId);
            return new JobResult<>(null, paid.getFailure());
        }
        orderProgressStore.succeedPayment(orderId);
        return new JobResult<>(null, null);
    }
}
