/*
 * Sends a login request to the jticket host on a background thread and turns the reply into a
 * Boolean or a jticket-domain JMTError for its Listener on the UI thread. doInBackground builds
 * the URL from JMTSDK.configuration.jTicketHost with a fixed path and version, and any exception
 * there yields a null result. onPostExecute expects a status and a JSON body joined by "::" and
 * reads response_info.status_code from the body.
 */
package jp.co.draralor.mobiletickets;

import android.net.Uri;
import android.os.AsyncTask;

import jp.co.draralor.mobiletickets.error.JMTError;

import org.json.JSONObject;

/**
 * Logs in to the jticket host, sending the username as belsavik_id. The listener gets true only when
 * the body's status_code is "000".
 */
public class JTicketLoginTask extends AsyncTask<Void, Void, String> {

    private static final String SCHEME = "https";
    private static final String J_TICKET_API = "jti/api";
    private static final String LOGIN = "login";

    private static final String PARAM_VERSION = "ver";
    private static final String PARAM_VALUE_VERSION = "1.0";
    private static final String PARAM_EID = "eid";
    private static final String PARAM_BELSAVIK_ID = "belsavik_id";
    private static final String PARAM_DEVICE_ID = "did";

    private Listener mListener;
    private String eid;
    private String username;
    private String deviceId;

    interface Listener {
        void onSuccess(Boolean loginSuccess);
        void onFailed(JMTError error);
    }

    public JTicketLoginTask(String eid, String username, String deviceId, Listener listener) {
        this.eid = eid;
        this.username = username;
        this.deviceId = deviceId;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String LOGIN_URL;
        try {
            Uri builtUri = new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(JMTSDK.configuration.jTicketHost)
                    .path(J_TICKET_API)
                    .appendPath(LOGIN)
                    .appendQueryParameter(PARAM_VERSION, PARAM_VALUE_VERSION)
                    .appendQueryParameter(PARAM_EID, eid)
                    .appendQueryParameter(PARAM_BELSAVIK_ID, username)
                    .appendQueryParameter(PARAM_DEVICE_ID, deviceId)
                    .build();

            LOGIN_URL = builtUri.toString();
            return NetworkMgr.downloadUrl(LOGIN_URL);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            JMTError error = new JMTError(JMTError.DOMAIN_JTICKET, JMTError.JTICKET_UNKNOWN_ERROR);
            mListener.onFailed(error);
            return;
        }

        String[] res = result.split("::");

        // Only a reply with at least two parts and a status other than "200" fails here; a
        // one-part reply goes to the else branch, where res[1] throws and the catch reports an
        // unknown error.
        if (res.length > 1 && !res[0].equals("200")) {
            JMTError error = new JMTError(JMTError.DOMAIN_JTICKET, JMTError.JTICKET_UNKNOWN_ERROR);
            mListener.onFailed(error);
        } else {
            try {
                // For 200::{"response_info":{"status_code":"000"}} the listener receives true.
                JSONObject responseInfo = new JSONObject(res[1]).getJSONObject("response_info");
                String statusCode = responseInfo.getString("status_code");
                if (statusCode.equals("000")) {
                    mListener.onSuccess(true);
                } else {
                    String errorMsg = statusCode + ": " + responseInfo.getString("error_message");
                    // status_code is parsed as a number, so "230" maps to
                    // JTICKET_AUTHENTICATION_FAILED; if error_message is absent the line above
                    // throws and the catch reports an unknown error instead.
                    JMTError error = new JMTError(JMTError.DOMAIN_JTICKET, convertErrorCode(Integer.parseInt(statusCode)));
                    mListener.onFailed(error);
                }
            } catch (Exception e) {
                // Reached on invalid JSON, a missing key, a non-numeric status code or a missing
                // body part.
                JMTError error = new JMTError(JMTError.DOMAIN_JTICKET, JMTError.JTICKET_UNKNOWN_ERROR);
                mListener.onFailed(error);
                return;
            }
        }
    }

    /**
     * These are body status codes, not HTTP statuses, so 200 here means an external API error;
     * unlisted codes become the unknown jticket error.
     */
    private int convertErrorCode(int errorCode) {
        switch (errorCode) {
            case 110:
                return JMTError.JTICKET_INVALID_PARAMETER;
            case 200:
                return JMTError.JTICKET_EXTERNAL_API_ERROR;
            case 210:
                return JMTError.JTICKET_EXTERNAL_API_TIMEOUT;
            case 230:
                return JMTError.JTICKET_AUTHENTICATION_FAILED;
            case 300:
                return JMTError.JTICKET_SERVER_ERROR;
            case 310:
                return JMTError.JTICKET_SERVER_SETTING_ERROR;
            case 320:
                return JMTError.JTICKET_SERVER_INSUFFICIENT_RESOURCES;
            case 330:
                return JMTError.JTICKET_DATABASE_ERROR;
            case 340:
                return JMTError.JTICKET_TICKET_ISSUE_ERROR;
            default:
                return JMTError.JTICKET_UNKNOWN_ERROR;
        }
    }
}
