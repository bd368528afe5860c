// Stand-in for the ticketing SDK: a 3-D Secure 1 challenge to show to the payer.
package com.belsavik.justride.sdk.models.purchase;

public class ThreeDS1Challenge {
    private final String url;

    public ThreeDS1Challenge(String url) {
        this.url = url;
    }
}
