// Stand-in for the web hosts whose pages and files the app shows or reads as they are: the Spots and Rugby pages
// (next.transit.example/jts, behind HTTP basic auth), the rules pages (touch.transit.example/android/japantransit)
// and the FAQ's XML (touch.faq.example/android/japantransit). The answer to a path is the data file
// stubs/server/data/web/<host><path> ("index.html" for a folder), else 404. A folder holding a file ".auth"
// ("user:password" lines) answers 401 to a request without one of those basic-auth credentials, for itself and below.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class WebPages implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Path root = StubServer.SHIPPED.resolve("web").resolve(host).normalize();
        Path file = root.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root)) {
            StubServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        if (Files.isDirectory(file)) file = file.resolve("index.html");
        for (Path dir = file.getParent(); dir != null && dir.startsWith(root); dir = dir.getParent()) {
            Path auth = dir.resolve(".auth");
            if (!Files.exists(auth)) continue;
            String given = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            given = given.startsWith("Basic ") ? new String(Base64.getDecoder().decode(given.substring(6).trim()), StandardCharsets.UTF_8) : "";
            if (!Files.readAllLines(auth).contains(given)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + host + "\"");
                StubServer.send(ex, 401, "text/html", "<html><body>401 Unauthorized</body></html>");
                return;
            }
            break;
        }
        if (!Files.isRegularFile(file)) {
            StubServer.send(ex, 404, "text/plain", "no page " + host + ex.getRequestURI().getPath());
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".html") ? "text/html" : "text/plain";
        StubServer.send(ex, 200, type + "; charset=UTF-8", Files.readAllBytes(file));
    }
}
