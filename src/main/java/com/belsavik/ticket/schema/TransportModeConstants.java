/*
 * Lists four transport modes, each tied to a fixed 0-based bit index that getBitIndex returns.
 */
package com.belsavik.ticket.schema;

public enum TransportModeConstants implements EnumSetMembers {
    RAILWAY(0),

    SUBWAY(1),

    BUS(2),

    TRAM(3);

    private final int bitIndex;

    TransportModeConstants(int bitIndex) {
        this.bitIndex = bitIndex;
    }

    @Override
    public int getBitIndex() {
        return bitIndex;
    }
}
