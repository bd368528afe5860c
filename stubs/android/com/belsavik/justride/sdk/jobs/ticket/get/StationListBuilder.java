// Stand-in for the ticketing SDK: internal stations to public stations.
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.models.brand_data.Station;

import java.util.ArrayList;
import java.util.List;

class StationListBuilder {
    private List<StationInternal> stations;

    StationListBuilder withStationInternalList(List<StationInternal> stations) {
        this.stations = stations;
        return this;
    }

    List<Station> build() {
        if (stations == null) {
            return null;
        }
        List<Station> result = new ArrayList<>(stations.size());
        for (StationInternal s : stations) {
            result.add(s.getStation());
        }
        return result;
    }
}
