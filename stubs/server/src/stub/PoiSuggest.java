// Stand-in for the POI suggest service (suggest.example/api/compat/suggest/multilang/agg, the app's DeveloperPOIPath):
// the stations (R), bus stops (B) and spots (S) of Transit's data whose names or readings match the typed query,
// the asked area (PreferredArea) first, at most max= of them, of the kinds= asked.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSuggest {
    public static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String lang = p.getOrDefault("langs", "en").split(",")[0];
        String kinds = p.getOrDefault("kinds", "RBS");
        int max = Integer.parseInt(p.getOrDefault("max", "20"));
        int area = Integer.parseInt(p.getOrDefault("area", "0"));
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> info = new LinkedHashMap<>();
        String query = p.get("query");
        info.put("status", query == null ? "CLT_NG" : "OK");
        root.put("respInfo", info);
        if (query == null) {
            StubServer.send(ex, 200, "application/json", Json.write(root));
            return;
        }
        List<Transit.Place> hits = Transit.get().suggest(query);
        List<Transit.Place> sorted = new ArrayList<>();
        for (Transit.Place pl : hits) if (pl.area == area) sorted.add(pl);
        for (Transit.Place pl : hits) if (pl.area != area) sorted.add(pl);
        int n = 0;
        List<String> shown = new ArrayList<>();
        for (Transit.Place pl : sorted) {
            // one row a name and kind: "Asakusa" of two companies is one suggestion (the route search asks which)
            if (kinds.indexOf(pl.kubun.charAt(0)) < 0 || shown.contains(pl.kubun + pl.name) || n++ >= max) continue;
            shown.add(pl.kubun + pl.name);
            Map<String, Object> item = new LinkedHashMap<>();
            if (!pl.kubun.equals("R") && !pl.kubun.equals("S")) item.put("nodeKind", pl.kubun);
            item.put("poiName", Arrays.asList(Transit.text(pl.name, lang), pl.name.get("ja")));
            item.put("poiYomi", Arrays.asList(pl.yomi.get("en"), pl.yomi.get("ja")));
            if (pl.kubun.equals("S")) item.put("spotCode", pl.spotCode());
            item.put("prefName", Arrays.asList(pl.prefName));
            item.put("prefCode", pl.prefCode);
            item.put("cityName", Arrays.asList(pl.cityName));
            item.put("cityCode", pl.cityCode);
            Map<String, Object> loc = new LinkedHashMap<>();
            loc.put("lat", String.valueOf(pl.lat));
            loc.put("lon", String.valueOf(pl.lon));
            item.put("location", loc);
            @SuppressWarnings("unchecked")
            List<Object> group = (List<Object>) root.computeIfAbsent(pl.kubun, k -> new ArrayList<>());
            group.add(item);
        }
        StubServer.send(ex, 200, "application/json", Json.write(root));
    }
}
