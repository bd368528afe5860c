// Stand-in for the ticketing SDK: how a ticket selected for validation is marked.
package com.belsavik.justride.sdk.internal.models.ticket;

public class SelectedForValidationConfiguration {
    private final int colour;

    public SelectedForValidationConfiguration(int colour) {
        this.colour = colour;
    }
}
