/*
 * Converts org.json objects into the Color and Jikoku holders stored in RouteJSONObject's Path,
 * Node and LineDiagram fields. Each converter returns null instead of throwing when a key is
 * missing or has the wrong type.
 */
package jp.co.draralor.japantransit.JSON;

import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;

import org.json.JSONObject;

public class JapanTransitPlannerJSONUtils {

    private static final JapanTransitPlannerUtils jtpUtils = new JapanTransitPlannerUtils();

    /**
     * Reads the int "pattern" and passes the "rgb" array to the shared utility instance. Any
     * exception prints its stack trace and the method returns null, so callers must check for
     * null.
     */
    public JapanTransitPlannerJSONObject.Color cnvColorFromJSONObject(JSONObject obj) {
        JapanTransitPlannerJSONObject.Color color = new JapanTransitPlannerJSONObject.Color();
        try {
            color.setPattern(obj.getInt("pattern"));
            color.setRgb(jtpUtils.getArrayStringFromJSONArray(obj.getJSONArray("rgb")));
        } catch (Exception e) {
            e.printStackTrace();
            color = null;
        } finally {
            return color;
        }
    }

    /**
     * Needs the string "date", the string "time" and the int "type". If any one fails, the partly
     * filled object is dropped and null is returned.
     */
    public JapanTransitPlannerJSONObject.Jikoku cnvJikokuFromJSONObject(JSONObject obj) {
        JapanTransitPlannerJSONObject.Jikoku jikoku = new JapanTransitPlannerJSONObject.Jikoku();
        try {
            jikoku.setDate(obj.getString("date"));
            jikoku.setTime(obj.getString("time"));
            jikoku.setType(obj.getInt("type"));
        } catch (Exception e) {
            e.printStackTrace();
            jikoku = null;
        } finally {
            return jikoku;
        }
    }

}
