/*
 * Carries one row of saved route search history as a plain bean. Each field has its own getter and
 * setter with no checks, so unset text fields read as null and the int fields as 0. searchType,
 * searchDate and searchTime keep the search conditions beside the departure and arrival names.
 */
package jp.co.draralor.japantransit.Route.History;

/**
 * One route_history row. _id is the row key used for deletion; result_json holds the stored
 * response that a tap parses again.
 */
public class RouteHistoryData {

    /**
     * Stays 0 until set_id is called, so a record built before its row key is read carries no
     * usable key.
     */
    private int _id;
    private String departure;
    private String arrival;
    private int searchType;
    private String searchDate;
    private String searchTime;
    private String resultJson;

    public void set_id(int _id){
        this._id = _id;
    }

    public int get_id(){
        return _id;
    }

    public void setDeparture(String departure){
        this.departure = departure;
    }

    public String getDeparture(){
        return departure;
    }

    public void setArrival(String arrival){
        this.arrival = arrival;
    }

    public String getArrival(){
        return arrival;
    }

    public void setSearchType(int searchType){
        this.searchType = searchType;
    }

    public int getSearchType(){
        return searchType;
    }

    public void setSearchDate(String searchDate){
        this.searchDate = searchDate;
    }

    public String getSearchDate(){
        return searchDate;
    }

    public void setSearchTime(String searchTime){
        this.searchTime = searchTime;
    }

    public String getSearchTime(){
        return searchTime;
    }

    public void setResultJson(String resultJson){
        this.resultJson = resultJson;
    }

    public String getResultJson(){
        return resultJson;
    }

}
