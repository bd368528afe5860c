// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

public class Composite {
    private String fareType;

    public String getFareType() { return fareType; }
}
