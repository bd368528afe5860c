// Stand-in for the ticketing SDK's backend (justride-api.example, the api_host of the app's
// assets/justride-configuration.json), as the SDK stand-in (stubs/android/com/belsavik) calls it, JSON in and out:
//   POST /v1/login {token, deviceSwitch, appId}   the jid token (JidJwt) -> the SDK account of its eid + a session token;
//                                                 an account is bound to the device (appId) that logged it in: another
//                                                 device gets FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE (a switch is
//                                                 available unless one of its tickets is in use), or with deviceSwitch
//                                                 takes the account over (the old device's sessions end)
//   POST /v1/logout                               ends the session
//   GET  /v1/wallet                               the account's tickets: the paid tickets of the ticket store (stub.Tickets)
//   GET  /v1/tickets/{id}, POST /v1/tickets/{id}/activate
//   POST /v1/orders {filters}, POST /v1/orders/{id}/products {externalProductReference, quantity},
//   POST /v1/orders/{id}/finalise (+ payment options), POST /v1/purchases (a payment: always declined, nothing is bought)
//   GET  /v1/storedvalue                          the account's stored-value balance
// Calls after login carry "Authorization: Bearer <session token>"; each answer hands back the token with its new expiry.
// Also the ticket API's login (ticket-api.example/jti/api/login), which ties the SDK account to the app's eid.
// Its own data: target/stub-data/justride.json (sessions, orders, balances); products: stubs/server/data/justride-products.json.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every entry point keeps its state in justride.json: a request loads the whole file, changes its
 * maps in place and writes it back, under the class lock so that concurrent requests don't lose
 * each other's changes. The unchecked casts rely on Json.parse giving LinkedHashMaps and Lists.
 */
@SuppressWarnings("unchecked")
public class JustRideApi {
    /**
     * One hour; login sets it and each accepted call restarts it.
     */
    static final long SESSION_MS = 60 * 60 * 1000L;

    /** The mail address of an account the account stand-in knows ("" = none), or null for an eid nobody has. */
    static String mailOf(String eid) {
        Map<String, Object> user = Users.byEid(eid);
        // A user without a mail field gives "", which JidJwt answers with 410.
        return user == null ? null : String.valueOf(user.getOrDefault("mail", ""));
    }

    /** The SDK's user name of an account: made from its eid, the same on every login. */
    static String username(String eid) {
        try {
            // Hashing "justride:" plus the eid keeps the name the same across logins and data
            // resets; the first six bytes give "jr-" and twelve hex digits.
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("justride:" + eid).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder("jr-");
            for (int i = 0; i < 6; i++) b.append(String.format("%02x", h[i]));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        // For /v1/tickets/X/activate, path is tickets/X/activate and seg is [tickets, X,
        // activate]; seg[0] and the segment count pick the branch below.
        String path = ex.getRequestURI().getPath().replaceFirst("^/v1/", "");
        String[] seg = path.split("/");
        synchronized (JustRideApi.class) {
            Map<String, Object> data = load();
            // read here, not through StubServer.body: that keeps the text in an attribute of the HttpContext,
            // which every exchange shares (a later request got an earlier request's body)
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A blank body becomes an empty map; a body that is not a JSON object fails the cast.
            Map<String, Object> body = text.isBlank() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(text);
            if (path.equals("login")) {
                login(ex, data, body);
                return;
            }
            // Without the header, getFirst gives null and String.valueOf turns it into "null",
            // which is no session key, so the call gets 401.
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
            Map<String, Object> sessions = map(data, "sessions");
            Map<String, Object> session = (Map<String, Object>) sessions.get(auth);
            if (session == null || ((Number) session.get("expiry")).longValue() < System.currentTimeMillis()) {
                error(ex, 401, "No session: log in again");
                return;
            }
            String eid = (String) session.get("eid");
            // The new expiry reaches the file only through save below, so branches that answer
            // with an error and return leave the old expiry on disk.
            session.put("expiry", System.currentTimeMillis() + SESSION_MS);
            Map<String, Object> out = new LinkedHashMap<>();
            if (path.equals("logout")) {
                // The answer still carries the removed token and its expiry.
                sessions.remove(auth);
            } else if (path.equals("wallet")) {
                out.put("tickets", wallet(eid));
            } else if (seg[0].equals("tickets") && seg.length >= 2) {
                Map<String, Object> ticket = null;
                // The wallet is built afresh from the ticket store; if ids repeat, the last match
                // wins.
                for (Map<String, Object> t : wallet(eid)) if (t.get("id").equals(seg[1])) ticket = t;
                if (ticket == null) {
                    error(ex, 404, "No ticket " + seg[1]);
                    return;
                }
                if (seg.length == 3 && seg[2].equals("activate")) {
                    String state = (String) ticket.get("state");
                    // Only LIVE tickets activate; ACTIVE, USED, EXPIRED and BEFORE_VP answer 409.
                    if (!state.equals("LIVE")) {
                        error(ex, 409, "Ticket " + seg[1] + " is " + state + ", not LIVE");
                        return;
                    }
                    activate(eid, seg[1]);
                    // The wallet is read again, so the answer shows the new activation time and,
                    // since a LIVE ticket has no expiry or one still ahead, the state ACTIVE.
                    for (Map<String, Object> t : wallet(eid)) if (t.get("id").equals(seg[1])) ticket = t;
                }
                out.put("ticket", ticket);
            } else if (seg[0].equals("orders")) {
                // order() has already sent the error when it gives false, so nothing is saved.
                if (!order(ex, data, eid, seg, body, out)) return;
            } else if (path.equals("purchases")) {
                // A payment service: nothing is charged here, so every well-formed payment is declined (unpaid).
                // V1: an amount and the payments; V2: an authorisation request (amount and card)
                Object payments = body.get("payments");
                // V1 needs a non-empty payments list and an amount object, V2 an authRequest
                // object holding an amount object; either shape is declined with 402, anything
                // else gets 400, and neither changes or saves data.
                boolean v1 = payments instanceof List && !((List<Object>) payments).isEmpty() && body.get("amount") instanceof Map;
                boolean v2 = body.get("authRequest") instanceof Map && ((Map<String, Object>) body.get("authRequest")).get("amount") instanceof Map;
                if (!v1 && !v2) {
                    error(ex, 400, "A purchase needs an amount and a payment");
                } else {
                    error(ex, 402, "Payment declined");
                }
                return;
            } else if (path.equals("storedvalue")) {
                Map<String, Object> balance = new LinkedHashMap<>();
                // Balances sit in storedValue keyed by eid; an eid without one has 0.
                balance.put("amount", ((Number) map(data, "storedValue").getOrDefault(eid, 0L)).longValue());
                balance.put("currencyCode", "JPY");
                out.put("balance", balance);
                out.put("healthStatus", "HEALTHY");
            } else {
                error(ex, 404, "No call " + path);
                return;
            }
            // Saved even for reads, since the session's expiry changed.
            save(data);
            out.put("authToken", token(auth, session));
            StubServer.send(ex, 200, "application/json", Json.write(out));
        }
    }

    private static void login(HttpExchange ex, Map<String, Object> data, Map<String, Object> body) throws IOException {
        // verify checks the signature, the audience and that exp has not passed; a missing token
        // splits into one part and fails.
        Map<String, Object> claims = JidJwt.verify((String) body.get("token"), "justride");
        if (claims == null) {
            error(ex, 401, "The external token is not valid");
            return;
        }
        String eid = (String) claims.get("sub");
        if (Users.byEid(eid) == null) {
            error(ex, 403, "No account " + eid);
            return;
        }
        Map<String, Object> account = map(map(data, "accounts"), eid);
        // A name-based UUID of "account:" plus the eid, so the account id stays the same even
        // after the data file is gone.
        account.putIfAbsent("accountId", UUID.nameUUIDFromBytes(("account:" + eid).getBytes(StandardCharsets.UTF_8)).toString());
        Object bound = account.get("appId");
        // The first login binds the account, since bound is null; a later login from the same
        // appId passes straight through.
        if (bound != null && !bound.equals(body.get("appId"))) {
            if (!Boolean.TRUE.equals(body.get("deviceSwitch"))) {
                boolean inUse = false;
                // Any ACTIVE ticket blocks a switch, reported as deviceSwitchAvailable false.
                for (Map<String, Object> t : wallet(eid)) inUse |= "ACTIVE".equals(t.get("state"));
                System.out.println("  justride: " + eid + " is on device " + bound + ", not " + body.get("appId") + (inUse ? " (a ticket in use: no switch)" : ""));
                // A refusal is a 200 carrying this result, not an HTTP error; no session is made
                // and nothing is saved.
                StubServer.send(ex, 200, "application/json", Json.write(Map.of("loginResult", "FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE",
                        "deviceSwitchInformation", Map.of("deviceSwitchAvailable", !inUse))));
                return;
            }
            // Taking over ends every session of this eid, so the old device's next call gets 401.
            map(data, "sessions").values().removeIf(s -> eid.equals(((Map<String, Object>) s).get("eid")));
            System.out.println("  justride: " + eid + " switched from device " + bound + " to " + body.get("appId"));
        }
        account.put("appId", body.get("appId"));
        // Sessions are keyed by a random token; handle finds them by the bearer value.
        String token = UUID.randomUUID().toString();
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("eid", eid);
        session.put("expiry", System.currentTimeMillis() + SESSION_MS);
        map(data, "sessions").put(token, session);
        save(data);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("loginResult", "SUCCESS");
        out.put("username", username(eid));
        out.put("accountId", account.get("accountId"));
        out.put("authToken", token(token, session));
        StubServer.send(ex, 200, "application/json", Json.write(out));
    }

    /**
     * POST /v1/orders makes an order, /v1/orders/{id}/products adds a line, /finalise adds payment
     * options, and any other path on an existing order just reports it. Each answer carries the
     * order id, the offered products, the lines and the amount due; false means an error was
     * already sent.
     */
    private static boolean order(HttpExchange ex, Map<String, Object> data, String eid, String[] seg,
                                 Map<String, Object> body, Map<String, Object> out) throws IOException {
        Map<String, Object> orders = map(data, "orders");
        Map<String, Object> order;
        if (seg.length == 1) {
            order = new LinkedHashMap<>();
            order.put("eid", eid);
            order.put("filters", body.getOrDefault("filters", new ArrayList<>()));
            order.put("lineItems", new ArrayList<>());
            orders.put(UUID.randomUUID().toString(), order);
        } else {
            order = (Map<String, Object>) orders.get(seg[1]);
            // An order of another eid is answered like an unknown one, with 404.
            if (order == null || !eid.equals(order.get("eid"))) {
                error(ex, 404, "No order " + seg[1]);
                return false;
            }
        }
        String orderId = null;
        // A new order's random key is not kept, so the id is found by identity among the stored
        // orders.
        for (Map.Entry<String, Object> e : orders.entrySet()) if (e.getValue() == order) orderId = e.getKey();
        // Products are read from the shipped file on each call, so the offer follows the file even
        // for older orders.
        List<Map<String, Object>> products = products((List<Object>) order.get("filters"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) order.get("lineItems");
        if (seg.length == 3 && seg[2].equals("products")) {
            Map<String, Object> product = null;
            // Matched on externalProductReference with equals; the product's map is stored in the
            // line and saved with it, so its price is fixed when it is added.
            for (Map<String, Object> p : products) if (p.get("externalProductReference").equals(body.get("externalProductReference"))) product = p;
            // A non-number gives 0 and is refused; 2.7 counts as 2 through longValue.
            long quantity = body.get("quantity") instanceof Number ? ((Number) body.get("quantity")).longValue() : 0;
            if (product == null || quantity < 1) {
                error(ex, 400, "No product " + body.get("externalProductReference") + " x" + quantity + " in this order");
                return false;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product", product);
            item.put("quantity", quantity);
            items.add(item);
        } else if (seg.length == 3 && seg[2].equals("finalise")) {
            // Finalising needs at least one line.
            if (items.isEmpty()) {
                error(ex, 400, "The order has no products");
                return false;
            }
            order.put("finalised", true);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("type", "CARD");
            card.put("supports3ds", true);
            card.put("ableToSave", true);
            card.put("cards", new ArrayList<>());
            Map<String, Object> pot = new LinkedHashMap<>();
            pot.put("amount", ((Number) map(data, "storedValue").getOrDefault(eid, 0L)).longValue());
            pot.put("currencyCode", "JPY");
            Map<String, Object> sva = new LinkedHashMap<>();
            sva.put("type", "SVA");
            sva.put("storedValuePots", Map.of("primary", pot));
            sva.put("storedValueHealthStatus", "HEALTHY");
            // Offered: a card option with no saved cards, and a stored-value option showing the
            // eid's balance.
            out.put("paymentOptions", List.of(card, sva));
        }
        // due sums price × quantity over the lines: 210×2 plus 500×1 gives 920 (JPY).
        long due = 0;
        for (Map<String, Object> item : items) {
            due += ((Number) ((Map<String, Object>) item.get("product")).get("price")).longValue() * ((Number) item.get("quantity")).longValue();
        }
        Map<String, Object> paymentDue = new LinkedHashMap<>();
        paymentDue.put("amount", due);
        paymentDue.put("currencyCode", "JPY");
        out.put("orderId", orderId);
        out.put("availableProducts", products);
        out.put("lineItems", items);
        out.put("paymentDue", paymentDue);
        return true;
    }

    /** The shipped products an order with these filters offers: untagged ones, and those tagged with one of its filters. */
    private static List<Map<String, Object>> products(List<Object> filters) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        // Parsed anew on each call, so removing filter touches only this copy and keeps the tag
        // out of answers. An untagged product is always offered, a tagged one only if the order's
        // filters hold an equal value.
        for (Object o : (List<Object>) Json.parse(Files.readString(StubServer.SHIPPED.resolve("justride-products.json")))) {
            Map<String, Object> p = (Map<String, Object>) o;
            Object tag = p.remove("filter");
            if (tag == null || filters.contains(tag)) list.add(p);
        }
        return list;
    }

    /** The account's wallet: each paid ticket of the ticket store with an e-ticket id, and such children of a set. */
    static List<Map<String, Object>> wallet(String eid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : Tickets.paid(eid)) {
            // A set's parent without an e-ticket id is left out, but its children with ids are
            // listed, taking their purchase time and price from the parent.
            if (!String.valueOf(t.getOrDefault("e_ticket_id", "")).isEmpty()) list.add(sdkTicket(t, t));
            for (Object c : (List<Object>) t.getOrDefault("child_tickets", new ArrayList<>())) {
                Map<String, Object> child = (Map<String, Object>) c;
                if (!String.valueOf(child.getOrDefault("e_ticket_id", "")).isEmpty()) list.add(sdkTicket(child, t));
            }
        }
        return list;
    }

    /** A ticket of the store in the SDK's form; its state follows from its use and validity times. */
    private static Map<String, Object> sdkTicket(Map<String, Object> t, Map<String, Object> parent) {
        Long purchased = time(parent.get("purchase_time"));
        Long activated = time(t.get("activate_time"));
        Long expires = time(t.get("expire_time"));
        long now = System.currentTimeMillis();
        // Activated and not past expiry (or with no expiry) is ACTIVE, activated and past it USED;
        // not activated and past expiry is EXPIRED, purchase still ahead BEFORE_VP, else LIVE.
        // E.g. bought 10:00, expiring 12:00: at 11:00 LIVE; activated 11:05, at 11:30 ACTIVE, at
        // 12:30 USED.
        String state = activated != null ? (expires == null || now <= expires ? "ACTIVE" : "USED")
                : expires != null && now > expires ? "EXPIRED" : purchased != null && now < purchased ? "BEFORE_VP" : "LIVE";
        Object name = t.getOrDefault("ticket_product_name", parent.get("ticket_product_name"));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", t.get("e_ticket_id"));
        // A child with no name, or an empty one, takes the parent's.
        s.put("productName", name == null || "".equals(name) ? parent.get("ticket_product_name") : name);
        s.put("fareType", t.getOrDefault("ticket_type", ""));
        s.put("state", state);
        Map<String, Object> validity = new LinkedHashMap<>();
        validity.put("validFromTimestamp", purchased);
        validity.put("validToTimestamp", expires);
        s.put("validityPeriod", validity);
        Map<String, Object> price = new LinkedHashMap<>();
        // The parent's purchase_price, else its price, else 0.
        price.put("amount", ((Number) parent.getOrDefault("purchase_price", parent.getOrDefault("price", 0L))).longValue());
        price.put("currencyCode", "JPY");
        s.put("price", price);
        Map<String, Object> activation = new LinkedHashMap<>();
        // At most one activation; the activation window runs from the activation to the expiry.
        activation.put("activations", activated == null ? 0 : 1);
        activation.put("maxActivations", 1);
        activation.put("firstActivationTimestamp", activated);
        activation.put("activationStartTimestamp", activated);
        activation.put("activationEndTimestamp", activated == null ? null : expires);
        s.put("activationDetails", activation);
        Map<String, Object> payload = new LinkedHashMap<>();
        // The QR text is the e-ticket id and the ticket code joined by a colon.
        payload.put("payload", t.get("e_ticket_id") + ":" + t.get("ticket_code"));
        payload.put("encodingType", "STATIC");
        payload.put("encodingFormat", "TEXT");
        payload.put("symbology", "QR");
        payload.put("name", "Ticket");
        payload.put("isPrimary", true);
        s.put("payloads", List.of(payload));
        s.put("purchasedTimestamp", purchased);
        s.put("externalTicketReference", t.get("ticket_code"));
        // Only finished tickets get a finalisation time, which is their expiry.
        if (state.equals("USED") || state.equals("EXPIRED")) s.put("finalizationTimestamp", expires);
        return s;
    }

    /** Activation through the SDK: the ticket (or the set's child) of that e-ticket id gets its activation time. */
    private static void activate(String eid, String eTicketId) {
        // The same pattern that time() reads, in the server's default time zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (Map<String, Object> t : Tickets.paid(eid)) {
            // Each paid ticket is passed to Tickets.update with a callback that stamps the parent
            // or child carrying this e-ticket id; for the others it changes nothing.
            Tickets.update(eid, (String) t.get("ticket_code"), u -> {
                if (eTicketId.equals(u.get("e_ticket_id"))) u.put("activate_time", now);
                for (Object c : (List<Object>) u.getOrDefault("child_tickets", new ArrayList<>())) {
                    if (eTicketId.equals(((Map<String, Object>) c).get("e_ticket_id"))) ((Map<String, Object>) c).put("activate_time", now);
                }
            });
        }
    }

    /** The ticket API's login (JTicketLoginTask): ties the SDK account (belsavik_id) and device (did) to the eid. */
    static void ticketApiLogin(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String eid = p.getOrDefault("eid", "");
        String code;
        String message = "";
        // Code 110: wrong version, or eid or did missing.
        if (!"1.0".equals(p.get("ver")) || eid.isEmpty() || p.getOrDefault("did", "").isEmpty()) {
            code = "110";
            message = "ver, eid and did are needed";
        } else if (Users.byEid(eid) == null || !username(eid).equals(p.get("belsavik_id"))) {
            code = "230";
            message = "belsavik_id " + p.get("belsavik_id") + " is not the account of " + eid;
        } else {
            code = "000";
            // The same lock as handle, since both rewrite justride.json.
            synchronized (JustRideApi.class) {
                Map<String, Object> data = load();
                Map<String, Object> account = map(map(data, "accounts"), eid);
                account.put("belsavikId", p.get("belsavik_id"));
                account.put("did", p.get("did"));
                save(data);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("status_code", code);
        info.put("error_message", message);
        // status is 0 only for code 000; both message fields carry the same text.
        info.put("status", code.equals("000") ? 0 : 1);
        info.put("message", message);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("response_info", info);
        out.put("response_data", new LinkedHashMap<>());
        StubServer.send(ex, 200, "application/json", Json.write(out));
    }

    private static Map<String, Object> token(String token, Map<String, Object> session) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", token);
        // Milliseconds since the epoch: the session's current expiry.
        t.put("expiry", session.get("expiry"));
        return t;
    }

    /**
     * null, "-" and "" mean no time; unparsable text also gives null, so a bad time reads as
     * absent.
     */
    private static Long time(Object text) {
        try {
            return text == null || "-".equals(text) || "".equals(text) ? null
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.toString()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static void error(HttpExchange ex, int status, String description) throws IOException {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", status);
        e.put("description", description);
        // The body's code repeats the HTTP status.
        StubServer.send(ex, status, "application/json", Json.write(Map.of("error", e)));
    }

    private static Map<String, Object> map(Map<String, Object> in, String key) {
        // Creates the nested map when it is missing and stores it in the parent, so changes to it
        // reach the file on save.
        return (Map<String, Object>) in.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
    }

    private static Map<String, Object> load() throws IOException {
        Path file = StubServer.data("justride.json");
        // A missing file starts with empty state.
        return Files.exists(file) ? (Map<String, Object>) Json.parse(Files.readString(file)) : new LinkedHashMap<>();
    }

    private static void save(Map<String, Object> data) throws IOException {
        // The whole state is rewritten each time.
        Files.writeString(StubServer.data("justride.json"), Json.write(data));
    }
}
