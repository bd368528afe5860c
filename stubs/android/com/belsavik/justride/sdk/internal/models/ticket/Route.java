// Stand-in for the ticketing SDK: internal ticket model (filled by a wallet sync).
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;

import java.util.List;

public class Route {
    private StationInternal originStation;
    private StationInternal destinationStation;
    private List<StationInternal> availableViaStations;

    public StationInternal getOriginStation() { return originStation; }
    public StationInternal getDestinationStation() { return destinationStation; }
    public List<StationInternal> getAvailableViaStations() { return availableViaStations; }
}
