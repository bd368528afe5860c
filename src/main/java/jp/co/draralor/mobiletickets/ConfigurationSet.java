/*
 * Reads a whole stream as UTF-8 JSON and turns it into one Configuration per environment plus a
 * version number, which callers then pick by environment constant. read drains the stream, and
 * each named section goes through Configuration.create. Any read or parse failure, or any section
 * that cannot be built, makes create return null.
 */
package jp.co.draralor.mobiletickets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConfigurationSet is constructed in create() method from a JSON stream.
 * If reading or parsing the json has failed,
 * a null object of ConfigurationSet shall be returned.
 */

class ConfigurationSet {
    public Configuration release;
    public Configuration preRelease;
    public Configuration debug;
    public int version = 0;

    public static ConfigurationSet create(InputStream inputStream) {
        try {
            String inputJson = read(inputStream);
            JSONObject json = new JSONObject(inputJson);
            Configuration debug = Configuration.create(json.getJSONObject("debug"));
            Configuration preRelease = Configuration.create(json.getJSONObject("pre_release"));
            Configuration release = Configuration.create(json.getJSONObject("release"));
            // A missing section or version throws JSONException, which is caught below; a section
            // missing one of its own keys instead comes back null and is rejected by the next
            // check.
            int version = json.getInt("version");
            if (debug == null || preRelease == null || release == null) return null;

            ConfigurationSet configSet = new ConfigurationSet();
            configSet.debug = debug;
            configSet.preRelease = preRelease;
            configSet.release = release;
            configSet.version = version;
            return configSet;
        } catch (IOException | JSONException e){}
        return null;
    }

    private static String read(InputStream inputStream)
            throws IOException {
        // Copies the stream in 2048-byte chunks until read returns -1; the input stream itself is
        // left open for the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[2048];
            for (; ; ) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                baos.write(buf, 0, len);
            }
        } finally {
            baos.flush();
            baos.close();
        }
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Any value other than the three environment constants yields null.
     */
    Configuration getConfigurationFor(int environment) {
        switch (environment) {
            case JMTSDK.RELEASE:
                return release;
            case JMTSDK.PRE_RELEASE:
                return preRelease;
            case JMTSDK.DEBUG:
                return debug;
        }
        return null;
    }
}
