/*
 * Builds Apache HttpClient instances whose HTTPS connections open a plain socket, connect it with
 * the configured timeouts, then layer the platform's default TLS over it with host name checking.
 * get lazily creates one such client and hands the same one to every caller, while newClient makes
 * a fresh one on each call. Each client has its own pooling connection manager, which lets several
 * threads use it at once.
 */
package de.greenrobot.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/** One thread-safe HTTP client shared by all requests that are not given their own. */
public class SharedHttpClient {
    /**
     * Created on the first get and kept from then on.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Synchronized so two threads calling first at the same time cannot create two clients.
     */
    public static synchronized DefaultHttpClient get() {
        if (httpClient == null) {
            httpClient = newClient();
        }
        return httpClient;
    }

    /**
     * A thread-safe client. HTTPS goes through the platform's TLS sockets: Android's own leftover
     * org.apache.http.conn.ssl classes hide httpclient's, which therefore can't be used.
     */
    static DefaultHttpClient newClient() {
        SchemeRegistry schemes = new SchemeRegistry();
        // The default ports let URLs without an explicit port use 80 or 443 by scheme.
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
        // The pooling manager is what makes one client usable from several threads at once.
        return new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
    }

    private static class TlsSocketFactory implements SchemeLayeredSocketFactory {
        @Override
        public Socket createSocket(HttpParams params) {
            // Left unconnected; connectSocket connects it and then wraps it in TLS.
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            // A null socket is replaced by a new, unconnected one.
            if (socket == null) {
                socket = new Socket();
            }
            if (local != null) {
                socket.bind(local);
            }
            // A missing timeout parameter reads as 0, which for Socket means waiting without
            // limit; the same holds for the read timeout below.
            socket.connect(remote, params.getIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 0));
            socket.setSoTimeout(params.getIntParameter(CoreConnectionPNames.SO_TIMEOUT, 0));
            // Uses the request's HttpHost name when the address carries one, so the certificate is
            // checked against the name from the URL rather than the resolved address.
            String host = remote instanceof HttpInetSocketAddress
                    ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
            // The TLS handshake runs inside createLayeredSocket, so a failed certificate or host
            // check surfaces here as an IOException.
            return createLayeredSocket(socket, host, remote.getPort(), params);
        }

        @Override
        public boolean isSecure(Socket socket) {
            // Every socket from this factory ends up under TLS, so all of them count as secure.
            return true;
        }

        /** Checks the server's certificate against the platform's trust store and the host name. */
        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket beneath
            // it.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                    target, port, true);
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            // Without this setting the platform checks the certificate chain but not that the
            // certificate names the host.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            // Handshaking now, rather than on the first write, makes certificate and host errors
            // appear while connecting.
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
