/*
 * Holds the route-search inputs in static fields so any screen can set them and AsyncRouteUrl can
 * read them later through an instance. All fields are shared across the process, so the values
 * must be set before a search URL is built and stay until overwritten.
 */
package jp.co.draralor.japantransit.Route.JSON;

import jp.co.draralor.japantransit.JSON.Node;

//経路検索前に必要な情報はこのクラスで持つ

public class InputData {

    /**
     * AsyncRouteUrl reads index 0 as the departure, 5 as the arrival and 1 to 4 as the via points.
     */
    public static Node nodes[];
    public static String departureStation;//出発駅名
    public static String arrivalStation;//到着駅名
    public static String stopoverStation1;//経由駅１(中間駅)
    public static String stopoverStation2;//経由駅２(中間駅)
    public static String stopoverStation3;//経由駅３(中間駅)
    public static String stopoverStation4;//経由駅４(中間駅)
    /**
     * AsyncRouteUrl reads types 0 to 3 and treats any other value like type 1.
     */
    public static int searchType;//検索タイプ
    public static int currentFlg;//現在時刻指定：0->使わない,1->使う
    /**
     * AsyncRouteUrl parses this as an integer, so it must contain only digits.
     */
    public static String yyyymmdd;//検索を行う日
    /**
     * Used only when the search type does not fix the time; two-digit padding is added when the
     * URL is built.
     */
    public static int HH;//検索を行う(時)
    public static int MM;//検索を行う(分)

    /**
     * All state is static, so instances only give a handle for calling the static getters.
     */
    public InputData() {
        super();
    }

    public static void setNodes(Node[] nodes_){
        nodes = nodes_;
    }

    public static Node[] getNodes(){
        return nodes;
    }

    public static void setDepartureStation(String st_){
        departureStation = st_;
    }

    public static String getDepartureStation(){
        return departureStation;
    }

    public static void setArrivalStation(String st_){
        arrivalStation = st_;
    }

    public static String getArrivalStation(){
        return arrivalStation;
    }

    public static void setStopoverStation1(String st_){
        stopoverStation1 = st_;
    }

    public static String getStopoverStation1(){
        return stopoverStation1;
    }

    public static void setStopoverStation2(String st_){
        stopoverStation2 = st_;
    }

    public static String getStopoverStation2(){
        return stopoverStation2;
    }

    public static void setStopoverStation3(String st_){
        stopoverStation3 = st_;
    }

    public static String getStopoverStation3(){
        return stopoverStation3;
    }

    public static void setStopoverStation4(String st_){
        stopoverStation4 = st_;
    }

    public static String getStopoverStation4(){
        return stopoverStation4;
    }

    public static void setSearchType(int type_){
        searchType = type_;
    }

    public static int getSearchType(){
        return searchType;
    }

    public static void setCurrentFlg(int flg_){
        currentFlg = flg_;
    }

    public static int getCurrentFlg(){
        return currentFlg;
    }

    public static void setYYYYMMDD(String yyyymmdd_){
        yyyymmdd = yyyymmdd_;
    }

    public static String getYYYYMMDD(){
        return yyyymmdd;
    }

    public static void setHH(int hh_){HH = hh_;}

    public static int getHH(){return HH;}

    public static void setMM(int mm_){MM = mm_;}

    public static int getMM(){return MM;}

}
