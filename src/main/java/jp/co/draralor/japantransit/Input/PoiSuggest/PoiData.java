/*
 * Holds one station-name suggestion built by PoiSuggestJSONParser: its kind, a derived group,
 * names, readings, prefecture and city data, and a coordinate. Every member is a plain
 * getter/setter pair or field with no checks, so the values are exactly what the parser stored.
 */
package jp.co.draralor.japantransit.Input.PoiSuggest;

/**
 * 駅名入力の候補データ
 */
public class PoiData {
    /**
     * 種別
     */
    private String nodeKind;

    /**
     * カテゴリ
     */
    private String kindGroup;
    /**
     * スポット名
     */
    private String[] poiName = new String[2];
    /**
     * スポットYomi
     */
    private String[] poiYomi = new String[2];
    /**
     * スポットコード
     */
    private String spotCode;
    /**
     * 都道府県名
     */
    private String[] prefName = new String[2];
    /**
     * 都道府県コード
     */
    private int prefCode;
    /**
     * 市区町村名
     */
    private String[] cityName = new String[2];
    /**
     * 市区町村コード
     */
    private int cityCode;
    /**
     * 地点情報
     */
    private Location location;

    /**
     * The group is worked out by the parser, not the server: node kinds H, P and F are grouped as
     * "B", a missing kind is "R", and any item with a spot code is "S".
     */
    public void setKindGroup(String kindGroup) {
        this.kindGroup = kindGroup;
    }

    public String getKindGroup() {
        return kindGroup;
    }

    public void setNodeKind(String nodeKind) {
        this.nodeKind = nodeKind;
    }

    public String getNodeKind() {
        return nodeKind;
    }

    /**
     * The parser always passes a two-element array, filled from the first two entries of the JSON
     * array, or both null if it could not read them. The array is stored as given, not copied.
     */
    public void setPoiName(String[] poiName) {
        this.poiName = poiName;
    }

    public String[] getPoiName() {
        return poiName;
    }

    public void setPoiYomi(String[] poiYomi) {
        this.poiYomi = poiYomi;
    }

    public String[] getPoiYomi() {
        return poiYomi;
    }

    public void setSpotCode(String spotCode) {
        this.spotCode = spotCode;
    }

    public String getSpotCode() {
        return spotCode;
    }

    public void setPrefName(String[] prefName) {
        this.prefName = prefName;
    }

    public String[] getPrefName() {
        return prefName;
    }

    public void setPrefCode(int prefCode) {
        this.prefCode = prefCode;
    }

    public int getPrefCode() {
        return prefCode;
    }

    public void setCityName(String[] cityName) {
        this.cityName = cityName;
    }

    public String[] getCityName() {
        return cityName;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * 地点情報
     */
    public static class Location {
        /**
         * Both values are -1 when the parser could not read or parse the coordinate.
         */
        private double lon;
        private double lat;

        public void setLon(double lon) {
            this.lon = lon;
        }

        public double getLon() {
            return lon;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLat() {
            return lat;
        }
    }
}
