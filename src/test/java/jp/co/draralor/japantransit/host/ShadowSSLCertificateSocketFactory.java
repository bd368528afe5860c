package jp.co.draralor.japantransit.host;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's TLS sockets for Android's SSLCertificateSocketFactory (used by the MoPub SDK's network stack). Robolectric
 * runs the platform class, which casts the JVM's sockets to the device's OpenSSL socket type and fails; here it hands
 * out the JVM's own TLS sockets, as the app's HttpURLConnection gets (registered in robolectric.properties).
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
    private static SSLSocketFactory jvm() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Implementation
    protected Socket createSocket() throws IOException {
        return jvm().createSocket();
    }

    @Implementation
    protected Socket createSocket(Socket k, String host, int port, boolean close) throws IOException {
        return jvm().createSocket(k, host, port, close);
    }

    @Implementation
    protected Socket createSocket(String host, int port) throws IOException {
        return jvm().createSocket(host, port);
    }

    @Implementation
    protected Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        return jvm().createSocket(host, port, localAddr, localPort);
    }

    @Implementation
    protected Socket createSocket(InetAddress addr, int port) throws IOException {
        return jvm().createSocket(addr, port);
    }

    @Implementation
    protected Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
        return jvm().createSocket(addr, port, localAddr, localPort);
    }

    /** The JVM's sockets take the host name from the connection itself. */
    @Implementation
    protected void setHostname(Socket socket, String hostName) {
    }
}
