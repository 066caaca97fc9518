/*
 * Apache HttpClient socket factory whose sockets come from its own TLS SSLContext. Every SSLSocket
 * it returns is limited to TLSv1.1 and TLSv1.2.
 */
package cn.belbeno.paypos.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {
    private javax.net.ssl.SSLSocketFactory socketFactory;
    /**
     * The field initializer runs after super(keyStore) and before the constructor body, so the
     * context exists when init is called. Its NoSuchAlgorithmException is one reason the
     * constructor declares that exception.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * The keyStore reaches only the superclass. Sockets made here come from sslContext.
     */
    public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        // platform default trust managers verify the server certificate
        sslContext.init(null, null, null);
        socketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return applyTlsProtocols(socketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = applyTlsProtocols(socketFactory.createSocket(socket, host, port, autoClose));
        // a layered socket is not connected through connectSocket, so the host name is checked here, as the base class does
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    /**
     * Sockets that are not SSLSocket pass through unchanged. If the platform lacks either protocol
     * name, setEnabledProtocols throws IllegalArgumentException.
     */
    private Socket applyTlsProtocols(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] protocols = new String[]{"TLSv1.1", "TLSv1.2"};
            sslSocket.setEnabledProtocols(protocols);
        }
        return socket;
    }
}
