// Stand-in for the ticketing SDK: makes the public barcode generator from the internal one.
package com.belsavik.justride.sdk.jobs.barcode;

public class BarcodeGeneratorFactory {
    public BarcodeGenerator create(BarcodeInternalGenerator internalGenerator) {
        return new BarcodeGenerator(internalGenerator);
    }
}
