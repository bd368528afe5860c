/*
 * Completes payment for an already finalised order with a card the user saved earlier, in three
 * variants: a V1 purchase that returns no body, and two V2 purchases that return a PaymentResponse
 * with possible 3DS challenge data, one of which reads the security code from encrypted memory
 * storage instead of taking it as an argument. Each variant runs the same steps in the same order:
 * prepare payment variables, build a request, mark the order as payment initiated in the
 * OrderProgressStore, call the purchase endpoint, then record failure or success in the store.
 * Preparation errors go through getPurchaseError and endpoint errors through getHttpError, which
 * keep errors already in the "purchase" domain and wrap all others.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV2;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.PaymentResponse;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.purchase.SavedCard;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CompletePurchaseWithSavedCardJob {

    @Nonnull private final MakePurchaseJob makePurchaseJob;
    @Nonnull private final OrderProgressStore orderProgressStore;
    /**
     * Supplies a new UUID each time a request is built, so every purchase call carries its own
     * request reference even when the same order is retried.
     */
    @Nonnull private final PlatformUUIDGenerator platformUUIDGenerator;
    /**
     * Used only by complete3DSPaymentWithSecureSavedCard, which looks up the security code stored
     * under the order ID.
     */
    @Nonnull private final PlatformEncryptedMemoryStorage encryptedMemoryStorage;
    @Nonnull private final PurchaseResponseV2Transformer purchaseResponseV2Transformer;
    @Nonnull private final PrepareForPaymentJob prepareForPaymentJob;

    public CompletePurchaseWithSavedCardJob(
            @Nonnull final MakePurchaseJob makePurchaseJob,
            @Nonnull final OrderProgressStore orderProgressStore,
            @Nonnull final PlatformUUIDGenerator platformUUIDGenerator,
            @Nonnull final PlatformEncryptedMemoryStorage encryptedMemoryStorage,
            @Nonnull final PurchaseResponseV2Transformer purchaseResponseV2Transformer,
            @Nonnull final PrepareForPaymentJob prepareForPaymentJob
    ) {
        this.makePurchaseJob = makePurchaseJob;
        this.orderProgressStore = orderProgressStore;
        this.platformUUIDGenerator = platformUUIDGenerator;
        this.encryptedMemoryStorage = encryptedMemoryStorage;
        this.purchaseResponseV2Transformer = purchaseResponseV2Transformer;
        this.prepareForPaymentJob = prepareForPaymentJob;
    }

    /**
     * Returns a JobResult with both value and failure null when the V1 purchase succeeds, so the
     * caller learns only that payment went through and the V1 response body is dropped. The order
     * needs at least one line item, because the sub-brand ID sent to the endpoint is read from the
     * product of the first line item only.
     */
    @Nonnull
    public JobResult<Void> completeSavedCardPurchase(
            @Nonnull final String orderId,
            @Nonnull final String savedCardId,
            @Nullable final String securityCode,
            @Nullable final String guestIdentity,
            @Nullable final PurchaseOptions purchaseOptions
    ) {
        final JobResult<PaymentVariables> prepareResult =
                prepareForPaymentJob.prepareForSavedCardPayment(orderId, securityCode, savedCardId,
                        guestIdentity, purchaseOptions);
        // Returning here, before initiatePayment, leaves the order's progress state untouched when
        // preparation fails.
        if (prepareResult.hasFailed()) {
            return notifyErrorV1(prepareResult.getFailure());
        }
        final FinalisedOrderInternal verifiedOrder =
                prepareResult.getSuccess().getFinalisedOrderInternal();
        // Build purchase request
        final PurchaseRequestV1 purchaseRequest = buildPurchaseRequestV1(
                verifiedOrder,
                prepareResult.getSuccess().getLoginStatus(),
                prepareResult.getSuccess().getAppId(),
                purchaseOptions,
                savedCardId,
                securityCode,
                guestIdentity);
        // Update order status
        final JobResult<Void> initiatePaymentResult =
                orderProgressStore.initiatePayment(orderId);
        // A failure from the store is returned as is, without domain mapping, and no purchase
        // request is sent.
        if (initiatePaymentResult.hasFailed()) {
            return initiatePaymentResult;
        }
        // Call the Purchase endpoint
        final JobResult<PurchaseResponseV1> purchaseResult = makePurchaseJob.purchaseV1(
                verifiedOrder.getLineItems().get(0).getProduct().getSubBrandId(),
                purchaseRequest);

        // On endpoint failure the order is marked failed first, and only then is the error mapped,
        // so a non-purchase error reaches the caller as an underlying network error.
        if (purchaseResult.hasFailed()) {
            orderProgressStore.failPayment(orderId);
            return notifyHttpErrorV1(purchaseResult.getFailure());
        }
        // The store's result from succeedPayment is not checked, and success is reported once the
        // endpoint call has succeeded.
        orderProgressStore.succeedPayment(orderId);
        return new JobResult<>(null, null);
    }

    /**
     * Follows the same steps as completeSavedCardPurchase but uses the V2 request and endpoint and
     * returns a PaymentResponse. In practice purchaseOptions must be supplied, because
     * buildPurchaseRequestV2 reads its supported 3DS versions.
     */
    @Nonnull
    public JobResult<PaymentResponse> complete3DSPaymentWithSavedCard(
            @Nonnull final String orderId,
            @Nonnull final String savedCardId,
            @Nullable final String securityCode,
            @Nullable final String guestIdentity,
            @Nullable final PurchaseOptions purchaseOptions
    ) {
        final JobResult<PaymentVariables> prepareResult =
                prepareForPaymentJob.prepareForSavedCardPayment(orderId, securityCode, savedCardId,
                        guestIdentity, purchaseOptions);
        if (prepareResult.hasFailed()) {
            return notifyErrorV2(prepareResult.getFailure());
        }

        // Build purchase request
        final PaymentVariables paymentVariables = prepareResult.getSuccess();
        final FinalisedOrderInternal verifiedOrder = paymentVariables.getFinalisedOrderInternal();
        final PurchaseRequestV2 purchaseRequest = buildPurchaseRequestV2(
                verifiedOrder,
                paymentVariables.getLoginStatus(),
                paymentVariables.getAppId(),
                purchaseOptions,
                savedCardId,
                securityCode,
                guestIdentity);
        // Update order status
        JobResult initiatePaymentResult = orderProgressStore.initiatePayment(orderId);
        // The store result is not typed for this method, so its failure is rewrapped into a
        // JobResult of PaymentResponse with a null value.
        if (initiatePaymentResult.hasFailed()) {
            return new JobResult<>(null, initiatePaymentResult.getFailure());
        }
        // Call the Purchase endpoint
        final JobResult<PurchaseResponseV2> purchaseResult = makePurchaseJob.purchaseV2(
                verifiedOrder.getLineItems().get(0).getProduct().getSubBrandId(),
                purchaseRequest);
        if (purchaseResult.hasFailed()) {
            orderProgressStore.failPayment(orderId);
            return notifyHttpErrorV2(purchaseResult.getFailure());
        }
        // Payment is recorded as succeeded before the response is converted, so the store shows
        // success even when the outcome still calls for a 3DS challenge.
        orderProgressStore.succeedPayment(orderId);
        final PurchaseResponseV2 purchaseResponse = purchaseResult.getSuccess();
        // The response carries the endpoint's outcome and purchase ID, a merchant reference
        // extracted by PurchaseUtils, and 3DS challenge data built by the transformer from the
        // same V2 response.
        final PaymentResponse paymentResponse = new PaymentResponse(
                purchaseResponse.getOutcome(),
                purchaseResponse.getPurchaseId(),
                PurchaseUtils.getMerchantReference(purchaseResponse),
                purchaseResponseV2Transformer.transformToThreeDS1Challenge(purchaseResponse)
        );
        return new JobResult<>(paymentResponse, null);
    }

    /**
     * Takes no security code argument: the code must already be held in encrypted memory storage
     * under this order ID. If that lookup fails, a PurchaseError with
     * CODE_FAILED_GETTING_SECURITY_CODE and the storage failure as its cause is returned before
     * any preparation or change to order state. The remaining steps match
     * complete3DSPaymentWithSavedCard.
     */
    @Nonnull
    public JobResult<PaymentResponse> complete3DSPaymentWithSecureSavedCard(
            @Nonnull final String orderId,
            @Nonnull final String savedCardId,
            @Nullable final String guestIdentity,
            @Nullable final PurchaseOptions purchaseOptions
    ) {
        final Result securityCodeResult = encryptedMemoryStorage.getSecurityCode(orderId);
        if (securityCodeResult.hasFailed()) {
            return new JobResult<>(
                    null,
                    new PurchaseError(
                            PurchaseError.CODE_FAILED_GETTING_SECURITY_CODE,
                            "Failed getting the security code for the selected finalised order.",
                            securityCodeResult.getFailure()));
        }
        // Result is untyped, so the stored value is cast to String; a stored value of another type
        // would throw ClassCastException here.
        final String securityCode = (String) securityCodeResult.getSuccess();
        final JobResult<PaymentVariables> prepareResult =
                prepareForPaymentJob.prepareForSavedCardPayment(
                        orderId,
                        securityCode,
                        savedCardId,
                        guestIdentity,
                        purchaseOptions);
        if (prepareResult.hasFailed()) {
            return notifyErrorV2(prepareResult.getFailure());
        }
        final FinalisedOrderInternal verifiedOrder =
                prepareResult.getSuccess().getFinalisedOrderInternal();
        // Build purchase request
        final PurchaseRequestV2 purchaseRequest = buildPurchaseRequestV2(
                verifiedOrder,
                prepareResult.getSuccess().getLoginStatus(),
                prepareResult.getSuccess().getAppId(),
                purchaseOptions,
                savedCardId,
                securityCode,
                guestIdentity);
        // Update order status
        JobResult initiatePaymentResult = orderProgressStore.initiatePayment(orderId);
        if (initiatePaymentResult.hasFailed()) {
            return new JobResult<>(null, initiatePaymentResult.getFailure());
        }
        // Call the Purchase endpoint
        final JobResult<PurchaseResponseV2> purchaseResult = makePurchaseJob.purchaseV2(
                verifiedOrder.getLineItems().get(0).getProduct().getSubBrandId(),
                purchaseRequest);
        if (purchaseResult.hasFailed()) {
            orderProgressStore.failPayment(orderId);
            return notifyHttpErrorV2(purchaseResult.getFailure());
        }
        orderProgressStore.succeedPayment(orderId);
        final PurchaseResponseV2 purchaseResponse = purchaseResult.getSuccess();
        final PaymentResponse paymentResponse = new PaymentResponse(
                purchaseResponse.getOutcome(),
                purchaseResponse.getPurchaseId(),
                PurchaseUtils.getMerchantReference(purchaseResponse),
                purchaseResponseV2Transformer.transformToThreeDS1Challenge(purchaseResponse)
        );
        return new JobResult<>(paymentResponse, null);
    }

    /**
     * Builds the V1 request: user identity from the app ID and the account ID taken null-safely
     * from the login status, a new UUID as request reference, the payment due as amount, the
     * products with stations, guest identity and effective purchase date, and the saved card
     * charged for the full payment due.
     */
    private PurchaseRequestV1 buildPurchaseRequestV1(
            @Nonnull final FinalisedOrderInternal verifiedOrder,
            @Nonnull final LoginStatus loginStatus,
            @Nonnull final String appId,
            @Nullable final PurchaseOptions purchaseOptions,
            @Nonnull final String savedCardId,
            @Nullable final String securityCode,
            @Nullable final String guestIdentity
    ) {
        final SavedCard savedCard = new SavedCard(savedCardId, securityCode);
        final Integer originStationId;
        final Integer destinationStationId;
        // Station IDs are sent only as a pair: if either station is missing, both IDs become null,
        // so a request never carries just one end of a journey.
        if (verifiedOrder.getOriginStation() == null
                || verifiedOrder.getDestinationStation() == null) {
            originStationId = null;
            destinationStationId = null;
        } else {
            originStationId = verifiedOrder.getOriginStation().getStationId();
            destinationStationId = verifiedOrder.getDestinationStation().getStationId();
        }
        // Guest identity is sent only when nobody is logged in; for example a logged-in user with
        // guestIdentity "g" sends null, while a logged-out user sends "g".
        final String nullSafeGuestIdentity = !loginStatus.isLoggedIn() ? guestIdentity : null;
        return new PurchaseRequestV1Builder()
                .setUserIdentity(appId, PurchaseUtils.getAccountIdNullSafe(loginStatus))
                .setRequestReference(platformUUIDGenerator.generateUUID())
                .setAmount(verifiedOrder.getPaymentDue())
                .setProducts(
                        originStationId,
                        destinationStationId,
                        verifiedOrder.getLineItems(),
                        nullSafeGuestIdentity,
                        PurchaseUtils.getEffectivePurchaseDateUTC(purchaseOptions))
                .addSavedCard(verifiedOrder.getPaymentDue(), savedCard)
                .build();
    }

    /**
     * Builds the V2 request with the same station and guest identity rules as the V1 builder. The
     * saved-card authorisation gets the payment due, an empty string as its second argument, the
     * card with its security code, a new UUID, the app ID, the account ID and the supported 3DS
     * versions from purchaseOptions.
     */
    private PurchaseRequestV2 buildPurchaseRequestV2(
            @Nonnull final FinalisedOrderInternal verifiedOrder,
            @Nonnull final LoginStatus loginStatus,
            @Nonnull final String appId,
            @Nullable final PurchaseOptions purchaseOptions,
            @Nonnull final String savedCardId,
            @Nullable final String securityCode,
            @Nullable final String guestIdentity
    ) {
        final SavedCard savedCard = new SavedCard(savedCardId, securityCode);
        final Integer originStationId;
        final Integer destinationStationId;
        if (verifiedOrder.getOriginStation() == null
                || verifiedOrder.getDestinationStation() == null) {
            originStationId = null;
            destinationStationId = null;
        } else {
            originStationId = verifiedOrder.getOriginStation().getStationId();
            destinationStationId = verifiedOrder.getDestinationStation().getStationId();
        }
        final String nullSafeGuestIdentity = !loginStatus.isLoggedIn() ? guestIdentity : null;
        return new PurchaseRequestV2Builder()
                .setAuthRequestForSavedCard(
                        verifiedOrder.getPaymentDue(),
                        "",
                        savedCard,
                        platformUUIDGenerator.generateUUID(),
                        appId,
                        PurchaseUtils.getAccountIdNullSafe(loginStatus),
                        purchaseOptions.getSupported3DSVersions())
                .setProducts(
                        originStationId,
                        destinationStationId,
                        verifiedOrder.getLineItems(),
                        nullSafeGuestIdentity,
                        PurchaseUtils.getEffectivePurchaseDateUTC(purchaseOptions))
                .build();
    }

    /**
     * Wraps a preparation failure for the V1 flow; notifyErrorV2 does the same but builds a result
     * typed for PaymentResponse.
     */
    @Nonnull
    private JobResult<Void> notifyErrorV1(@Nonnull Error error) {
        final Error domainError = getPurchaseError(error);
        return new JobResult<>(null, domainError);
    }

    /**
     * Wraps an endpoint failure for the V1 flow, differing from notifyHttpErrorV2 only in the
     * result type.
     */
    @Nonnull
    private JobResult<Void> notifyHttpErrorV1(@Nonnull Error error) {
        final Error httpError = getHttpError(error);
        return new JobResult<>(null, httpError);
    }

    @Nonnull
    private JobResult<PaymentResponse> notifyErrorV2(@Nonnull Error error) {
        final Error domainError = getPurchaseError(error);
        return new JobResult<>(null, domainError);
    }

    @Nonnull
    private JobResult<PaymentResponse> notifyHttpErrorV2(@Nonnull Error error) {
        final Error httpError = getHttpError(error);
        return new JobResult<>(null, httpError);
    }

    /**
     * An error whose domain equals "purchase" is returned unchanged; any other domain is wrapped
     * as CODE_UNEXPECTED_ERROR with the original error as cause, so callers always receive a
     * purchase-domain error. getDomain must not return null, since equals is called on it.
     */
    @Nonnull
    private Error getPurchaseError(@Nonnull Error error) {
        if (error.getDomain().equals("purchase")) {
            return error;
        }
        return new PurchaseError(
                PurchaseError.CODE_UNEXPECTED_ERROR,
                "Unexpected error",
                error);
    }

    /**
     * Same domain rule as getPurchaseError but wraps with CODE_UNDERLYING_NETWORK_ERROR; for
     * example a purchase-domain error from the endpoint passes through, while an error from
     * another domain becomes a network error.
     */
    @Nonnull
    private Error getHttpError(@Nonnull Error error) {
        if (error.getDomain().equals("purchase")) {
            return error;
        }
        return new PurchaseError(
                PurchaseError.CODE_UNDERLYING_NETWORK_ERROR,
                "Underlying network error.",
                error);
    }
}
