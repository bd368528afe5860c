// Stand-in for the ticketing SDK: what the universal-ticket screen shows for one ticket.
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.jobs.barcode.BarcodeGenerator;
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

public class TicketDisplayBundle {
    private final String brandName;
    private final BarcodeGenerator barcodeGenerator;
    private final TicketDetails ticketDetails;
    private final TicketDisplayConfiguration ticketDisplayConfiguration;
    private final UniversalTicketBrandConfiguration universalTicketBrandConfiguration;
    private final SelectedForValidationPredicate selectedForValidationPredicate;

    public TicketDisplayBundle(String brandName, BarcodeGenerator barcodeGenerator, TicketDetails ticketDetails,
                               TicketDisplayConfiguration ticketDisplayConfiguration,
                               UniversalTicketBrandConfiguration universalTicketBrandConfiguration,
                               SelectedForValidationPredicate selectedForValidationPredicate) {
        this.brandName = brandName;
        this.barcodeGenerator = barcodeGenerator;
        this.ticketDetails = ticketDetails;
        this.ticketDisplayConfiguration = ticketDisplayConfiguration;
        this.universalTicketBrandConfiguration = universalTicketBrandConfiguration;
        this.selectedForValidationPredicate = selectedForValidationPredicate;
    }

    public String getBrandName() { return brandName; }
    public BarcodeGenerator getBarcodeGenerator() { return barcodeGenerator; }
    public TicketDetails getTicketDetails() { return ticketDetails; }
    public TicketDisplayConfiguration getTicketDisplayConfiguration() { return ticketDisplayConfiguration; }
    public UniversalTicketBrandConfiguration getUniversalTicketBrandConfiguration() { return universalTicketBrandConfiguration; }
    public SelectedForValidationPredicate getSelectedForValidationPredicate() { return selectedForValidationPredicate; }

    public static class TicketDisplayConfiguration {
        private final SelectedForValidationConfiguration selectedForValidationConfiguration;
        private final int productNameBackgroundColour;
        private final String defaultSecondaryBarcodeName;

        public TicketDisplayConfiguration(SelectedForValidationConfiguration selectedForValidationConfiguration,
                                          int productNameBackgroundColour, String defaultSecondaryBarcodeName) {
            this.selectedForValidationConfiguration = selectedForValidationConfiguration;
            this.productNameBackgroundColour = productNameBackgroundColour;
            this.defaultSecondaryBarcodeName = defaultSecondaryBarcodeName;
        }

        public SelectedForValidationConfiguration getSelectedForValidationConfiguration() { return selectedForValidationConfiguration; }
        public int getProductNameBackgroundColour() { return productNameBackgroundColour; }
        public String getDefaultSecondaryBarcodeName() { return defaultSecondaryBarcodeName; }

        /** The name shown for a secondary barcode: its own name, or the default when blank. */
        public String getSecondaryBarcodeName(String barcodeName) {
            return barcodeName.trim().isEmpty() ? defaultSecondaryBarcodeName : barcodeName;
        }
    }

    public static class UniversalTicketBrandConfiguration {
        private final Integer selectedForValidationColour;

        public UniversalTicketBrandConfiguration(Integer selectedForValidationColour) {
            this.selectedForValidationColour = selectedForValidationColour;
        }

        public Integer getSelectedForValidationColour() { return selectedForValidationColour; }
    }
}
