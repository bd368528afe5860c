// Stand-in for the ticket web host (ticket.example, and its pre host): the ticket top page and the shop pages
// (plain HTML that calls the app by app:// links), the ticket layout zips (HTML templates with the placeholders the
// app fills, and config.json with the list icon) and the shop and banner images (small one-colour placeholders).
// Everything is made from the products on sale (stubs/server/data/ticket-products.json, read by stub.TicketApi).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class TicketWeb implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] seg = path.split("/");
        if (path.matches("/jtdata/ticket_top/[^/]+/index\\.html")) {
            StubServer.send(ex, 200, "text/html", top());
        } else if (path.matches("/jtdata/layout/[^/]+\\.zip")) {
            Map<String, Object> pr = byLayout(seg[3].replace(".zip", ""));
            if (pr == null) StubServer.send(ex, 404, "text/plain", "no layout " + seg[3]);
            else StubServer.send(ex, 200, "application/zip", zip(pr));
        } else if (path.matches("/jtdata/[^/]+/shop/index\\.html") && TicketApi.product(seg[2]) != null) {
            StubServer.send(ex, 200, "text/html", shops(TicketApi.product(seg[2])));
        } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
            StubServer.send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image(path, path.endsWith(".jpg") ? "jpg" : "png"));
        } else {
            StubServer.send(ex, 404, "text/plain", "no page " + path);
        }
    }

    /** The ticket top page: every product on sale with its buy link (its shop page is linked from an opened ticket's page only). */
    @SuppressWarnings("unchecked")
    private static String top() {
        StringBuilder b = new StringBuilder("<html><body><h1>Tickets</h1>");
        for (Map<String, Object> pr : TicketApi.products()) {
            String code = (String) pr.get("ticket_product_code");
            b.append("<h2>").append(pr.get("ticket_product_name")).append("</h2><p>").append(pr.get("available_days_text")).append("</p><ul>");
            for (Map<String, Object> pt : (List<Map<String, Object>>) pr.get("price_types")) {
                b.append("<li>").append(pt.get("name")).append(": ").append(pt.get("price")).append(" JPY</li>");
            }
            b.append("</ul><a href=\"app://goto_purchase/").append(code).append('/').append(pr.get("plan_code")).append("/1/")
                    .append(pr.get("section_info")).append('/').append(pr.get("section_info_ja")).append("\">Buy ")
                    .append(pr.get("ticket_product_name")).append("</a>");
        }
        return b.append("</body></html>").toString();
    }

    /** The shop page of a product, linked from its ticket's page: its shops, and the app's shop list, QR reader and map. */
    @SuppressWarnings("unchecked")
    private static String shops(Map<String, Object> pr) {
        String layout = shopLayout(pr);
        StringBuilder b = new StringBuilder("<html><body><h1>Shops: ").append(pr.get("ticket_product_name")).append("</h1><ul>");
        for (Map<String, Object> s : (List<Map<String, Object>>) pr.get("shops")) {
            b.append("<li>").append(s.get("shop_name")).append(", ").append(s.get("address")).append(", ").append(s.get("opening_hours")).append("</li>");
        }
        return b.append("</ul><a href=\"app://show_shop_list/").append(layout).append("\">Choose a shop</a> <a href=\"app://read_qr/")
                .append(layout).append("\">Read the shop's QR code</a> <a href=\"app://show_map_search\">Shop map</a></body></html>").toString();
    }

    /** The layout id of the product's child ticket that is used at shops (the shop list and QR links name it). */
    @SuppressWarnings("unchecked")
    private static String shopLayout(Map<String, Object> pr) {
        for (Map<String, Object> sp : (List<Map<String, Object>>) pr.getOrDefault("child_tickets_shop_products", List.of())) {
            for (Map<String, Object> c : (List<Map<String, Object>>) pr.getOrDefault("child_tickets", List.of())) {
                if (c.get("ticket_product_code").equals(sp.get("ticket_product_code"))) return (String) c.get("layout_id");
            }
        }
        return (String) pr.get("layout_id");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> byLayout(String layoutId) {
        for (Map<String, Object> pr : TicketApi.products()) {
            if (layoutId.equals(pr.get("layout_id"))) return pr;
            for (Map<String, Object> c : (List<Map<String, Object>>) pr.getOrDefault("child_tickets", List.of())) {
                if (layoutId.equals(c.get("layout_id"))) return pr;
            }
        }
        return null;
    }

    /** The layout zip: <layout_id>/top.html, ride_ticket_info.html, ticket_<type>.html, config.json, icon.png. */
    @SuppressWarnings("unchecked")
    private static byte[] zip(Map<String, Object> pr) throws IOException {
        String id = (String) pr.get("layout_id");
        StringBuilder top = new StringBuilder("<html><body><h1>{ticket_name}</h1><ul>");
        for (Map<String, Object> pt : (List<Map<String, Object>>) pr.get("price_types")) {
            top.append("<li>{price_name_").append(pt.get("price_type")).append("} x {num_").append(pt.get("price_type")).append("}</li>");
        }
        top.append("</ul><a href=\"app://activate_ticket\">Start using</a>");
        for (Map<String, Object> c : (List<Map<String, Object>>) pr.getOrDefault("child_tickets", List.of())) {
            if ("RIDE".equals(c.get("ticket_type"))) top.append(" <a href=\"app://ticket/").append(c.get("layout_id")).append("\">").append(c.get("ticket_product_name")).append("</a>");
        }
        if (pr.containsKey("shops")) {
            top.append(" <a href=\"app://show_shop_list/").append(shopLayout(pr)).append("\">Choose a shop</a> <a href=\"app://read_qr/").append(shopLayout(pr))
                    .append("\">Read the shop's QR code</a> <a href=\"{jtdata_url}shop/index.html\">Shops</a>");
        }
        top.append(" <a href=\"app://show_time_table\">Timetable</a> <a href=\"app://cancel_purchase\">Cancel purchase</a></body></html>");
        String ride = "<html><body><h2>{ticket_name}</h2><p>{provider_name}</p><p>Valid until {expire_month}/{expire_day} {expire_time}</p></body></html>";
        String shop = "<html><body><h2>{shop_product_name}</h2><p>{shop_name}, {address}</p><p>{shop_product_description}</p>"
                + "<a href=\"app://try_activate/{shop_product_code}\">Use</a> <a href=\"app://ticket_top\">Back to the ticket</a></body></html>";
        String config = "{\"ticket_icon\":{\"name\":\"icon.png\",\"bgcolor\":\"#336699\"}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            put(z, id + "/top.html", top.toString().getBytes(StandardCharsets.UTF_8));
            put(z, id + "/ride_ticket_info.html", ride.getBytes(StandardCharsets.UTF_8));
            for (Map<String, Object> c : (List<Map<String, Object>>) pr.getOrDefault("child_tickets", List.of())) {
                put(z, id + "/ticket_" + c.get("ticket_type") + ".html", shop.getBytes(StandardCharsets.UTF_8));
            }
            put(z, id + "/config.json", config.getBytes(StandardCharsets.UTF_8));
            put(z, id + "/icon.png", image(id, "png"));
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream z, String name, byte[] bytes) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(bytes);
        z.closeEntry();
    }

    /** A small one-colour placeholder image, its colour from the name. */
    private static byte[] image(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
