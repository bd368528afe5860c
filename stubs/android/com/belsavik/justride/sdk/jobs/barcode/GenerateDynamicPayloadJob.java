// Stand-in for the ticketing SDK: fills a dynamic barcode payload at the time it is shown; the
// "{timestamp}" mark of the payload becomes the current time in epoch seconds.
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

public class GenerateDynamicPayloadJob {
    public Ticket.Payload generate(Ticket.Payload template) {
        Ticket.Payload payload = new Ticket.Payload();
        payload.payload = template.payload.replace("{timestamp}", String.valueOf(System.currentTimeMillis() / 1000));
        payload.encodingType = template.encodingType;
        payload.encodingFormat = template.encodingFormat;
        payload.symbology = template.symbology;
        payload.name = template.name;
        payload.isPrimary = template.isPrimary;
        payload.isDynamic = true;
        return payload;
    }
}
