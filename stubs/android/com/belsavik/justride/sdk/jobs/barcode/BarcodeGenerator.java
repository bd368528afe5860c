// Stand-in for the ticketing SDK: the public barcode generator of a ticket, made from the
// internal one by BarcodeGeneratorFactory.
package com.belsavik.justride.sdk.jobs.barcode;

public class BarcodeGenerator extends BarcodeInternalGenerator {
    BarcodeGenerator(BarcodeInternalGenerator source) {
        super(source);
    }
}
