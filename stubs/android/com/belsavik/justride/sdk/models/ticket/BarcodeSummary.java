// Stand-in for the ticketing SDK: a barcode a ticket carries, by name.
package com.belsavik.justride.sdk.models.ticket;

public class BarcodeSummary {
    private final String name;

    public BarcodeSummary(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
