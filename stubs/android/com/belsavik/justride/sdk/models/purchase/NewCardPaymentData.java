// Stand-in for the ticketing SDK: card data for a payment with a new card.
package com.belsavik.justride.sdk.models.purchase;

public class NewCardPaymentData {
    private final String fullPAN;
    private final String cardExpiryDate;
    private final String cardholderName;
    private final String postalCode;
    private final String securityCode;
    private final String emailAddress;

    private NewCardPaymentData(Builder b) {
        fullPAN = b.fullPAN;
        cardExpiryDate = b.cardExpiryDate;
        cardholderName = b.cardholderName;
        postalCode = b.postalCode;
        securityCode = b.securityCode;
        emailAddress = b.emailAddress;
    }

    public String getFullPAN() { return fullPAN; }
    public String getCardExpiryDate() { return cardExpiryDate; }

    public static class Builder {
        private String fullPAN;
        private String cardExpiryDate;
        private String cardholderName;
        private String postalCode;
        private String securityCode;
        private String emailAddress;

        public Builder setFullPAN(String v) { fullPAN = v; return this; }
        public Builder setCardExpiryDate(String v) { cardExpiryDate = v; return this; }
        public Builder setCardholderName(String v) { cardholderName = v; return this; }
        public Builder setPostalCode(String v) { postalCode = v; return this; }
        public Builder setSecurityCode(String v) { securityCode = v; return this; }
        public Builder setEmailAddress(String v) { emailAddress = v; return this; }

        public NewCardPaymentData build() {
            return new NewCardPaymentData(this);
        }
    }
}
