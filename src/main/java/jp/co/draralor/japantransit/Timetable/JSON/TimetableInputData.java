/*
 * Holds the inputs of one timetable search, set field by field before the search runs.
 * AsyncTimetableUrl passes p, departure, line and arrival, in that order, to
 * TimetableSearch.makeUrl. node is carried alongside and is not part of that call.
 */
package jp.co.draralor.japantransit.Timetable.JSON;

import jp.co.draralor.japantransit.JSON.Node;

//時刻表検索前に必要な情報はこのクラスで持つ

public class TimetableInputData {

    private Node node;//出発駅
    private String departure;//出発駅名 (e)
    private String line;//路線名 (r)
    private String arrival;//方面 (t)
    /**
     * An int, so it reads 0 until setP is called.
     */
    private int p;

    public void setNode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDeparture() {
        return departure;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getLine() {
        return line;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getArrival() {
        return arrival;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getP() {
        return p;
    }
}
