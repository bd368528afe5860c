/*
 * Builds a BarcodeInternalGenerator for a ticket, either looked up by id through GetTicketJob or
 * passed in directly. The id overload hands the fetched ticket to the ticket overload, so both
 * paths share the payload check. The generator receives the dynamic payload job alongside the
 * ticket, and failures are returned as TicketValidationError results.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.helpers.CollectionUtils;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Returns a BarcodeInternalGenerator for a ticket that has barcode payloads.
 */
public class GetBarcodeGeneratorJob {

    @Nonnull private final GenerateDynamicPayloadJob generateDynamicPayloadJob;
    @Nonnull private final GetTicketJob getTicketJob;

    public GetBarcodeGeneratorJob(
            @Nonnull final GenerateDynamicPayloadJob generateDynamicPayloadJob,
            @Nonnull final GetTicketJob getTicketJob) {
        this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        this.getTicketJob = getTicketJob;
    }

    @Nonnull
    public JobResult<BarcodeInternalGenerator> getBarcodeGenerator(@Nonnull final String ticketId) {
        final JobResult<Ticket> ticketResult = getTicketJob.execute(ticketId);
        if (ticketResult.hasFailed()) {
            // A lookup failure is wrapped as an unexpected error, with the original error kept as
            // its cause.
            return notifyError(TicketValidationError.CODE_UNEXPECTED_ERROR, "Unexpected error", ticketResult.getFailure());
        }

        return getBarcodeGenerator(ticketResult.getSuccess());
    }

    @Nonnull
    public JobResult<BarcodeInternalGenerator> getBarcodeGenerator(@Nonnull final Ticket ticket) {
        // A ticket whose payload collection is null or empty yields error code 103 with no cause,
        // and no generator is built.
        if (CollectionUtils.isNullOrEmpty(ticket.getPayloads())) {
            return notifyError(103, "There is no barcode in the ticket");
        }
        final BarcodeInternalGenerator barcodeInternalGenerator =
                new BarcodeInternalGenerator(generateDynamicPayloadJob, ticket);
        return new JobResult<>(barcodeInternalGenerator, null);
    }

    @Nonnull
    private JobResult<BarcodeInternalGenerator> notifyError(
            @Nonnull final Integer errorCode,
            @Nonnull final String description) {
        return notifyError(errorCode, description, null);
    }

    @Nonnull
    private JobResult<BarcodeInternalGenerator> notifyError(
            @Nonnull final Integer errorCode,
            @Nonnull final String description,
            @Nullable final com.belsavik.justride.sdk.error.Error cause) {
        // Both error paths end here, so every failure from this job is a TicketValidationError
        // with a null success value.
        return new JobResult<>(null, new TicketValidationError(errorCode, description, cause));
    }

}
