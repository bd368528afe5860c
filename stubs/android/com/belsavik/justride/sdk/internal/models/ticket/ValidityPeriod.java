// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

public class ValidityPeriod {
    private Long validFromTimestamp;
    private Long validToTimestamp;

    public Long getValidFromTimestamp() { return validFromTimestamp; }
    public Long getValidToTimestamp() { return validToTimestamp; }
}
