// Stand-in for the ticket API host (ticket-api.example/jti/api/..., and its pre host): the purchased tickets of an
// account (stub.Tickets), the ticket products on sale (stubs/server/data/ticket-products.json), activation, cancel,
// usage logs (kept in target/stub-data/ticket-logs.json) and the purchase page opened in the browser (gotoPurchase).
// Buying is payment: the purchase page never takes a payment (it answers unpaid and stores nothing), so a run buys
// nothing; only test code puts paid tickets into the store. The SDK's login (jti/api/login) is the SDK stand-in's.
// Answers: {"response_info":{"status_code","error_message","status"},"response_data":{...}}, "000"/0 = success.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketApi implements HttpHandler {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String LOGS = "ticket-logs.json";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/jti/api/".length());
        Map<String, String> p = StubServer.params(ex);
        String eid = p.getOrDefault("eid", "");
        if ("gotoPurchase".equals(name)) {
            StubServer.send(ex, 200, "text/html", purchasePage(p));
            return;
        }
        if (eid.isEmpty() || Users.byEid(eid) == null) {
            answer(ex, "101", "This account is not registered.", null);
            return;
        }
        switch (name) {
            case "getPurchasedTicketList": list(ex, eid, p); break;
            case "getPurchasedTickets": one(ex, eid, p); break;
            case "activateTicket": activate(ex, eid, p); break;
            case "cancelPurchase": cancel(ex, eid, p); break;
            case "logout": answer(ex, "000", "", new LinkedHashMap<>()); break;
            case "log/": log(ex, eid, p); break;
            default: StubServer.send(ex, 404, "text/plain", "no ticket API " + name);
        }
    }

    private static void list(HttpExchange ex, String eid, Map<String, String> p) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> tickets = new ArrayList<>();
        List<Map<String, Object>> waits = new ArrayList<>();
        for (Map<String, Object> t : Tickets.of(eid)) {
            if (p.containsKey("provider_code") && !p.get("provider_code").equals(full(t, host).get("provider_code"))) continue;
            if (Boolean.TRUE.equals(t.get("paid"))) {
                tickets.add(full(t, host));
            } else if (t.containsKey("pay_method")) {
                // a purchase waiting for its payment (only test code writes one)
                Map<String, Object> w = new LinkedHashMap<>();
                Map<String, Object> f = full(t, host);
                for (String k : new String[] {"ticket_code", "ticket_product_name", "purchase_price", "pay_method"}) w.put(k, f.get(k));
                waits.add(w);
            }
        }
        if ("expire_time".equals(p.get("order"))) tickets.sort((a, b) -> String.valueOf(a.get("expire_time")).compareTo(String.valueOf(b.get("expire_time"))));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tickets", tickets);
        data.put("wait_tickets", waits);
        answer(ex, "000", "", data);
    }

    private static void one(HttpExchange ex, String eid, Map<String, String> p) throws IOException {
        Map<String, Object> t = Tickets.find(eid, p.getOrDefault("ticket_code", ""));
        if (t == null || !Boolean.TRUE.equals(t.get("paid"))) {
            answer(ex, "102", "This ticket was not found.", null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", full(t, ex.getRequestHeaders().getFirst("Host")));
        answer(ex, "000", "", data);
    }

    @SuppressWarnings("unchecked")
    private static void activate(HttpExchange ex, String eid, Map<String, String> p) throws IOException {
        String code = p.getOrDefault("ticket_code", "");
        String time = p.containsKey("activate_time") ? reformat(p.get("activate_time")) : new SimpleDateFormat(TIME).format(new Date());
        Map<String, Object> activated = new LinkedHashMap<>();
        String[] status = {"102"};
        for (Map<String, Object> t : Tickets.paid(eid)) {
            String top = String.valueOf(t.get("ticket_code"));
            Tickets.update(eid, top, set -> {
                List<Map<String, Object>> all = new ArrayList<>();
                all.add(set);
                if (set.get("child_tickets") != null) all.addAll((List<Map<String, Object>>) set.get("child_tickets"));
                for (Map<String, Object> c : all) {
                    if (!code.equals(c.get("ticket_code"))) continue;
                    Object was = c.getOrDefault("activate_time", "-");
                    status[0] = "-".equals(was) ? "000" : "134";
                    if ("000".equals(status[0])) {
                        c.put("activate_time", time);
                        if (p.containsKey("shop_product_code")) c.put("shop_product_code", p.get("shop_product_code"));
                        if (p.containsKey("lat")) c.put("activate_lat", p.get("lat"));
                        if (p.containsKey("lon")) c.put("activate_lon", p.get("lon"));
                    }
                    activated.put("ticket_code", code);
                    activated.put("activate_time", c.get("activate_time"));
                    activated.put("expire_time", c.getOrDefault("expire_time", set.get("expire_time")));
                }
            });
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activated_ticket", activated);
        answer(ex, status[0], "000".equals(status[0]) ? "" : "102".equals(status[0]) ? "This ticket was not found."
                : "This ticket has already been activated.", data);
    }

    @SuppressWarnings("unchecked")
    private static void cancel(HttpExchange ex, String eid, Map<String, String> p) throws IOException {
        String code = p.getOrDefault("ticket_code", "");
        Map<String, Object> t = Tickets.find(eid, code);
        if (t == null || !Boolean.TRUE.equals(t.get("paid"))) {
            answer(ex, "102", "This ticket was not found.", null);
            return;
        }
        if (!"-".equals(t.getOrDefault("activate_time", "-"))) {
            answer(ex, "135", "A ticket in use can not be cancelled.", null);
            return;
        }
        long fee = 0;
        Map<String, Object> f = full(t, "");
        Map<String, Object> nums = (Map<String, Object>) f.getOrDefault("price_type_nums", new LinkedHashMap<>());
        for (Map<String, Object> pt : (List<Map<String, Object>>) f.getOrDefault("price_types", new ArrayList<>())) {
            Object n = nums.get(String.valueOf(pt.get("price_type")));
            fee += (n == null ? 0 : ((Number) n).longValue()) * ((Number) pt.getOrDefault("cancel_fee", 0L)).longValue();
        }
        Tickets.remove(eid, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("collected_cancel_fee", fee);
        data.put("cancel_time", new SimpleDateFormat(TIME).format(new Date()));
        answer(ex, "000", "", data);
    }

    @SuppressWarnings("unchecked")
    private static synchronized void log(HttpExchange ex, String eid, Map<String, String> p) throws IOException {
        Path file = StubServer.data(LOGS);
        List<Object> logs = Files.exists(file) ? (List<Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8)) : new ArrayList<>();
        Map<String, String> entry = new LinkedHashMap<>(p);
        entry.remove("lang");
        entry.remove("ver");
        logs.add(entry);
        Files.writeString(file, Json.write(logs), StandardCharsets.UTF_8);
        answer(ex, "000", "", new LinkedHashMap<>());
    }

    /** The purchase page (the browser's): the product and its price; the payment is not taken (unpaid). */
    private static String purchasePage(Map<String, String> p) {
        Map<String, String> inner = new LinkedHashMap<>(p);
        if (p.containsKey("params")) {
            for (String pair : p.get("params").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) inner.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, Object> product = product(p.getOrDefault("ticket_product_code", ""));
        String returl = inner.getOrDefault("returl", "");
        StringBuilder b = new StringBuilder("<html><body><h1>Ticket purchase</h1>");
        if (product == null || Users.byEid(p.getOrDefault("eid", "")) == null) {
            b.append("<p>This purchase can not be made (unknown product or account).</p>");
        } else {
            b.append("<p>").append(product.get("ticket_product_name")).append("</p><ul>");
            for (Object o : (List<?>) product.get("price_types")) {
                Map<?, ?> pt = (Map<?, ?>) o;
                b.append("<li>").append(pt.get("name")).append(": ").append(pt.get("price")).append(" JPY</li>");
            }
            b.append("</ul><p>Payment not completed: no payment service is connected, so nothing was bought.</p>");
        }
        if (!returl.isEmpty()) b.append("<p><a href=\"").append(returl).append("\">Back to the app</a></p>");
        return b.append("</body></html>").toString();
    }

    /** The product on sale with this code, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> product(String code) {
        try {
            Path file = StubServer.SHIPPED.resolve("ticket-products.json");
            for (Map<String, Object> pr : (List<Map<String, Object>>) Json.parse(Files.readString(file, StandardCharsets.UTF_8))) {
                if (code.equals(pr.get("ticket_product_code"))) return pr;
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every product on sale. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> products() {
        try {
            return (List<Map<String, Object>>) Json.parse(Files.readString(StubServer.SHIPPED.resolve("ticket-products.json"), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored ticket with its product's fields filled in (the store's own fields left out), as the API hands it out. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> full(Map<String, Object> stored, String apiHost) {
        Map<String, Object> t = new LinkedHashMap<>(stored);
        t.remove("paid");
        Map<String, Object> pr = product(String.valueOf(t.get("ticket_product_code")));
        if (pr != null) {
            for (Map.Entry<String, Object> e : pr.entrySet()) {
                if (!"child_tickets".equals(e.getKey())) t.putIfAbsent(e.getKey(), e.getValue());
            }
            List<Map<String, Object>> children = new ArrayList<>();
            for (Map<String, Object> c : (List<Map<String, Object>>) t.getOrDefault("child_tickets", new ArrayList<>())) {
                Map<String, Object> child = new LinkedHashMap<>(c);
                for (Map<String, Object> cp : (List<Map<String, Object>>) pr.getOrDefault("child_tickets", new ArrayList<>())) {
                    if (cp.get("ticket_product_code").equals(child.get("ticket_product_code"))) cp.forEach(child::putIfAbsent);
                }
                child.putIfAbsent("expire_time", t.get("expire_time"));
                children.add(child);
            }
            t.put("child_tickets", children);
            long price = 0;
            Map<String, Object> nums = (Map<String, Object>) t.getOrDefault("price_type_nums", new LinkedHashMap<>());
            for (Map<String, Object> pt : (List<Map<String, Object>>) pr.get("price_types")) {
                Object n = nums.get(String.valueOf(pt.get("price_type")));
                price += (n == null ? 0 : ((Number) n).longValue()) * ((Number) pt.get("price")).longValue();
            }
            t.putIfAbsent("purchase_price", price);
        }
        String web = "https://" + (apiHost == null ? "ticket-api.example" : apiHost).replace("ticket-api", "ticket") + "/jtdata/";
        if (t.get("layout_id") != null) t.putIfAbsent("layout_url", web + "layout/" + t.get("layout_id") + ".zip");
        t.putIfAbsent("jtdata_url", web + t.get("ticket_product_code") + "/");
        return t;
    }

    private static String reformat(String yyyyMMddHHmmss) {
        try {
            return new SimpleDateFormat(TIME).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss));
        } catch (ParseException e) {
            return new SimpleDateFormat(TIME).format(new Date());
        }
    }

    private static void answer(HttpExchange ex, String status, String message, Object data) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("status_code", status);
        info.put("error_message", message);
        info.put("status", "000".equals(status) ? 0L : Long.parseLong(status));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("response_info", info);
        body.put("response_data", data == null ? new LinkedHashMap<>() : data);
        StubServer.send(ex, 200, "application/json", Json.write(body));
    }
}
