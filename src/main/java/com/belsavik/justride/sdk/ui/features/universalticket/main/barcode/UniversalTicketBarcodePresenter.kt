/*
 * Tracks which of a ticket's barcodes is on screen and builds the barcode to display, reading
 * everything else from a TicketDisplayBundle. Its only state is the selected index, 0 for primary
 * and 1 for secondary, which the select methods set and getBarcode reads. getBarcode asks the
 * bundle's generator for either the primary barcode or the one named by the selected summary, then
 * rebuilds it, decoding binary Aztec payloads. Labels and colours pass straight through from the
 * display configuration.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.main.barcode

import com.belsavik.justride.sdk.internal.models.ticket.SelectedForValidationConfiguration
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.jobs.barcode.BarcodeInternalGenerator
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate
import com.belsavik.justride.sdk.models.ticket.Barcode
import com.belsavik.justride.sdk.models.ticket.BarcodeSummary
import java.nio.charset.Charset

internal class UniversalTicketBarcodePresenter internal constructor(private val ticketDisplayBundle: TicketDisplayBundle) {
    /**
     * Index into barcodeSummaries; only 0 or 1 are ever assigned, so at most the first two
     * summaries are reachable.
     */
    private var currentBarcodeIndex: Int = 0

    private val barcodeGenerator: BarcodeInternalGenerator? // Nullable.
        get() {
            return ticketDisplayBundle.barcodeGenerator
        }

    internal val selectedForValidationConfiguration: SelectedForValidationConfiguration
        get() {
            return ticketDisplayBundle.ticketDisplayConfiguration.selectedForValidationConfiguration
        }

    internal val selectedForValidationPredicate: SelectedForValidationPredicate
        get() {
            return ticketDisplayBundle.selectedForValidationPredicate
        }

    internal val productNameBackgroundColor: Int
        get() {
            return ticketDisplayBundle.ticketDisplayConfiguration.productNameBackgroundColour
        }

    private val barcodeSummaries: List<BarcodeSummary>
        get() {
            return ticketDisplayBundle.ticketDetails.barcodeSummaries
        }

    internal val primaryBarcodeSelected: Boolean
        get() {
            return currentBarcodeIndex == 0
        }

    internal val hasSingleBarcode: Boolean
        get() {
            // True for zero or one summaries, in which case getBarcode ignores the selected index
            // and asks for the primary barcode.
            return barcodeSummaries.size < 2
        }

    internal fun selectPrimaryBarcode() {
        currentBarcodeIndex = 0
    }

    internal fun selectSecondaryBarcode() {
        currentBarcodeIndex = 1
    }

    /**
     * Returns null when the bundle has no generator, when the selected summary has no name, or
     * when generation fails; otherwise it returns a copy of the generated barcode whose payload
     * may be replaced.
     */
    internal fun getBarcode(selectedForValidation: Boolean): Barcode? {
        val barcodeGeneratorDetails = barcodeGenerator
        if (barcodeGeneratorDetails != null) {
            val barcodeGenerationResult = if (hasSingleBarcode) {
                barcodeGeneratorDetails.getPrimaryBarcode(selectedForValidation)
            } else {
                val barcodeName =
                    barcodeSummaries[currentBarcodeIndex].name
                        ?: return null
                barcodeGeneratorDetails.getBarcode(
                    barcodeName,
                    selectedForValidation
                )
            }
            if (barcodeGenerationResult.hasFailed()) {
                return null
            } else {
                val barcode = barcodeGenerationResult.getBarcode()
				var payload = barcode.payload;
                // Binary Aztec payloads arrive Base64-encoded and are rendered as Latin-1 text.
                if (barcode.encodingFormat == "BINARY" && barcode.symbology == "AZTEC") {
                    // ISO-8859-1 maps each byte value 0 to 255 to exactly one character, so the
                    // decoded bytes survive unchanged in the String.
                    payload = String(
                        android.util.Base64.decode(barcode.payload, android.util.Base64.DEFAULT),
                        Charset.forName("ISO-8859-1")
                    )
                }
                return Barcode(
                    payload,
                    barcode.encodingType,
                    barcode.encodingFormat,
                    barcode.symbology,
                    barcode.name,
                    barcode.isPrimary,
                    barcode.isDynamic
                )
            }
        } else {
            return null
        }
    }

    internal val primaryBarcodeName: String
        get() {
            return ticketDisplayBundle.brandName
        }

    internal val secondaryBarcodeName: String
        get() {
            val ticketConfig = ticketDisplayBundle.ticketDisplayConfiguration
            val barcodeSummaries =
                ticketDisplayBundle.ticketDetails.barcodeSummaries
            // With summaries named A and B, the label is the configuration's mapping of B; fewer
            // than two summaries, or a null second name, gives the default label.
            if (barcodeSummaries.size < 2) {
                return ticketConfig.defaultSecondaryBarcodeName
            }
            val barcodeName = barcodeSummaries[1].name

            if (barcodeName != null) {
                return ticketConfig.getSecondaryBarcodeName(barcodeName)
            }
            return ticketConfig.defaultSecondaryBarcodeName
        }
}
