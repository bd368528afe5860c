// Stand-in for the ticketing SDK: internal station of a ticket's route.
package com.belsavik.justride.sdk.internal.models.brand_data;

import com.belsavik.justride.sdk.models.brand_data.Station;

public class StationInternal {
    private String name;
    private String shortName;
    private String zoneId;

    public String getName() { return name; }
    public String getShortName() { return shortName; }
    public String getZoneId() { return zoneId; }

    public Station getStation() {
        return new Station(name, shortName, zoneId);
    }
}
