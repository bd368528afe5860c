/*
 * Plain data holders for a timetable response. TimetableJSONResults and TimetableJSONCandidates
 * share the same response info and search parameters, and differ only in carrying either a Results
 * block or a Candidates block. Results holds lists of String arrays (kinds, arrivals, line_names,
 * expnums) plus a list of Times rows, each row carrying departure and arrival times and int fields
 * with matching names. Candidates holds lists of Node and Rosen, and each Rosen holds Direction
 * entries. Every setter stores the reference it is given and every getter returns it, with no
 * copying, no validation and no required call order.
 */
package jp.co.draralor.japantransit.JSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 時刻表JSONデータ格納クラス
 *
 **/
public class TimetableJSONObject {

    /**
     * 時刻表JSONデータ格納クラス
     */
    public static class TimetableJSONResults implements Serializable {
        /**
         * Typed with the class nested in JapanTransitPlannerJSONObject, so this reuses that
         * response-info shape rather than defining its own. Java serialization of an instance
         * succeeds only if that type is serializable too.
         */
        private JapanTransitPlannerJSONObject.ResponseInfo response_info;
        private SearchParam search_param;
        /**
         * Stays null until setResults is called; nothing here fills it, so readers must allow for
         * null when a response carried no results block.
         */
        private Results results;

        /**
         * レスポンス情報をセット
         */
        public void setResponse_info(JapanTransitPlannerJSONObject.ResponseInfo response_info) {
            this.response_info = response_info;
        }

        /**
         * レスポンス情報を取得
         */
        public JapanTransitPlannerJSONObject.ResponseInfo getResponse_info() {
            return response_info;
        }

        /**
         * 時刻表パラメータ情報
         */
        public void setSearch_param(SearchParam search_param) {
            this.search_param = search_param;
        }

        /**
         * 時刻表パラメータ情報
         */
        public SearchParam getSearch_param() {
            return search_param;
        }

        /**
         * 時刻表リザルト情報をセット
         */
        public void setResults(Results results) {
            this.results = results;
        }

        /**
         * 時刻表リザルト情報を取得
         */
        public Results getResults() {
            return results;
        }
    }

    /**
     * 時刻表JSONデータ格納クラス
     *
     */
    public static class TimetableJSONCandidates implements Serializable {
        /**
         * Same first two fields as TimetableJSONResults, so code reading either class can share
         * its handling of response_info and search_param.
         */
        private JapanTransitPlannerJSONObject.ResponseInfo response_info;
        private SearchParam search_param;
        /**
         * Null until setCandidates is called; this is the only field that sets this class apart
         * from TimetableJSONResults.
         */
        private Candidates candidates;

        /**
         * レスポンス情報をセット
         */
        public void setResponse_info(JapanTransitPlannerJSONObject.ResponseInfo response_info) {
            this.response_info = response_info;
        }

        /**
         * レスポンス情報を取得
         */
        public JapanTransitPlannerJSONObject.ResponseInfo getResponse_info() {
            return response_info;
        }

        /**
         * 時刻表パラメータ情報
         */
        public void setSearch_param(SearchParam search_param) {
            this.search_param = search_param;
        }

        /**
         * 時刻表パラメータ情報
         */
        public SearchParam getSearch_param() {
            return search_param;
        }

        /**
         * 候補情報をセット
         */
        public void setCandidates(Candidates candidates) {
            this.candidates = candidates;
        }

        /**
         * 候補情報を取得
         */
        public Candidates getCandidates() {
            return candidates;
        }
    }

    /**
     * 実行パラメータ情報をJSON形式で格納するクラス
     *
     */
    public static class SearchParam implements Serializable {
        /**
         * search_date holds one String while search_dates holds an array. They are independent
         * fields and neither setter touches the other, so either may be null while the other is
         * set.
         */
        private String search_date;
        private String[] search_dates;
        private Node e;
        private String[] r;
        private Direction direction;
        /**
         * No serialVersionUID is declared in any class here, so Java serialization uses a computed
         * one that changes when fields are added, removed or retyped. Streams written before such
         * a change will not read back.
         */
        private JapanTransitPlannerJSONObject.Color color;

        /**
         * 路線の、発日
         */
        public void setSearch_date(String search_date) {
            this.search_date = search_date;
        }

        /**
         * 路線の、発日
         */
        public String getSearch_date() {
            return search_date;
        }

        /**
         * 経路の、出発時刻配列
         */
        public void setSearch_dates(String[] search_dates) {
            // The array is stored as given, not copied, so later writes into it by the caller show
            // through getSearch_dates.
            this.search_dates = search_dates;
        }

        /**
         * 経路の、出発時刻配列
         */
        public String[] getSearch_dates() {
            return search_dates;
        }

        /**
         * 発駅
         */
        public void setE(Node e) {
            this.e = e;
        }

        /**
         * 発駅
         */
        public Node getE() {
            return e;
        }

        /**
         * 路線IDs
         */
        public void setR(String[] r) {
            this.r = r;
        }

        /**
         * 路線IDs
         */
        public String[] getR() {
            return r;
        }

        /**
         * 方向
         */
        public void setDirection(Direction direction) {
            this.direction = direction;
        }

        /**
         * 方向
         */
        public Direction getDirection() {
            return direction;
        }

        /**
         * 色
         */
        public void setColor(JapanTransitPlannerJSONObject.Color color) {
            this.color = color;
        }

        /**
         * 色
         */
        public JapanTransitPlannerJSONObject.Color getColor() {
            return color;
        }
    }

    /**
     * 方向名リス情報をJSON形式で格納するクラス
     *
     */
    public static class Direction implements Serializable {
        /**
         * name and node are two separate arrays, and nothing here keeps their lengths equal.
         * Pairing them by position relies entirely on the data supplied.
         */
        private String[] name;
        private String[] node;

        /**
         * 方向名リスト
         */
        public void setName(String[] name) {
            this.name = name;
        }

        /**
         * 方向名リスト
         */
        public String[] getName() {
            return name;
        }

        /**
         * 方向Node配列
         */
        public void setNode(String[] node) {
            this.node = node;
        }

        /**
         * 方向Node配列
         */
        public String[] getNode() {
            return node;
        }
    }

    /**
     * 候補JSONデータ格納クラス
     *
     */
    public static class Candidates implements Serializable {
        /**
         * Both lists are held by reference and start null, so an empty list and a missing list are
         * different states that a reader has to tell apart.
         */
        private ArrayList<Node> e;
        private ArrayList<Rosen> r;

        /**
         * 発駅の候補一覧
         */
        public void setE(ArrayList<Node> e) {
            this.e = e;
        }

        /**
         * 発駅の候補一覧
         */
        public ArrayList<Node> getE() {
            return e;
        }

        /**
         * 路線情報
         */
        public void setR(ArrayList<Rosen> r) {
            this.r = r;
        }

        /**
         * 路線情報
         */
        public ArrayList<Rosen> getR() {
            return r;
        }
    }

    /**
     * 路線情報をJSON形式で格納するクラス
     *
     */
    public static class Rosen implements Serializable {
        /**
         * The C-style declaration String name[] is the same type as String[], matching the setter
         * and getter below.
         */
        private String name[];
        private ArrayList<Direction> directions;
        private JapanTransitPlannerJSONObject.Color color;

        /**
         * 路線名
         */
        public void setName(String[] name) {
            this.name = name;
        }

        /**
         * 路線名
         */
        public String[] getName() {
            return name;
        }

        /**
         * 各路線の方向情報（JSON配列）
         */
        public void setDirections(ArrayList<Direction> directions) {
            // Each Direction carries its own name and node arrays, so one Rosen can describe
            // several directions as separate entries in this list.
            this.directions = directions;
        }

        /**
         * 各路線の方向情報（JSON配列）
         */
        public ArrayList<Direction> getDirections() {
            return directions;
        }

        /**
         * 路線の色
         */
        public void setColor(JapanTransitPlannerJSONObject.Color color) {
            this.color = color;
        }

        /**
         * 路線の色
         */
        public JapanTransitPlannerJSONObject.Color getColor() {
            return color;
        }
    }

    /**
     * リザルト情報をJSON形式で格納するクラス
     *
     */
    public static class Results implements Serializable {
        /**
         * Four fields are lists of String arrays and kind_colors is a flat String array, while the
         * times list holds the rows themselves.
         */
        private ArrayList<String[]> kinds;
        private String[] kind_colors;
        private ArrayList<String[]> arrivals;
        private ArrayList<String[]> line_names;
        private ArrayList<String[]> expnums;
        /**
         * Rows keep the order in which the list was built; nothing here sorts or de-duplicates
         * them.
         */
        private ArrayList<Times> times;

        /**
         * 種別
         */
        public void setKinds(ArrayList<String[]> kinds) {
            this.kinds = kinds;
        }

        /**
         * 種別
         */
        public ArrayList<String[]> getKinds() {
            return kinds;
        }

        /**
         * 種別の色
         */
        public void setKind_colors(String[] kind_colors) {
            this.kind_colors = kind_colors;
        }

        /**
         * 種別の色
         */
        public String[] getKind_colors() {
            return kind_colors;
        }

        /**
         * 着駅
         */
        public void setArrivals(ArrayList<String[]> arrivals) {
            this.arrivals = arrivals;
        }

        /**
         * 着駅
         */
        public ArrayList<String[]> getArrivals() {
            return arrivals;
        }

        /**
         * 列車名
         */
        public void setLine_names(ArrayList<String[]> line_names) {
            this.line_names = line_names;
        }

        /**
         * 列車名
         */
        public ArrayList<String[]> getLine_names() {
            return line_names;
        }

        /**
         * 路線名
         */
        public void setExpnums(ArrayList<String[]> expnums) {
            this.expnums = expnums;
        }

        /**
         * 路線名
         */
        public ArrayList<String[]> getExpnums() {
            return expnums;
        }

        /**
         * 各時刻情報のJSON配列
         */
        public void setTimes(ArrayList<Times> times) {
            this.times = times;
        }

        /**
         * 各時刻情報のJSON配列
         */
        public ArrayList<Times> getTimes() {
            return times;
        }
    }

    /**
     * 時刻表情報をJSON形式で格納するクラス
     *
     */
    public static class Times implements Serializable {
        /**
         * sttime and artime use the Jikoku type from JapanTransitPlannerJSONObject and stay null
         * if never set.
         */
        private JapanTransitPlannerJSONObject.Jikoku sttime;
        private JapanTransitPlannerJSONObject.Jikoku artime;
        /**
         * The int fields default to 0 when never set, so an unset value cannot be told apart from
         * a real 0. Their names echo list fields of Results: kind, arriv and expnum against kinds,
         * arrivals and expnums.
         */
        private int kind;
        private int arriv;
        private int lname;
        /**
         * flag is the only String among the scalar fields, so an unset flag is null rather than 0.
         */
        private String flag;
        private int expnum;
        private int rindex;

        /**
         * 発時刻
         */
        public void setSttime(JapanTransitPlannerJSONObject.Jikoku sttime) {
            this.sttime = sttime;
        }

        /**
         * 発時刻
         */
        public JapanTransitPlannerJSONObject.Jikoku getSttime() {
            return sttime;
        }

        /**
         * 着時刻
         */
        public void setArtime(JapanTransitPlannerJSONObject.Jikoku artime) {
            this.artime = artime;
        }

        /**
         * 着時刻
         */
        public JapanTransitPlannerJSONObject.Jikoku getArtime() {
            return artime;
        }

        /**
         * 種別インデックス
         */
        public void setKind(int kind) {
            this.kind = kind;
        }

        /**
         * 種別インデックス
         */
        public int getKind() {
            return kind;
        }

        /**
         * 着駅インデックス
         */
        public void setArriv(int arriv) {
            this.arriv = arriv;
        }

        /**
         * 着駅インデックス
         */
        public int getArriv() {
            return arriv;
        }

        /**
         * 列車名インデックス
         */
        public void setLname(int lname) {
            this.lname = lname;
        }

        /**
         * 列車名インデックス
         */
        public int getLname() {
            return lname;
        }

        /**
         * フラグ
         */
        public void setFlag(String flag) {
            this.flag = flag;
        }

        /**
         * フラグ
         */
        public String getFlag() {
            return flag;
        }

        /**
         * 路線
         */
        public void setExpnum(int expnum) {
            this.expnum = expnum;
        }

        /**
         * 路線
         */
        public int getExpnum() {
            return expnum;
        }

        /**
         * 境界駅ポイント
         */
        public void setRindex(int rindex) {
            this.rindex = rindex;
        }

        /**
         * 境界駅ポイント
         */
        public int getRindex() {
            return rindex;
        }
    }
}
