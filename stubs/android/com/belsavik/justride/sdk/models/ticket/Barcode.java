// Stand-in for the ticketing SDK: a barcode ready to draw.
package com.belsavik.justride.sdk.models.ticket;

public class Barcode {
    private final String payload;
    private final String encodingType;
    private final String encodingFormat;
    private final String symbology;
    private final String name;
    private final boolean primary;
    private final boolean dynamic;

    public Barcode(String payload, String encodingType, String encodingFormat, String symbology, String name,
                   boolean primary, boolean dynamic) {
        this.payload = payload;
        this.encodingType = encodingType;
        this.encodingFormat = encodingFormat;
        this.symbology = symbology;
        this.name = name;
        this.primary = primary;
        this.dynamic = dynamic;
    }
}
