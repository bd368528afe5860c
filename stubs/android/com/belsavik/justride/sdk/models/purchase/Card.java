// Stand-in for the ticketing SDK: a saved card offered for payment.
package com.belsavik.justride.sdk.models.purchase;

public class Card {
}
