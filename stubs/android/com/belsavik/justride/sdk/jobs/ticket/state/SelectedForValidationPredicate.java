// Stand-in for the ticketing SDK: whether a ticket is the one selected for validation (a type the
// universal-ticket presenter hands on).
package com.belsavik.justride.sdk.jobs.ticket.state;

public class SelectedForValidationPredicate {
}
