package jp.co.draralor.japantransit.maas;

import android.content.Context;
import android.content.pm.Signature;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.co.draralor.japantransit.Tool.P;
import jp.co.draralor.japantransit.account.AccountManager;
import jp.co.draralor.japantransit.common.CryptUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the stand-in's stores (target/stub-data): an account in users.json, logged in on the device, and the
 * account's tickets in tickets.json. Only here may a purchase be paid.
 */
final class TicketStore {
    /** The account of the running test: a new one each test (the stand-ins' data is kept across runs, the SDK backend binds an account to its device). */
    static String EID = newEid();
    private static int made;
    static final Path DATA = Paths.get("target/stub-data");

    private TicketStore() {
    }

    /** The app as installed: its package is signed (the account's data is encrypted with a key from the signature). */
    static void signed() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[] {new Signature("3082016a30820113a00302010202".getBytes())};
    }

    static String newEid() {
        EID = "8" + String.format("%08d", (System.currentTimeMillis() / 10 + made++) % 100_000_000L);
        return EID;
    }

    /** Makes the account known to the account stand-in and logs the device in with it (as the app's log-in leaves it). */
    static void logIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Path users = DATA.resolve("users.json");
        Files.createDirectories(DATA);
        Path shipped = Paths.get("stubs/server/data/users.json");
        JSONArray all = new JSONArray(Files.exists(users) ? read(users) : Files.exists(shipped) ? read(shipped) : "[]");
        boolean known = false;
        for (int i = 0; i < all.length(); i++) known |= EID.equals(all.getJSONObject(i).optString("eid"));
        if (!known) {
            all.put(new JSONObject().put("eid", EID).put("mail", "maas-test@example.com").put("pass", "maas-pass1")
                    .put("services", new JSONArray().put("jtpand")).put("devices", new JSONArray()).put("resets", 0).put("enddate", ""));
            Files.writeString(users, all.toString(), StandardCharsets.UTF_8);
        }
        java.lang.reflect.Field sdk = jp.co.draralor.mobiletickets.JMTSDK.class.getDeclaredField("sdkInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        jp.co.draralor.mobiletickets.JMTSDK.init((android.app.Application) ctx); // a new SDK, logged out
        P.setAccountString(ctx, "PREF_KEY_EID", new String(CryptUtils.encrypt(ctx, EID.getBytes())));
        P.setAccountString(ctx, "PREF_KEY_EMAIL", new String(CryptUtils.encrypt(ctx, "maas-test@example.com".getBytes())));
        AccountManager.init(ctx);
    }

    /** Replaces the account's tickets in the stand-in's store. */
    static void tickets(JSONObject... tickets) throws Exception {
        Path file = DATA.resolve("tickets.json");
        Files.createDirectories(DATA);
        JSONObject store = new JSONObject(Files.exists(file) ? read(file) : "{}");
        JSONArray list = new JSONArray();
        for (JSONObject t : tickets) list.put(t);
        store.put(EID, list);
        Files.writeString(file, store.toString(), StandardCharsets.UTF_8);
    }

    /** The account's tickets as the store holds them now. */
    static JSONArray tickets() {
        for (int tries = 0; ; tries++) {
            try {
                Path file = DATA.resolve("tickets.json");
                JSONArray list = Files.exists(file) ? new JSONObject(read(file)).optJSONArray(EID) : null;
                return list == null ? new JSONArray() : list;
            } catch (Exception e) {
                // the stand-in may be writing the file just now
                if (tries == 20) throw new RuntimeException(e);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /** A purchase of a product on sale (stubs/server/data/ticket-products.json), paid or not. */
    static JSONObject purchase(String code, String product, boolean paid, String expire) throws Exception {
        return new JSONObject().put("ticket_code", code).put("ticket_product_code", product).put("paid", paid)
                .put("purchase_time", "2026-12-01 10:00:00").put("activate_time", "-").put("expire_time", expire)
                .put("price_type_nums", new JSONObject().put("1", 2).put("2", 1));
    }

    static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
