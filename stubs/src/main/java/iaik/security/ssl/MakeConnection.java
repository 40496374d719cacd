/*
 * Stand-in for the IAIK SSL library's MakeConnection, which no registry serves. It makes a TLS
 * connection with the JDK: the client presents the user's key and certificate and trusts only
 * the CA in the pem file.
 */
package iaik.security.ssl;

import LBL.tmp.ConnectionEvent;
import LBL.tmp.ConnectionListener;
import LBL.tmp.UDPHash;

import iaik.pkcs.PKCSException;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class MakeConnection implements Runnable {
    private final String host;
    private final int port;
    private final SSLContext context;
    private final Vector listeners = new Vector();

    public MakeConnection(String host, int port, X509Certificate certificate, PrivateKey key,
                          String cafile, UDPHash hash)
            throws IOException, CertificateException, NoSuchAlgorithmException, PKCSException,
                   ClassNotFoundException, IllegalAccessException, InstantiationException {
        this.host = host;
        this.port = port;
        Certificate ca;
        try (FileInputStream in = new FileInputStream(cafile)) {
            ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        try {
            char[] none = new char[0];
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("user", key, none, new Certificate[] { certificate });
            KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, none);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            // with TLS 1.2 the handshake ends only once the server has accepted the user's certificate
            context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.addElement(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.removeElement(listener);
    }

    /** Connects and completes the handshake, then tells each listener how it went. */
    public void run() {
        boolean ok;
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
            socket.startHandshake();
            ok = true;
        } catch (IOException e) {
            System.out.println("MakeConnection: " + e);
            ok = false;
        }
        ConnectionEvent event = new ConnectionEvent(this);
        Object[] each = listeners.toArray();
        for (int i = 0; i < each.length; i++) {
            if (ok) ((ConnectionListener) each[i]).success(event);
            else ((ConnectionListener) each[i]).failure(event);
        }
    }
}
