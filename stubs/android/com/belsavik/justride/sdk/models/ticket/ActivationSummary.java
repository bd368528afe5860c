// Stand-in for the ticketing SDK: public summary of a ticket's activations.
package com.belsavik.justride.sdk.models.ticket;

import java.util.Date;

public class ActivationSummary {
    private Integer activationDuration;
    private Integer activationsUsed;
    private Date activationStart;
    private Date activationEnd;
    private Date firstActivated;
    private Integer maxActivations;
    private String disclaimer;
    private boolean eligibleForImplicitActivation;

    public static Builder builder() {
        return new Builder();
    }

    public Date getFirstActivated() {
        return firstActivated;
    }

    public static class Builder {
        private final ActivationSummary s = new ActivationSummary();

        public Builder activationDuration(Integer v) { s.activationDuration = v; return this; }
        public Builder activationsUsed(Integer v) { s.activationsUsed = v; return this; }
        public Builder activationStart(Date v) { s.activationStart = v; return this; }
        public Builder activationEnd(Date v) { s.activationEnd = v; return this; }
        public Builder firstActivated(Date v) { s.firstActivated = v; return this; }
        public Builder maxActivations(Integer v) { s.maxActivations = v; return this; }
        public Builder disclaimer(String v) { s.disclaimer = v; return this; }
        public Builder eligibleForImplicitActivation(boolean v) { s.eligibleForImplicitActivation = v; return this; }

        public ActivationSummary build() {
            return s;
        }
    }
}
