// Stand-in for the ticketing SDK: public station model.
package com.belsavik.justride.sdk.models.brand_data;

public class Station {
    private final String name;
    private final String shortName;
    private final String zoneId;

    public Station(String name, String shortName, String zoneId) {
        this.name = name;
        this.shortName = shortName;
        this.zoneId = zoneId;
    }
}
