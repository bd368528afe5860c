/*
 * Serializable containers for a parsed route-search response. RouteJSONResults holds
 * response_info, a SearchParam and a list of Result. Each Result carries a Hyouka, RailInfos, an
 * Exit array and a list of Path, and each Path holds nested Node endpoints and LineDiagram entries
 * with Jikoku values. RouteJSONCandidates is a second top-level container that carries
 * NodesCandidates. The six slot names f, t, k1, k2, k3 and k4 are shared by Nodes, Ambiguous and
 * NodesCandidates. Nothing here computes a value: state is set through setters, or for RailInfos
 * by direct package access, and is returned as stored without copying.
 */
package jp.co.draralor.japantransit.JSON;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.draralor.japantransit.api.route.RouteSearchData;

public class RouteJSONObject {

    /**
     * Every field starts null until its setter runs. Readers of getResults() or getSearch_param()
     * must therefore handle null as well as an empty list.
     */
    public static class RouteJSONResults implements Serializable {
        private JapanTransitPlannerJSONObject.ResponseInfo response_info;

        public void setResponse_info(JapanTransitPlannerJSONObject.ResponseInfo response_info) {
            this.response_info = response_info;
        }

        public JapanTransitPlannerJSONObject.ResponseInfo getResponse_info() {
            return response_info;
        }

        private SearchParam search_param;

        public void setSearch_param(SearchParam search_param) {
            this.search_param = search_param;
        }

        public SearchParam getSearch_param() {
            return search_param;
        }

        /**
         * Declared as ArrayList rather than List, so setResults accepts only an ArrayList. The
         * list is stored and returned by reference, so edits made through getResults() change this
         * object.
         */
        private ArrayList<Result> results;

        public void setResults(ArrayList<Result> results) {
            this.results = results;
        }

        public ArrayList<Result> getResults() {
            return results;
        }
    }

    /**
     * search_date and search_time are kept as raw strings with no format check. ftsw is an int
     * that reads 0 when never set, which cannot be told apart from an explicit 0.
     */
    public static class SearchParam implements Serializable {
        private Nodes nodes;

        public void setNodes(Nodes nodes) {
            this.nodes = nodes;
        }

        public Nodes getNodes() {
            return nodes;
        }

        private Ambiguous ambiguous;

        public void setAmbiguous(Ambiguous ambiguous) {
            this.ambiguous = ambiguous;
        }

        public Ambiguous getAmbiguous() {
            return ambiguous;
        }

        private String search_date;

        public void setSearch_date(String search_date) {
            this.search_date = search_date;
        }

        public String getSearch_date() {
            return search_date;
        }

        private String search_time;

        public void setSearch_time(String search_time) {
            this.search_time = search_time;
        }

        public String getSearch_time() {
            return search_time;
        }

        private int ftsw;

        public void setFtsw(int ftsw) {
            this.ftsw = ftsw;
        }

        public int getFtsw() {
            return ftsw;
        }
    }

    /**
     * The fully qualified type is required here. Inside RouteJSONObject the simple name Node binds
     * to the nested RouteJSONObject.Node, which is a different class from
     * jp.co.draralor.japantransit.JSON.Node. Shortening the name would silently change every slot's
     * type.
     */
    public static class Nodes implements Serializable {
        /**
         * Each slot starts null and stays null unless its setter is called. Code that walks all
         * six slots must skip nulls rather than assume every slot is present.
         */
        private jp.co.draralor.japantransit.JSON.Node f;

        public void setF(jp.co.draralor.japantransit.JSON.Node f) {
            this.f = f;
        }

        public jp.co.draralor.japantransit.JSON.Node getF() {
            return f;
        }

        private jp.co.draralor.japantransit.JSON.Node t;

        public void setT(jp.co.draralor.japantransit.JSON.Node t) {
            this.t = t;
        }

        public jp.co.draralor.japantransit.JSON.Node getT() {
            return t;
        }

        private jp.co.draralor.japantransit.JSON.Node k1;

        public void setK1(jp.co.draralor.japantransit.JSON.Node k1) {
            this.k1 = k1;
        }

        public jp.co.draralor.japantransit.JSON.Node getK1() {
            return k1;
        }

        private jp.co.draralor.japantransit.JSON.Node k2;

        public void setK2(jp.co.draralor.japantransit.JSON.Node k2) {
            this.k2 = k2;
        }

        public jp.co.draralor.japantransit.JSON.Node getK2() {
            return k2;
        }

        private jp.co.draralor.japantransit.JSON.Node k3;

        public void setK3(jp.co.draralor.japantransit.JSON.Node k3) {
            this.k3 = k3;
        }

        public jp.co.draralor.japantransit.JSON.Node getK3() {
            return k3;
        }

        private jp.co.draralor.japantransit.JSON.Node k4;

        public void setK4(jp.co.draralor.japantransit.JSON.Node k4) {
            this.k4 = k4;
        }

        public jp.co.draralor.japantransit.JSON.Node getK4() {
            return k4;
        }
    }

    /**
     * Boolean flags whose names match the Nodes slots one for one. An unset flag reads false, so a
     * missing value and an explicit false look the same.
     */
    public static class Ambiguous implements Serializable {
        private boolean f;

        public void setF(boolean f) {
            this.f = f;
        }

        public boolean isF() {
            return f;
        }

        private boolean t;

        public void setT(boolean t) {
            this.t = t;
        }

        public boolean isT() {
            return t;
        }

        private boolean k1;

        public void setK1(boolean k1) {
            this.k1 = k1;
        }

        public boolean isK1() {
            return k1;
        }

        private boolean k2;

        public void setK2(boolean k2) {
            this.k2 = k2;
        }

        public boolean isK2() {
            return k2;
        }

        private boolean k3;

        public void setK3(boolean k3) {
            this.k3 = k3;
        }

        public boolean isK3() {
            return k3;
        }

        private boolean k4;

        public void setK4(boolean k4) {
            this.k4 = k4;
        }

        public boolean isK4() {
            return k4;
        }
    }

    /**
     * One entry of RouteJSONResults.results. Reference fields start null except exits, which
     * begins as a two-element array of null Exit entries. route_no reads 0 until set.
     */
    public static class Result implements Serializable {
        private Hyouka hyouka;
        private RailInfos rail_infos;
        private int route_no;
        private String hotel_link2_query;
        /**
         * Preallocated with length 2, but setExits replaces the whole array, so afterwards its
         * length is whatever the caller passed. Code that reads exits[0] and exits[1] must check
         * both the length and each element for null.
         */
        private Exit exits[] = new Exit[2];
        /**
         * Starts null, unlike exits. setPaths stores the passed ArrayList itself, so a caller that
         * keeps and later edits its list also changes this Result's paths.
         */
        private ArrayList<Path> paths;

        public void setRoute_no(int route_no) {
            this.route_no = route_no;
        }

        public int getRoute_no() {
            return route_no;
        }

        public void setHotel_link2_query(String hotel_link2_query) {
            this.hotel_link2_query = hotel_link2_query;
        }

        public String getHotel_link2_query() {
            return hotel_link2_query;
        }

        public void setHyouka(Hyouka hyouka) {
            this.hyouka = hyouka;
        }

        public Hyouka getHyouka() {
            return hyouka;
        }

        public void setRail_infos(RailInfos rail_infos) {
            this.rail_infos = rail_infos;
        }

        public RailInfos getRail_infos() {
            return rail_infos;
        }

        public void setExits(Exit[] exits) {
            this.exits = exits;
        }

        public Exit[] getExits() {
            return exits;
        }

        public void setPaths(ArrayList<Path> paths) {
            this.paths = paths;
        }

        public ArrayList<Path> getPaths() {
            return paths;
        }

    }

    /**
     * Uses the same six slot names as Nodes and Ambiguous. Each slot holds a NodesCandidate, with
     * its own ambiguous flag and candidate list, instead of a single Node.
     */
    public static class NodesCandidates implements Serializable {
        private NodesCandidate f;

        public void setF(NodesCandidate f) {
            this.f = f;
        }

        public NodesCandidate getF() {
            return f;
        }

        private NodesCandidate t;

        public void setT(NodesCandidate t) {
            this.t = t;
        }

        public NodesCandidate getT() {
            return t;
        }

        private NodesCandidate k1;

        public void setK1(NodesCandidate k1) {
            this.k1 = k1;
        }

        public NodesCandidate getK1() {
            return k1;
        }

        private NodesCandidate k2;

        public void setK2(NodesCandidate k2) {
            this.k2 = k2;
        }

        public NodesCandidate getK2() {
            return k2;
        }

        private NodesCandidate k3;

        public void setK3(NodesCandidate k3) {
            this.k3 = k3;
        }

        public NodesCandidate getK3() {
            return k3;
        }

        private NodesCandidate k4;

        public void setK4(NodesCandidate k4) {
            this.k4 = k4;
        }

        public NodesCandidate getK4() {
            return k4;
        }
    }

    /**
     * ambiguous reads false and candidates is null until set. A non-null candidates list may still
     * be empty, so check both.
     */
    public static class NodesCandidate implements Serializable {
        private boolean ambiguous;

        public void setAmbiguous(boolean ambiguous) {
            this.ambiguous = ambiguous;
        }

        public boolean isAmbiguous() {
            return ambiguous;
        }

        /**
         * Holds the package-level Node, not the nested RouteJSONObject.Node declared below. The
         * fully qualified name must stay for the same reason given on Nodes.
         */
        private ArrayList<jp.co.draralor.japantransit.JSON.Node> candidates;

        public void setCandidates(ArrayList<jp.co.draralor.japantransit.JSON.Node> candidates) {
            this.candidates = candidates;
        }

        public ArrayList<jp.co.draralor.japantransit.JSON.Node> getCandidates() {
            return candidates;
        }
    }

    /**
     * The simple name Node means this nested class anywhere inside RouteJSONObject, including
     * Path.nodes. It is a separate type from jp.co.draralor.japantransit.JSON.Node, which Nodes
     * and NodesCandidate use.
     */
    public static class Node implements Serializable {
        private String name[];

        public void setName(String name[]) {
            this.name = name;
        }

        public String[] getName() {
            return name;
        }

        /**
         * lat and lon hold whole numbers only. This class applies no scaling or conversion when
         * they are set or read.
         */
        private int lat;

        public void setLat(int lat) {
            this.lat = lat;
        }

        public int getLat() {
            return lat;
        }

        private int lon;

        public void setLon(int lon) {
            this.lon = lon;
        }

        public int getLon() {
            return lon;
        }

        /**
         * Its type is the one produced by cnvJikokuFromJSONObject. That converter returns null on
         * bad input, so this field may be null even after setJikoku has been called.
         */
        private JapanTransitPlannerJSONObject.Jikoku jikoku;

        public void setJikoku(JapanTransitPlannerJSONObject.Jikoku jikoku) {
            this.jikoku = jikoku;
        }

        public JapanTransitPlannerJSONObject.Jikoku getJikoku() {
            return jikoku;
        }

        private int weather;

        public void setWeather(int weather) {
            this.weather = weather;
        }

        public int getWeather() {
            return weather;
        }

        private String[] platform;

        public void setPlatform(String[] platform) {
            this.platform = platform;
        }

        public String[] getPlatform() {
            return platform;
        }

        private int tasha_info;

        public void setTasha_info(int tasha_info) {
            this.tasha_info = tasha_info;
        }

        public int getTasha_info() {
            return tasha_info;
        }
    }

    /**
     * One segment of a Result. Ints and booleans read 0 or false when never set. trans_time and
     * nodes are preallocated with length 2, while every other array, the list and the object
     * fields start null.
     */
    public static class Path implements Serializable {
        private int path_no;

        public void setPath_no(int path_no) {
            this.path_no = path_no;
        }

        public int getPath_no() {
            return path_no;
        }

        private String rosen_name[];

        public void setRosen_name(String[] rosen_name) {
            this.rosen_name = rosen_name;
        }

        public String[] getRosen_name() {
            return rosen_name;
        }

        private int rosen_kubun;

        public void setRosen_kubun(int rosen_kubun) {
            this.rosen_kubun = rosen_kubun;
        }

        public int getRosen_kubun() {
            return rosen_kubun;
        }

        /**
         * May be null after setColor if cnvColorFromJSONObject failed, because that converter
         * returns null rather than throwing.
         */
        private JapanTransitPlannerJSONObject.Color color;

        public void setColor(JapanTransitPlannerJSONObject.Color color) {
            this.color = color;
        }

        public JapanTransitPlannerJSONObject.Color getColor() {
            return color;
        }

        private String line_name[];

        public void setLine_name(String[] line_name) {
            this.line_name = line_name;
        }

        public String[] getLine_name() {
            return line_name;
        }

        private String josyaichi[];

        public void setJosyaichi(String[] josyaichi) {
            this.josyaichi = josyaichi;
        }

        public String[] getJosyaichi() {
            return josyaichi;
        }

        private int jikan;

        public void setJikan(int jikan) {
            this.jikan = jikan;
        }

        public int getJikan() {
            return jikan;
        }

        private boolean use_teiki;

        public void setUse_teiki(boolean use_teiki) {
            this.use_teiki = use_teiki;
        }

        public boolean isUse_teiki() {
            return use_teiki;
        }

        private int seat;

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public int getSeat() {
            return seat;
        }

        private String air_ukubun;

        public void setAir_ukubun(String air_ukubun) {
            this.air_ukubun = air_ukubun;
        }

        public String getAir_ukubun() {
            return air_ukubun;
        }

        private String seat_text[];

        public void setSeat_text(String[] seat_text) {
            this.seat_text = seat_text;
        }

        public String[] getSeat_text() {
            return seat_text;
        }

        private boolean ic_umu;

        public void setIc_umu(boolean ic_umu) {
            this.ic_umu = ic_umu;
        }

        public boolean isIc_umu() {
            return ic_umu;
        }

        private int ryoukin;

        public void setRyoukin(int ryoukin) {
            this.ryoukin = ryoukin;
        }

        public int getRyoukin() {
            return ryoukin;
        }

        private int ic_ryoukin;

        public void setIc_ryoukin(int ic_ryoukin) {
            this.ic_ryoukin = ic_ryoukin;
        }

        public int getIc_ryoukin() {
            return ic_ryoukin;
        }

        private int r_seat;

        public void setR_seat(int r_seat) {
            this.r_seat = r_seat;
        }

        public int getR_seat() {
            return r_seat;
        }

        private int ic_r_seat;

        public void setIc_r_seat(int ic_r_seat) {
            this.ic_r_seat = ic_r_seat;
        }

        public int getIc_r_seat() {
            return ic_r_seat;
        }

        private String r_add[];

        public void setR_add(String[] r_add) {
            this.r_add = r_add;
        }

        public String[] getR_add() {
            return r_add;
        }

        private String e_add[];

        public void setE_add(String[] e_add) {
            this.e_add = e_add;
        }

        public String[] getE_add() {
            return e_add;
        }

        private boolean w_oufuku;

        public void setW_oufuku(boolean w_oufuku) {
            this.w_oufuku = w_oufuku;
        }

        public boolean isW_oufuku() {
            return w_oufuku;
        }

        /**
         * Starts as {0, 0}. setTrans_time replaces the array outright, and getTrans_time returns
         * it without copying, so writes through the getter change this Path.
         */
        private int trans_time[] = new int[2];

        public void setTrans_time(int[] trans_time) {
            this.trans_time = trans_time;
        }

        public int[] getTrans_time() {
            return trans_time;
        }

        private int wait_time;

        public void setWait_time(int wait_time) {
            this.wait_time = wait_time;
        }

        public int getWait_time() {
            return wait_time;
        }

        private int tokurei;

        public void setTokurei(int tokurei) {
            this.tokurei = tokurei;
        }

        public int getTokurei() {
            return tokurei;
        }

        private int ic_tokurei;

        public void setIc_tokurei(int ic_tokurei) {
            this.ic_tokurei = ic_tokurei;
        }

        public int getIc_tokurei() {
            return ic_tokurei;
        }

        private int u_tuusan;

        public void setU_tuusan(int u_tuusan) {
            this.u_tuusan = u_tuusan;
        }

        public int getU_tuusan() {
            return u_tuusan;
        }

        private int r_tuusan;

        public void setR_tuusan(int r_tuusan) {
            this.r_tuusan = r_tuusan;
        }

        public int getR_tuusan() {
            return r_tuusan;
        }

        private int ic_u_tuusan;

        public void setIc_u_tuusan(int ic_u_tuusan) {
            this.ic_u_tuusan = ic_u_tuusan;
        }

        public int getIc_u_tuusan() {
            return ic_u_tuusan;
        }

        private int ic_r_tuusan;

        public void setIc_r_tuusan(int ic_r_tuusan) {
            this.ic_r_tuusan = ic_r_tuusan;
        }

        public int getIc_r_tuusan() {
            return ic_r_tuusan;
        }

        private int hint;

        public void setHint(int hint) {
            this.hint = hint;
        }

        public int getHint() {
            return hint;
        }

        private int distance;

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }

        private String select_line;

        public void setSelect_line(String select_line) {
            this.select_line = select_line;
        }

        public String getSelect_line() {
            return select_line;
        }

        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private int eki_count;

        public void setEki_count(int eki_count) {
            this.eki_count = eki_count;
        }

        public int getEki_count() {
            return eki_count;
        }

        /**
         * Node here is the nested RouteJSONObject.Node, not the package-level class. Both initial
         * entries are null until they are filled or the array is replaced.
         */
        private Node nodes[] = new Node[2];

        public void setNodes(Node[] nodes) {
            this.nodes = nodes;
        }

        public Node[] getNodes() {
            return nodes;
        }

        /**
         * Starts null. Each LineDiagram inside carries its own name and Jikoku array, and any of
         * them may be null.
         */
        private ArrayList<LineDiagram> line_diagram;

        public void setLine_diagram(ArrayList<LineDiagram> line_diagram) {
            this.line_diagram = line_diagram;
        }

        public ArrayList<LineDiagram> getLine_diagram() {
            return line_diagram;
        }

        private boolean toeki_shihatsu;

        public void setToeki_shihatsu(boolean toeki_shihatsu) {
            this.toeki_shihatsu = toeki_shihatsu;
        }

        public boolean isToeki_shihatsu() {
            return toeki_shihatsu;
        }

        /**
         * Starts null, unlike trans_time, so getRailpass() can return null and callers must check
         * it before reading its length.
         */
        private int railpass[];

        public void setRailpass(int[] railpass) {
            this.railpass = railpass;
        }

        public int[] getRailpass() {
            return railpass;
        }

        private int belsavik_flag;

        public void setBelsavik_flag(int belsavik_flag) {
            this.belsavik_flag = belsavik_flag;
        }

        public int getBelsavik_flag() {
            return belsavik_flag;
        }

        /**
         * Null by default. Serializing a Path with a banner set succeeds only if
         * RouteSearchData.TicketBanner is itself Serializable, as Java serialization requires for
         * every non-transient field.
         */
        private RouteSearchData.TicketBanner ticket_banner = null;

        public void setTicket_banner(RouteSearchData.TicketBanner ticket_banner) {
            this.ticket_banner = ticket_banner;
        }

        public RouteSearchData.TicketBanner getTicket_banner() {
            return this.ticket_banner;
        }
    }

    /**
     * Summary values for a whole Result. No serialVersionUID is declared, so Java derives one from
     * the class structure. Adding, removing or retyping fields here, or in any class in this file,
     * makes earlier serialized instances fail to deserialize.
     */
    public static class Hyouka implements Serializable {
        private int npath;

        public void setNpath(int npath) {
            this.npath = npath;
        }

        public int getNpath() {
            return npath;
        }

        private String flags;

        public void setFlags(String flags) {
            this.flags = flags;
        }

        public String getFlags() {
            return flags;
        }

        private int jikan;

        public void setJikan(int jikan) {
            this.jikan = jikan;
        }

        public int getJikan() {
            return jikan;
        }

        private int hiyou;

        public void setHiyou(int hiyou) {
            this.hiyou = hiyou;
        }

        public int getHiyou() {
            return hiyou;
        }

        private int ic_hiyou;

        public void setIc_hiyou(int ic_hiyou) {
            this.ic_hiyou = ic_hiyou;
        }

        public int getIc_hiyou() {
            return ic_hiyou;
        }

        /**
         * Two null entries at first. setDates may replace the array with one of any length, so
         * index only after checking length.
         */
        private String dates[] = new String[2];

        public void setDates(String[] dates) {
            this.dates = dates;
        }

        public String[] getDates() {
            return dates;
        }

        private boolean ic_umu;

        public void setIc_umu(boolean ic_umu) {
            this.ic_umu = ic_umu;
        }

        public boolean isIc_umu() {
            return ic_umu;
        }

        private int co2;

        public void setCo2(int co2) {
            this.co2 = co2;
        }

        public int getCo2() {
            return co2;
        }

        private int distance;

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getDistance() {
            return distance;
        }
    }

    /**
     * These fields have package access, so classes in jp.co.draralor.japantransit.JSON can read or
     * replace the lists directly without the setters. Each list is null until assigned.
     */
    public static class RailInfos implements Serializable {
        ArrayList<RailInfo> unkou;

        public void setUnkou(ArrayList<RailInfo> unkou) {
            this.unkou = unkou;
        }

        public ArrayList<RailInfo> getUnkou() {
            return unkou;
        }

        ArrayList<RailInfo> rosen;

        public void setRosen(ArrayList<RailInfo> rosen) {
            this.rosen = rosen;
        }

        public ArrayList<RailInfo> getRosen() {
            return rosen;
        }

        ArrayList<RailInfo> kouji;

        public void setKouji(ArrayList<RailInfo> kouji) {
            this.kouji = kouji;
        }

        public ArrayList<RailInfo> getKouji() {
            return kouji;
        }

        ArrayList<RailInfo> live;

        public void setLive(ArrayList<RailInfo> live) {
            this.live = live;
        }

        public ArrayList<RailInfo> getLive() {
            return live;
        }


    }

    /**
     * reroute, id and status read false or 0 when unset. The title and rosen arrays start null.
     */
    public static class RailInfo implements Serializable {
        private boolean reroute;

        public void setRosen(String[] rosen) {
            this.rosen = rosen;
        }

        public String[] getRosen() {
            return rosen;
        }

        /**
         * Declared after its accessors, which Java allows because a field is in scope throughout
         * the class body. Moving it changes nothing.
         */
        private String rosen[];

        public void setReroute(boolean reroute) {
            this.reroute = reroute;
        }

        public boolean isReroute() {
            return reroute;
        }

        private int id;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        private String title[];

        public void setTitle(String[] title) {
            this.title = title;
        }

        public String[] getTitle() {
            return title;
        }

        private int status;

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Has the same int lat and lon fields as the nested Node, plus a status flag. status reads
     * false until set, and the station and exit arrays start null.
     */
    public static class Exit implements Serializable {
        private boolean status;

        public void setStatus(boolean status) {
            this.status = status;
        }

        public boolean isStatus() {
            return status;
        }

        private String station[];

        public void setStation(String[] station) {
            this.station = station;
        }

        public String[] getStation() {
            return station;
        }

        private String exit[];

        public void setExit(String[] exit) {
            this.exit = exit;
        }

        public String[] getExit() {
            return exit;
        }

        private int lat;

        public void setLat(int lat) {
            this.lat = lat;
        }

        public int getLat() {
            return lat;
        }

        private int lon;

        public void setLon(int lon) {
            this.lon = lon;
        }

        public int getLon() {
            return lon;
        }
    }

    public static class LineDiagram implements Serializable {
        private String name[];

        public void setName(String[] name) {
            this.name = name;
        }

        public String[] getName() {
            return name;
        }

        /**
         * Starts as two null slots. Entries may still be null after filling, because the Jikoku
         * converter returns null on failure, and setJikoku can swap in an array of any length.
         */
        private JapanTransitPlannerJSONObject.Jikoku jikoku[] = new JapanTransitPlannerJSONObject.Jikoku[2];

        public void setJikoku(JapanTransitPlannerJSONObject.Jikoku[] jikoku) {
            this.jikoku = jikoku;
        }

        public JapanTransitPlannerJSONObject.Jikoku[] getJikoku() {
            return jikoku;
        }

    }

    /**
     * Shares response_info with RouteJSONResults but carries NodesCandidates instead of
     * search_param and results. Both fields start null.
     */
    public static class RouteJSONCandidates implements Serializable {
        private JapanTransitPlannerJSONObject.ResponseInfo response_info;

        public void setResponse_info(JapanTransitPlannerJSONObject.ResponseInfo response_info) {
            this.response_info = response_info;
        }

        public JapanTransitPlannerJSONObject.ResponseInfo getResponse_info() {
            return response_info;
        }

        private NodesCandidates nodes_candidates;

        public void setNodes_candidates(NodesCandidates nodes_candidates) {
            this.nodes_candidates = nodes_candidates;
        }

        public NodesCandidates getNodes_candidates() {
            return nodes_candidates;
        }
    }
}
