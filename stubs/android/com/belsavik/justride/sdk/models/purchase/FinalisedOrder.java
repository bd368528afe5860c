// Stand-in for the ticketing SDK: an order ready for payment.
package com.belsavik.justride.sdk.models.purchase;

public class FinalisedOrder {
}
