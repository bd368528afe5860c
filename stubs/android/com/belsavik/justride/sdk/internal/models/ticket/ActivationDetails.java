// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

public class ActivationDetails {
    private Long activationStartTimestamp;
    private Long activationEndTimestamp;
    private Long firstActivationTimestamp;
    private Integer activations;
    private Integer maxActivations;
    private Integer activationDurationMinutes;
    private boolean implicitActivation;
    private String activationDisclaimer;

    public Long getActivationStartTimestamp() { return activationStartTimestamp; }
    public Long getActivationEndTimestamp() { return activationEndTimestamp; }
    public Long getFirstActivationTimestamp() { return firstActivationTimestamp; }
    public Integer getActivations() { return activations; }
    public Integer getMaxActivations() { return maxActivations; }
    public Integer getActivationDurationMinutes() { return activationDurationMinutes; }
    public boolean isImplicitActivation() { return implicitActivation; }
    public String getActivationDisclaimer() { return activationDisclaimer; }

    void recordActivation(long now) {
        if (firstActivationTimestamp == null) {
            firstActivationTimestamp = now;
        }
        activationStartTimestamp = now;
        activationEndTimestamp = activationDurationMinutes == null ? null : now + activationDurationMinutes * 60000L;
        activations = activations == null ? 1 : activations + 1;
    }
}
