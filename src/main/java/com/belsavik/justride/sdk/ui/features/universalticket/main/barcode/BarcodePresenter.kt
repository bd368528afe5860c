/*
 * Exposes the barcode generator, the validation-selection flag and the brand colour for a ticket's
 * barcode screen. Each getter reads the bundle again on every access, so changes to the bundle
 * show up.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.main.barcode

import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.jobs.barcode.BarcodeGenerator

internal class BarcodePresenter(
    private val ticketDisplayBundle: TicketDisplayBundle
) {

    internal val barcodeGenerator: BarcodeGenerator
        get() = ticketDisplayBundle.barcodeGenerator

    internal val selectedForValidation: Boolean
        get() = ticketDisplayBundle.ticketDetails.isSelectedForValidation

    /**
     * Null when the brand configuration sets no colour.
     */
    internal val selectedForValidationColour: Int?
        get() =  ticketDisplayBundle.universalTicketBrandConfiguration.selectedForValidationColour
}
