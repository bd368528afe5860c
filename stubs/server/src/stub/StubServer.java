// Stand-in server for every host the app names (they are mapped to 127.0.0.1 by stubs/server/hosts).
// It answers HTTPS on 443 (a self-signed certificate for those names, made by stubs/server/run.sh) and plain
// HTTP on 80, and hands each request to the handler registered for its Host header in Hosts.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Where the stand-ins keep what they store (users, mails, tickets): the run's work folder, kept across starts. */
    public static final Path DATA = Paths.get(System.getProperty("stub.data", "target/stub-data"));
    /** The data files shipped with the stand-ins (stubs/server/data). */
    public static final Path SHIPPED = Paths.get(System.getProperty("stub.shipped", "stubs/server/data"));

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "target/stub-certs/server.jks";
        int httpsPort = Integer.parseInt(System.getProperty("stub.https.port", "443"));
        int httpPort = Integer.parseInt(System.getProperty("stub.http.port", "80"));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub server ready on 127.0.0.1:" + httpsPort + " (https) and :" + httpPort + " (http)");
    }

    static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
        try {
            Hosts.handlerFor(host, ex.getRequestURI().getPath()).handle(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        }
    }

    /** The request's parameters: the query string, then a form body (a body that is not a form is left to the handler). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if ("POST".equals(ex.getRequestMethod()) && !type.contains("json") && !type.contains("xml")) {
            String body = body(ex);
            if (!body.trim().startsWith("{") && !body.trim().startsWith("<")) decode(body, p);
        }
        return p;
    }

    /** The request body as text (read once; kept for the exchange for a second call). */
    public static String body(HttpExchange ex) throws IOException {
        // (an exchange's attributes are its context's, shared by every request: keep bodies by exchange)
        synchronized (BODIES) {
            String kept = BODIES.get(ex);
            if (kept == null) {
                kept = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                BODIES.put(ex, kept);
            }
            return kept;
        }
    }

    private static final Map<HttpExchange, String> BODIES = new java.util.WeakHashMap<>();

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A file in the run's work folder (DATA), its folder made. */
    public static Path data(String name) throws IOException {
        Files.createDirectories(DATA);
        return DATA.resolve(name);
    }

    /** Writes a whole response and closes the exchange. */
    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a whole binary response (an image, a zip) and closes the exchange. */
    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
