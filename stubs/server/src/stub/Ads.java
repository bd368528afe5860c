// Stand-in for the ad services the app names: the ad config files ("ALIB", ads.example/xml/real|test/), the bar ad
// server (ad.adserver.example: barapi.cgi, the ad's image and its click link) and MoPub's ad server (ads.mopub.com),
// which has no ad to give, so the app's own order goes on to its next source.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.imageio.ImageIO;

public class Ads {
    static final String BAR = "https://ad.adserver.example/b3/";

    /** GET ads.example/xml/{real|test}/NAME: the ALIB file of that name in stubs/server/data/ads/{real|test}/. */
    static void config(HttpExchange ex) throws IOException {
        Path root = StubServer.SHIPPED.resolve("ads").toAbsolutePath().normalize();
        Path file = root.resolve(ex.getRequestURI().getPath().substring("/xml/".length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            StubServer.send(ex, 404, "text/plain", "no ad config " + ex.getRequestURI().getPath());
            return;
        }
        StubServer.send(ex, 200, "text/xml", Files.readAllBytes(file));
    }

    /** barapi.cgi?s=SITE[&kwd1..kwd4]: one image ad for the site code and keywords (its image and click link carry them). */
    static void bar(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String site = p.getOrDefault("s", "");
        if (site.isEmpty()) {
            StubServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bar></bar>");
            return;
        }
        String query = adQuery(p);
        StubServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bar><btype>image</btype>"
                + "<ahref><![CDATA[" + BAR + "click?" + query + "]]></ahref>"
                + "<imgsrc><![CDATA[" + BAR + "img?" + query + "]]></imgsrc></bar>");
    }

    /** The ad's image: a 320x50 PNG banner naming the site code and keywords, coloured by the site code. */
    static void image(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((p.getOrDefault("s", "").hashCode() & 0xff) / 255f, 0.6f, 0.55f)));
        g.fillRect(0, 0, 320, 50);
        try { // a machine without fonts gets the plain banner
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 15));
            g.drawString("AD " + p.getOrDefault("s", ""), 8, 21);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString(keywords(p), 8, 40);
        } catch (RuntimeException | Error e) {
            System.out.println("ad image without text: " + e);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.send(ex, 200, "image/png", out.toByteArray());
    }

    /** The ad's click link: the advertiser's page for the site code and keywords. */
    static void click(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        StubServer.send(ex, 200, "text/html", "<html><body><h1>Ad of " + html(p.getOrDefault("s", "")) + "</h1><p>"
                + html(keywords(p)) + "</p></body></html>");
    }

    /** MoPub's ad server: no ad for any ad unit (an empty list of ad responses). */
    static void mopub(HttpExchange ex) throws IOException {
        StubServer.body(ex);
        StubServer.send(ex, 200, "application/json", "{\"ad-responses\":[]}");
    }

    private static String adQuery(Map<String, String> p) {
        StringBuilder q = new StringBuilder("s=" + URLEncoder.encode(p.get("s"), StandardCharsets.UTF_8));
        for (int i = 1; i <= 4; i++) {
            String k = p.get("kwd" + i);
            if (k != null && !k.isEmpty()) q.append("&kwd").append(i).append('=').append(URLEncoder.encode(k, StandardCharsets.UTF_8));
        }
        return q.toString();
    }

    private static String keywords(Map<String, String> p) {
        StringBuilder k = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            String w = p.get("kwd" + i);
            if (w != null && !w.isEmpty()) k.append(k.length() > 0 ? " / " : "").append(w);
        }
        return k.length() > 0 ? k.toString() : "Japan Transit Planner";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
