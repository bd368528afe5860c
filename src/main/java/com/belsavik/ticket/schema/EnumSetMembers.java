package com.belsavik.ticket.schema;

/**
 * Implemented by enums whose members carry a bit index.
 */
public interface EnumSetMembers {

    /**
     * Get the bit index of a particular enum member.
     *
     * @return the 0-based bit index of the enum member.
     */
    int getBitIndex();
}
