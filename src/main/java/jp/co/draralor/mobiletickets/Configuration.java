/*
 * Holds the three host and file settings of one environment. create builds one from a JSON object
 * and returns null, rather than throwing, when the object is null or any of its three keys is
 * missing.
 */
package jp.co.draralor.mobiletickets;

import org.json.JSONException;
import org.json.JSONObject;

class Configuration {
    public String configFile;
    public String jTicketHost;
    public String jidHost;

    private Configuration(String configFile, String jTicketHost, String jidHost) {
        this.configFile = configFile;
        this.jTicketHost = jTicketHost;
        this.jidHost = jidHost;
    }

    public static Configuration create(JSONObject object){
        if(object == null) return null;
        try {
            String configFile = object.getString("config_file");
            String jTicketHost = object.getString("j_ticket_host");
            String jidHost = object.getString("jid_host");
            return new Configuration(configFile, jTicketHost, jidHost);
        }catch (JSONException e){}
        return null;
    }
}
