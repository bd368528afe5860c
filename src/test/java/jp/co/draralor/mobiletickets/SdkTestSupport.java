package jp.co.draralor.mobiletickets;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import jp.co.draralor.japantransit.Tool.P;
import jp.co.draralor.japantransit.account.AccountManager;
import jp.co.draralor.japantransit.common.CryptUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the SDK tests: an account in the stand-in's users store, the app logged in with it, waiting. */
final class SdkTestSupport {
    static final File DATA = new File("target/stub-data");

    private SdkTestSupport() {
    }

    /** The app as installed (signed) and logged in with the account eid; the SDK wrapper starts afresh. */
    static Application logInApp(String eid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082016a30820113a00302010202".getBytes())};
        java.lang.reflect.Field sdk = JMTSDK.class.getDeclaredField("sdkInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        if (eid != null) {
            P.setAccountString(app, "PREF_KEY_EID", new String(CryptUtils.encrypt(app, eid.getBytes())));
        }
        AccountManager.init(app);
        return app;
    }

    /** An eid no earlier run has used (the stand-ins' data folder is kept across runs). */
    static String newEid() {
        return "7" + String.format("%08d", (System.currentTimeMillis() / 10) % 100_000_000L);
    }

    /** Adds an account to the account stand-in's users store (target/stub-data/users.json) unless it is there. */
    static void addUser(String eid, String mail) throws Exception {
        File users = new File(DATA, "users.json");
        DATA.mkdirs();
        if (!users.exists()) {
            Files.copy(new File("stubs/server/data/users.json").toPath(), users.toPath());
        }
        JSONArray list = new JSONArray(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            if (eid.equals(list.getJSONObject(i).getString("eid"))) return;
        }
        list.put(new JSONObject().put("eid", eid).put("mail", mail).put("pass", "pass-" + eid)
                .put("services", new JSONArray().put("jtpand")).put("devices", new JSONArray()).put("resets", 0).put("enddate", ""));
        Files.write(users.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts a ticket (as the ticket store keeps it) into the account's tickets in target/stub-data/tickets.json.
     * Test code alone marks it paid: no run of the app can.
     */
    static void addPaidTicket(String eid, String code, String name, String activateTime, long expiresInMs) throws Exception {
        File file = new File(DATA, "tickets.json");
        JSONObject store = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        JSONArray list = store.optJSONArray(eid) != null ? store.getJSONArray(eid) : new JSONArray();
        list.put(new JSONObject().put("ticket_code", code).put("ticket_type", "RIDE").put("ticket_product_name", name)
                .put("e_ticket_id", "E-" + code).put("purchase_time", f.format(now - 3600_000L)).put("activate_time", activateTime)
                .put("expire_time", f.format(now + expiresInMs)).put("purchase_price", 600).put("paid", true).put("pay_method", "card"));
        store.put(eid, list);
        Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The wrapper set up and logged in with the account, as My Page's ticket area does; fails on an error. */
    static void logInSdk(Application app, String eid) throws Exception {
        JMTSDK.setEnvironment(JMTSDK.RELEASE);
        assertTrue(JMTSDK.init(app));
        final Object[] result = new Object[1];
        JMTSDK.login(eid, "jtpand", false, new Listener<Boolean>() {
            @Override
            public void onResponse(Boolean ok) {
                result[0] = ok;
            }

            @Override
            public void onError(jp.co.draralor.mobiletickets.error.JMTError error) {
                result[0] = error;
            }
        });
        waitFor("the SDK login", () -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
    }

    /** Runs a wrapper call and waits for its one result: the response, or the JMTError. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object await(java.util.function.Consumer<Listener> call) throws Exception {
        final Object[] result = {null};
        final boolean[] done = {false};
        call.accept(new Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                result[0] = response;
                done[0] = true;
            }

            @Override
            public void onError(jp.co.draralor.mobiletickets.error.JMTError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        waitFor("the wrapper's answer", () -> done[0]);
        return result[0];
    }

    /** Lets the main looper and the background work run until the condition holds (at most 15 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue(what, condition.call());
    }
}
