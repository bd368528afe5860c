/*
 * Parses the station-name suggestion JSON into a PoiSuggestJSONResponseObject. parse checks the
 * status in respInfo and only builds a result for "OK". getResult then fills separate lists from
 * the top-level arrays "R", "B" and "S". getPoiDatas turns each array element into a PoiData,
 * using two helpers that read two-element name arrays and the coordinate.
 */
package jp.co.draralor.japantransit.Input.PoiSuggest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 駅名入力リクエスト結果を解析する
 * 結果は{@link PoiSuggestJSONResponseObject}で返す
 */
public class PoiSuggestJSONParser {
    /**
     * May be null, in which case parse returns null without trying to parse.
     */
    private String json = null;

    public PoiSuggestJSONParser(String json) {
        this.json = json;
    }

    /**
     * 駅名入力のレスポンスを解析して返す
     * @return 駅名入力のレスポンスを解析したもの
     */
    public PoiSuggestJSONResponseObject parse() {
        // Stays null unless the status is "OK". So "SVR_NG", "CLT_NG", any other status, a missing
        // respInfo or invalid JSON all give a null return.
        PoiSuggestJSONResponseObject result = null;
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject respInfo = root.getJSONObject("respInfo");
            String status = respInfo.getString("status");
            switch (status) {
                case "OK":
                    result = getResult(root);
                    break;
                case "SVR_NG":
                    break;
                case "CLT_NG":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only keys that are present get a list; an absent key leaves that list null in the response
     * object.
     */
    private PoiSuggestJSONResponseObject getResult(JSONObject root) {
        PoiSuggestJSONResponseObject result = new PoiSuggestJSONResponseObject();
        if (root.has("R")) {
            result.setPoiDatasR(getPoiDatas(root, "R"));
        }
        if (root.has("B")) {
            result.setPoiDatasB(getPoiDatas(root, "B"));
        }
        if (root.has("S")) {
            result.setPoiDatasS(getPoiDatas(root, "S"));
        }

        return result;
    }

    /**
     * If any element is missing a required field (poiName, poiYomi, prefName, prefCode, cityName,
     * cityCode, location), the whole array is thrown away and an empty list is returned, not the
     * items read so far.
     */
    private ArrayList<PoiData> getPoiDatas(JSONObject root, String key) {
        ArrayList<PoiData> result = new ArrayList<>();
        JSONArray jsonArray = null;
        JSONArray poiNameArray = null;
        JSONArray poiYomiArray = null;
        JSONArray prefNameArray = null;
        JSONArray cityNameArray = null;
        JSONObject poiObj = null;
        try {
            jsonArray = root.getJSONArray(key);
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                poiObj = jsonArray.getJSONObject(i);
                PoiData data = new PoiData();
                // Kinds H, P and F share group "B", and other kinds use their own value as the
                // group. An element with no nodeKind is treated as "R".
                if (poiObj.has("nodeKind")) {
                    String nodeKind = poiObj.getString("nodeKind");
                    if (nodeKind.equals("H") || nodeKind.equals("P") || nodeKind.equals("F")) {
                        //B
                        data.setKindGroup("B");
                    } else {
                        data.setKindGroup(nodeKind);
                    }
                    data.setNodeKind(nodeKind);
                } else {
                    //R
                    data.setKindGroup("R");
                    data.setNodeKind("R");
                }

                poiNameArray = poiObj.getJSONArray("poiName");
                data.setPoiName(cnvJSONArray2StringArgs(poiNameArray));

                poiYomiArray = poiObj.getJSONArray("poiYomi");
                data.setPoiYomi(cnvJSONArray2StringArgs(poiYomiArray));

                // This runs after the nodeKind block, so a spot code overrides any kind set there
                // with "S".
                if (poiObj.has("spotCode")) {
                    //S
                    data.setKindGroup("S");
                    data.setNodeKind("S");
                    data.setSpotCode(poiObj.getString("spotCode"));
                }

                prefNameArray = poiObj.getJSONArray("prefName");
                data.setPrefName(cnvJSONArray2StringArgs(prefNameArray));
                data.setPrefCode(poiObj.getInt("prefCode"));
                cityNameArray = poiObj.getJSONArray("cityName");
                data.setCityName(cnvJSONArray2StringArgs(cityNameArray));
                data.setCityCode(poiObj.getInt("cityCode"));

                PoiData.Location location = cnvJSONObject2Location(poiObj.getJSONObject("location"));
                data.setLocation(location);

                result.add(data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Reads only the first two entries. If there are fewer than two, both slots are null, even
     * when the first entry was read, e.g. a one-entry array gives {null, null}.
     */
    private String[] cnvJSONArray2StringArgs(JSONArray arg) {
        String[] result = new String[2];
        try {
            result[0] = arg.get(0).toString();
            result[1] = arg.get(1).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result[0] = null;
            result[1] = null;
        }

        return result;
    }

    /**
     * Coordinates are read as strings and parsed with Double.valueOf. A missing key or a
     * non-numeric value sets both lat and lon to -1 instead of failing the item.
     */
    private PoiData.Location cnvJSONObject2Location(JSONObject arg) {
        PoiData.Location result = new PoiData.Location();
        try {
            result.setLat(Double.valueOf(arg.getString("lat")));
            result.setLon(Double.valueOf(arg.getString("lon")));

        } catch (JSONException | NumberFormatException e) {
            result.setLat(-1);
            result.setLon(-1);
        }
        return result;
    }
}
