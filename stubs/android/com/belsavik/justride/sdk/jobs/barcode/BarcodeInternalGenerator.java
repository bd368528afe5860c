// Stand-in for the ticketing SDK: makes the barcodes of one ticket from its payloads (the
// primary one, or one by name); dynamic payloads are filled when asked for.
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

public class BarcodeInternalGenerator {
    private final GenerateDynamicPayloadJob generateDynamicPayloadJob;
    private final Ticket ticket;

    public BarcodeInternalGenerator(GenerateDynamicPayloadJob generateDynamicPayloadJob, Ticket ticket) {
        this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        this.ticket = ticket;
    }

    BarcodeInternalGenerator(BarcodeInternalGenerator source) {
        this(source.generateDynamicPayloadJob, source.ticket);
    }

    /** The payload marked primary, else the first one. */
    public BarcodeGenerationResult getPrimaryBarcode(Boolean selectedForValidation) {
        if (ticket.getPayloads() == null || ticket.getPayloads().isEmpty()) {
            return notFound("primary");
        }
        for (Ticket.Payload p : ticket.getPayloads()) {
            if (p.isPrimary) {
                return make(p);
            }
        }
        return make(ticket.getPayloads().get(0));
    }

    public BarcodeGenerationResult getBarcode(String name, Boolean selectedForValidation) {
        if (ticket.getPayloads() != null) {
            for (Ticket.Payload p : ticket.getPayloads()) {
                if (name.equals(p.name)) {
                    return make(p);
                }
            }
        }
        return notFound(name);
    }

    private BarcodeGenerationResult make(Ticket.Payload p) {
        return new BarcodeGenerationResult(p.isDynamic ? generateDynamicPayloadJob.generate(p) : p, null);
    }

    private BarcodeGenerationResult notFound(String name) {
        return new BarcodeGenerationResult(null, new TicketValidationError(TicketValidationError.CODE_UNEXPECTED_ERROR,
                "No " + name + " barcode in ticket " + ticket.getId()));
    }
}
