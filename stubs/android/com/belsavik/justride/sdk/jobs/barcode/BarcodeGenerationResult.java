// Stand-in for the ticketing SDK: a barcode made by a generator, or why none was made.
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

public class BarcodeGenerationResult {
    private final Ticket.Payload barcode;
    private final Error failure;

    BarcodeGenerationResult(Ticket.Payload barcode, Error failure) {
        this.barcode = barcode;
        this.failure = failure;
    }

    public boolean hasFailed() { return failure != null; }
    public Error getFailure() { return failure; }
    public Ticket.Payload getBarcode() { return barcode; }
}
