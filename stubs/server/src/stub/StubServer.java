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
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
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
            Hosts.handlerFor(host).handle(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        }
    }

    /** Writes a whole response and closes the exchange. */
    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
