// Stand-in for the ticketing SDK: the primary barcode of a ticket as a bitmap of a given width.
package com.belsavik.justride.sdk.jobs.barcode;

import android.graphics.Bitmap;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat;

public class GetBarcodeJob {
    private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
    private final EncodeBarcodeJob encodeBarcodeJob;
    private final String ticketId;

    private GetBarcodeJob(GetBarcodeGeneratorJob getBarcodeGeneratorJob, EncodeBarcodeJob encodeBarcodeJob, String ticketId) {
        this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
        this.encodeBarcodeJob = encodeBarcodeJob;
        this.ticketId = ticketId;
    }

    public JobResult<Bitmap> execute(int width) {
        JobResult<BarcodeInternalGenerator> generator = getBarcodeGeneratorJob.getBarcodeGenerator(ticketId);
        if (generator.hasFailed()) {
            return new JobResult<>(null, generator.getFailure());
        }
        BarcodeGenerationResult result = generator.getSuccess().getPrimaryBarcode(false);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        Ticket.Payload barcode = result.getBarcode();
        BarcodeFormat format = "QR".equals(barcode.symbology) ? BarcodeFormat.QR : BarcodeFormat.AZTEC;
        return encodeBarcodeJob.encodeBarcode(barcode.payload, format, width);
    }

    public static class Factory {
        private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
        private final EncodeBarcodeJob encodeBarcodeJob;

        public Factory(GetBarcodeGeneratorJob getBarcodeGeneratorJob, EncodeBarcodeJob encodeBarcodeJob) {
            this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
            this.encodeBarcodeJob = encodeBarcodeJob;
        }

        public GetBarcodeJob create(String ticketId) {
            return new GetBarcodeJob(getBarcodeGeneratorJob, encodeBarcodeJob, ticketId);
        }
    }
}
