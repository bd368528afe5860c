/*
 * Runs one blocking HTTP GET with 15-second connect and read timeouts and packs the status code
 * and the whole body into a single string. read drains whichever stream downloadUrl picks and
 * decodes it as UTF-8. The finally block disconnects the connection whether reading succeeds or
 * throws.
 */
package jp.co.draralor.mobiletickets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET for the wrapper's tasks. The answer is "status::body", which GetJWTTask and
 * JTicketLoginTask split on "::".
 */
class NetworkMgr {

    private static final int TIMEOUT_MS = 15000;

    static String downloadUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            // For status 400 and above, getInputStream throws, so the body comes from the error
            // stream. A 404 with body x gives 404::x, and a missing error stream gives 404::
            // through read's null check.
            InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return status + "::" + read(is);
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        // Decoding once at the end keeps a multi-byte character whole even when two 2048-byte
        // reads split it.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }
}
