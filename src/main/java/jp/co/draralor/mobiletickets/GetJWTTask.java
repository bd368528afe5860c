/*
 * Fetches a token from the jid host on a background thread and reports it, or a JMTError in the
 * jid domain, to its Listener on the UI thread. doInBackground builds the request URL from the
 * shared JMTSDK configuration and environment and downloads it through NetworkMgr; any exception
 * there becomes a null result. onPostExecute treats the reply as a status and a payload joined by
 * "::". JMTSDK.configuration must be set before execute, since a null one is caught and reported
 * only as an unknown error.
 */
package jp.co.draralor.mobiletickets;

import android.net.Uri;
import android.os.AsyncTask;

import jp.co.draralor.mobiletickets.error.JMTError;

class GetJWTTask extends AsyncTask<Void, Void, String> {

    private static final String SCHEME = "https";
    private static final String COMMON_API_RELEASE = "comapi";
    private static final String COMMON_API_PRE_RELEASE = "comapi_test";
    private static final String COMMON_API_DEBUG = "comapi_test";
    private static final String GET_JWT = "getjwt.cgi";

    private static final String PARAM_EID = "eid";
    private static final String PARAM_SERVICE_ID = "serviceId";
    private static final String PARAM_AUDIENCE = "aud";
    private static final String PARAM_VALUE_AUDIENCE = "justride";

    private String eid;
    private String serviceId;

    private Listener mListener;

    interface Listener {
        void onSuccess(String result);

        void onFailed(JMTError error);
    }

    GetJWTTask(String eid, String serviceId, Listener listener) {
        this.eid = eid;
        this.serviceId = serviceId;
        this.mListener = listener;
    }

    // This is run in a background thread
    @Override
    protected String doInBackground(Void... voids) {
        String GETJWT_URL;
        try {
            Uri builtUri = new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(JMTSDK.configuration.jidHost)
                    .path(getPathFor(JMTSDK.getEnvironment()))
                    .appendPath(GET_JWT)
                    .appendQueryParameter(PARAM_EID, eid)
                    .appendQueryParameter(PARAM_SERVICE_ID, serviceId)
                    .appendQueryParameter(PARAM_AUDIENCE, PARAM_VALUE_AUDIENCE)
                    .build();

            GETJWT_URL = builtUri.toString();
            return NetworkMgr.downloadUrl(GETJWT_URL);
        } catch (Exception e) {
            return null;
        }
    }

    // This is run in the UI thread so it's safe to do UI stuff
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            JMTError error = new JMTError(JMTError.DOMAIN_JID, JMTError.JID_UNKNOWN_ERROR);
            mListener.onFailed(error);
            return;
        }

        // An NG result code anywhere in the body fails the call before any splitting.
        if (result.contains("<ResultCode>NG</ResultCode>")) {
            JMTError error = new JMTError(JMTError.DOMAIN_JID, JMTError.JID_UNKNOWN_ERROR);
            mListener.onFailed(error);
            return;
        }

        // For "200::abc" this gives ["200", "abc"] and abc is passed on; since split drops
        // trailing empty strings, "200::" has length 1 and fails below.
        String[] res = result.split("::");

        if (res.length < 2) {
            JMTError error = new JMTError(JMTError.DOMAIN_JID, JMTError.JID_UNKNOWN_ERROR);
            mListener.onFailed(error);
            return;
        }

        if (!res[0].equals("200")) {
            JMTError error = new JMTError(JMTError.DOMAIN_JID, convertErrorCode(Integer.parseInt(res[0])));
            mListener.onFailed(error);
        } else {
            // Only the second part is used; any further "::" parts are dropped.
            String jwt = res[1];
            mListener.onSuccess(jwt);
        }
    }

    /**
     * Maps the reply's leading status, for example 403 to JID_AUTHENTICATION_FAILED; unlisted
     * values become the unknown jid error.
     */
    private int convertErrorCode(int errorCode) {
        switch (errorCode) {
            case 400:
                return JMTError.JID_INVALID_PARAMETER;
            case 403:
                return JMTError.JID_AUTHENTICATION_FAILED;
            case 410:
                return JMTError.JID_NO_EMAIL_ADDRESS;
            case 500:
                return JMTError.JID_SERVER_ERROR;
            case 503:
                return JMTError.JID_SERVER_SYSTEM_ERROR;
            default:
                return JMTError.JID_UNKNOWN_ERROR;
        }
    }

    /**
     * Pre-release and debug share one path, and unknown environment values fall back to that same
     * path.
     */
    private String getPathFor(int environment) {
        switch (environment) {
            case JMTSDK.RELEASE:
                return COMMON_API_RELEASE;
            case JMTSDK.PRE_RELEASE:
                return COMMON_API_PRE_RELEASE;
            case JMTSDK.DEBUG:
                return COMMON_API_DEBUG;
            default:
                return COMMON_API_PRE_RELEASE;
        }
    }
}
