// Stand-in for the ticketing SDK: errors of domain "ticket.validation".
package com.belsavik.justride.sdk.error.ticket;

import com.belsavik.justride.sdk.error.Error;

public class TicketValidationError extends Error {
    public static final int CODE_UNEXPECTED_ERROR = 1;
    public static final int CODE_NO_ENTITLEMENT = 2;
    public static final int CODE_TICKET_NOT_FOUND = 3;

    public TicketValidationError(Integer code, String description) {
        super("ticket.validation", code, description, null);
    }

    public TicketValidationError(Integer code, String description, Error cause) {
        super("ticket.validation", code, description, cause);
    }
}
