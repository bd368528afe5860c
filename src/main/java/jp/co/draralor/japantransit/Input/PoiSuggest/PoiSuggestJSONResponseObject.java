/*
 * Holds a parsed suggestion response as three PoiData lists, one per top-level key "R", "B" and
 * "S", plus a respInfo slot, all exposed through plain getters and setters. PoiSuggestJSONParser
 * creates it only for an "OK" status and sets a list only when its key is present.
 */
package jp.co.draralor.japantransit.Input.PoiSuggest;

import java.util.ArrayList;

/**
 * 駅名入力のレスポンス
 * {@link PoiSuggestJSONParser}で作成される
 */
public class PoiSuggestJSONResponseObject {
    private RespInfo respInfo;
    /**
     * Each list is null when its key was absent, and empty when the key was present but an element
     * could not be parsed.
     */
    private ArrayList<PoiData> poiDatasR;
    private ArrayList<PoiData> poiDatasB;
    private ArrayList<PoiData> poiDatasS;

    public void setRespInfo(RespInfo respInfo) {
        this.respInfo = respInfo;
    }

    public RespInfo getRespInfo() {
        return respInfo;
    }

    public void setPoiDatasR(ArrayList<PoiData> poiDatas) {
        this.poiDatasR = poiDatas;
    }

    public ArrayList<PoiData> getPoiDatasR() {
        return poiDatasR;
    }
    public void setPoiDatasB(ArrayList<PoiData> poiDatas) {
        this.poiDatasB = poiDatas;
    }

    public ArrayList<PoiData> getPoiDatasB() {
        return poiDatasB;
    }
    public void setPoiDatasS(ArrayList<PoiData> poiDatas) {
        this.poiDatasS = poiDatas;
    }

    public ArrayList<PoiData> getPoiDatasS() {
        return poiDatasS;
    }

    /**
     * 応答情報
     */
    public class RespInfo{
        private String version;
        private String status;
        private int timestamp;
        private String dataTime;
        private String libVersion;
    }
}
