/*
 * Produces a public BarcodeGenerator for one ticket id, gated on the ticket-validation
 * entitlement. The locator-registered Factory holds the shared job, generator factory and
 * entitlements, and creates one use case per ticket id. execute checks the entitlement, asks
 * GetBarcodeGeneratorJob for the internal generator and wraps it through BarcodeGeneratorFactory.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;

public class GetBarcodeGeneratorUseCase implements UseCase<BarcodeGenerator> {

    private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
    private final BarcodeGeneratorFactory barcodeGeneratorFactory;
    private final ApiEntitlements apiEntitlements;
    private final String ticketId;

    /**
     * Package-private, so code outside this package obtains instances through Factory.create.
     */
    GetBarcodeGeneratorUseCase(
            final GetBarcodeGeneratorJob getBarcodeGeneratorJob,
            final BarcodeGeneratorFactory barcodeGeneratorFactory,
            final ApiEntitlements apiEntitlements,
            final String ticketId) {
        this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
        this.barcodeGeneratorFactory = barcodeGeneratorFactory;
        this.apiEntitlements = apiEntitlements;
        this.ticketId = ticketId;
    }


    @Override
    public JobResult<BarcodeGenerator> execute() {
        // The entitlement is checked before any ticket lookup. Without it, no ticket is read and
        // the error carries CODE_NO_ENTITLEMENT with no cause.
        if (!apiEntitlements.hasTicketValidation()) {
            return new JobResult<>(
                    null,
                    new TicketValidationError(
                            TicketValidationError.CODE_NO_ENTITLEMENT,
                            "This API requires the ticket-validation entitlement"
                    )
            );
        }

        final JobResult<BarcodeInternalGenerator> barcodeInternalGeneratorResult =
                getBarcodeGeneratorJob.getBarcodeGenerator(ticketId);
        if (barcodeInternalGeneratorResult.hasFailed()) {
            // Every failure from the job, including the no-barcode error, is rewrapped as
            // CODE_UNEXPECTED_ERROR; the specific error survives only as the cause.
            return notifyUnexpectedError(barcodeInternalGeneratorResult.getFailure());
        }
        final BarcodeInternalGenerator barcodeInternalGenerator =
                barcodeInternalGeneratorResult.getSuccess();
        final BarcodeGenerator barcodeGenerator =
                barcodeGeneratorFactory.create(barcodeInternalGenerator);
        return new JobResult<>(barcodeGenerator, null);
    }

    private JobResult<BarcodeGenerator> notifyUnexpectedError(final com.belsavik.justride.sdk.error.Error failure) {
        return new JobResult<BarcodeGenerator>(
                null,
                new TicketValidationError(
                        TicketValidationError.CODE_UNEXPECTED_ERROR,
                        "Unexpected error",
                        failure));
    }

    /**
     * Holds the shared dependencies so callers supply only a ticket id. Each create call returns a
     * new use case and does not check the id, so a bad id only surfaces as a lookup failure when
     * execute runs.
     */
    public static class Factory {

        private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
        private final ApiEntitlements apiEntitlements;
        private final BarcodeGeneratorFactory barcodeGeneratorFactory;

        public Factory(
                final GetBarcodeGeneratorJob getBarcodeGeneratorJob,
                final BarcodeGeneratorFactory barcodeGeneratorFactory,
                final ApiEntitlements apiEntitlements) {
            this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
            this.apiEntitlements = apiEntitlements;
            this.barcodeGeneratorFactory = barcodeGeneratorFactory;
        }


        public GetBarcodeGeneratorUseCase create(final String ticketId) {
            return new GetBarcodeGeneratorUseCase(
                    getBarcodeGeneratorJob,
                    barcodeGeneratorFactory,
                    apiEntitlements,
                    ticketId);
        }
    }
}
