// Stand-in for the ticketing SDK: symbologies its barcodes are drawn in.
package com.belsavik.justride.sdk.ui.configuration.screens.ticket;

public enum BarcodeFormat {
    QR,
    AZTEC
}
