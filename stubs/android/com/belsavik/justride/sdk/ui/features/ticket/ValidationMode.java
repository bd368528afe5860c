// Stand-in for the ticketing SDK: how a ticket is shown for validation (barcode or visual).
package com.belsavik.justride.sdk.ui.features.ticket;

public enum ValidationMode {
    UNDEFINED,
    BARCODE,
    VISUAL
}
