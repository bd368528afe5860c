/*
 * Converts the server's list of internal payment options into the public PaymentOptions model,
 * plus a top-up variant built from it with stored value options always excluded. One pass over the
 * list sets the 3DS and card-saving flags if any option supports them, collects saved cards, web
 * payment subitems and payment type names, and, when asked, reads the stored value balance and
 * health status. The top-up method reuses create and copies every field except the stored value
 * info.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionSubitem;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.PaymentOptions;
import com.belsavik.justride.sdk.models.purchase.WebPaymentOption;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;
import com.belsavik.justride.sdk.models.storedvalue.TopUpPaymentOptions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class PaymentOptionsFactory {

    /**
     * Creates an instance of public model {@link PaymentOptions}
     * from a list of internal model {@link PaymentOption} instances.
     *
     * @param internalPaymentOptions the internal model payment options.
     * @param includeStoredValuePaymentOptions whether stored value ("SVA") options are included.
     * @return The public model.
     */
    @Nonnull
    public PaymentOptions create(
            @Nonnull List<PaymentOption> internalPaymentOptions,
            boolean includeStoredValuePaymentOptions
    ) {
        final List<Card> cards = new ArrayList<>();
        final List<String> paymentTypes = new ArrayList<>();
        final List<WebPaymentOption> webPaymentOptions = new ArrayList<>();
        StoredValueInfo storedValueInfo = null;

        // Both flags start false and become true if any option supports the feature; an empty
        // input list yields false flags, empty lists and null stored value info.
        boolean threeDSupport = false;
        boolean cardFileSupport = false;

        for (PaymentOption option : internalPaymentOptions) {
            if (option.supports3ds()) {
                threeDSupport = true;
            }

            if (option.isAbleToSave()) {
                cardFileSupport = true;
            }

            // Cards from every option are appended in list order, and the same card appearing in
            // two options is kept twice.
            if (option.getCards() != null && !option.getCards().isEmpty()) {
                cards.addAll(option.getCards());
            }

            // Only options of type "WEBPAYMENTS" contribute web payment subitems; one with null
            // items adds nothing here but still adds its type to paymentTypes below.
            if (option.getType().equals("WEBPAYMENTS") && option.getItems() != null) {
                webPaymentOptions.addAll(
                        convertPaymentOptionSubitemListToWebPaymentOptionList(option.getItems()));
            }

            // If several SVA options carry pots, each overwrites storedValueInfo, so the last one
            // wins; the balance comes from the primary pot only.
            if (includeStoredValuePaymentOptions
                    && option.getType().equals("SVA")
                    && option.getStoredValuePots() != null) {
                final Money balance = new Money(
                        option.getStoredValuePots().getPrimary().getAmount(),
                        option.getStoredValuePots().getPrimary().getCurrencyCode()
                );

                storedValueInfo = new StoredValueInfo(
                        balance,
                        option.getStoredValueHealthStatus()
                );
            }

            // This check comes after the flag and card steps, so an excluded SVA option still
            // counts: for example one that supports 3DS still sets threeDSupport to true.
            if (!includeStoredValuePaymentOptions && option.getType().equals("SVA")) {
                continue;
            }

            // Types are added once per option, not deduplicated, so two options of type "CARD"
            // give "CARD" twice.
            paymentTypes.add(option.getType());
        }
        return new PaymentOptions(
                cardFileSupport,
                threeDSupport,
                cards,
                paymentTypes,
                webPaymentOptions,
                storedValueInfo);
    }

    /**
     * Calls create with stored value excluded and copies every field except stored value info,
     * which would be null anyway because of that flag.
     */
    @Nonnull
    public TopUpPaymentOptions createTopUpPaymentOptions(
            @Nonnull List<PaymentOption> internalPaymentOptions
    ) {
        final PaymentOptions paymentOptions = create(internalPaymentOptions, false);
        return new TopUpPaymentOptions(
                paymentOptions.supports3ds(),
                paymentOptions.canSave(),
                paymentOptions.getSavedCards(),
                paymentOptions.getPaymentTypes(),
                paymentOptions.getWebPaymentOptions()
        );

    }

    @Nonnull
    private List<WebPaymentOption> convertPaymentOptionSubitemListToWebPaymentOptionList(
            @Nonnull List<PaymentOptionSubitem> paymentOptionSubitems
    ) {
        final ArrayList<WebPaymentOption> webPaymentOptions = new ArrayList<>();
        for (PaymentOptionSubitem item : paymentOptionSubitems) {
            webPaymentOptions.add(convertPaymentOptionSubitemToWebPaymentOption(item));
        }
        return webPaymentOptions;
    }

    /**
     * Label, type and URL are passed through StringUtils.getNonNullString, while the session ID is
     * passed on unchanged.
     */
    @Nonnull
    private WebPaymentOption convertPaymentOptionSubitemToWebPaymentOption(
            @Nonnull PaymentOptionSubitem paymentOptionSubitem
    ) {
        return new WebPaymentOption(
                StringUtils.getNonNullString(paymentOptionSubitem.getLabel()),
                paymentOptionSubitem.getSessionId(),
                StringUtils.getNonNullString(paymentOptionSubitem.getType()),
                StringUtils.getNonNullString(paymentOptionSubitem.getUrl())
        );
    }
}
