/*
 * Maps internal ActivationDetails onto the public ActivationSummary, converting the start, end and
 * first-activation timestamps to dates through SafeConversionUtils.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.models.ticket.ActivationSummary;

public class ActivationSummaryFactory {

    private final SafeConversionUtils safeConversionUtils;

    public ActivationSummaryFactory(final SafeConversionUtils safeConversionUtils) {
        this.safeConversionUtils = safeConversionUtils;
    }

    /**
     * Expects non-null details, since every builder value is read from them directly. Counts,
     * duration and disclaimer are copied as they are.
     */
    public ActivationSummary create(final ActivationDetails activationDetails) {
        // Boolean.TRUE.equals makes a null implicit-activation flag count as false instead of
        // failing on unboxing.
        return ActivationSummary.builder()
                .activationDuration(activationDetails.getActivationDurationMinutes())
                .activationsUsed(activationDetails.getActivations())
                .activationStart(safeConversionUtils.getSafeDateFromTimestamp(activationDetails.getActivationStartTimestamp()))
                .activationEnd(safeConversionUtils.getSafeDateFromTimestamp(activationDetails.getActivationEndTimestamp()))
                .firstActivated(safeConversionUtils.getSafeDateFromTimestamp(activationDetails.getFirstActivationTimestamp()))
                .maxActivations(activationDetails.getMaxActivations())
                .disclaimer(activationDetails.getActivationDisclaimer())
                .eligibleForImplicitActivation(Boolean.TRUE.equals(activationDetails.isImplicitActivation()))
                .build();
    }
}
