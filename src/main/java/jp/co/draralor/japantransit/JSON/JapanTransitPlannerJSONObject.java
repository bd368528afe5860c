package jp.co.draralor.japantransit.JSON;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parts shared by the route and timetable response types (RouteJSONObject, TimetableJSONObject),
 * filled from org.json by the parsers. Serializable, as those results travel in Intents.
 */
public class JapanTransitPlannerJSONObject {

    public static class ResponseInfo implements Serializable {
        private String rlang[];

        public void setRlang(String rlang[]) {
            this.rlang = rlang;
        }

        public String[] getRlang() {
            return rlang;
        }
    }

    /**
     * A line colour: pattern and its "RRGGBB" colours.
     */
    public static class Color implements Serializable {
        private int pattern;

        public void setPattern(int pattern) {
            this.pattern = pattern;
        }

        public int getPattern() {
            return pattern;
        }

        private ArrayList<String> rgb;

        public void setRgb(ArrayList<String> rgb) {
            this.rgb = rgb;
        }

        public ArrayList<String> getRgb() {
            return rgb;
        }
    }

    /**
     * A time: date, time ("HHmm") and type (Util.Jikoku.Type codes).
     */
    public static class Jikoku implements Serializable {
        private String date;

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        private String time;

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        private int type;

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
