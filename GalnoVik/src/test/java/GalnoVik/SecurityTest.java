/*
 * Tests the Security dialog against a TLS server on PORT - 1 that requires a client certificate
 * trusted by the CA in ca.pem. startServer starts the client and then a daemon thread that accepts
 * connections, completes each handshake and prints any failure. Before each press of "Change
 * Users", the test calls answer, so a polling thread is already running when that press opens the
 * dialogs. The helper fills each file dialog with user.p12 or ca.pem and types the given password.
 * The right password must leave the indicator green and "Secure", and a wrong one red and
 * "Failed".
 */
package GalnoVik;

import static GalnoVik.Client.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Security dialog against a TLS server that asks for a certificate signed by the test CA. */
public class SecurityTest {
    /**
     * Names are resolved under /security/ on the test classpath, and File(URI) accepts only file:
     * URIs, so these resources must be plain files rather than entries in a jar.
     */
    static File file(String name) throws Exception {
	return new File(SecurityTest.class.getResource("/security/" + name).toURI());
    }

    @BeforeClass
    public static void startServer() throws Exception {
	Client.start();
	KeyStore keys = KeyStore.getInstance("PKCS12");
	keys.load(new FileInputStream(file("server.p12")), "secret".toCharArray());
	KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	kmf.init(keys, "secret".toCharArray());
	KeyStore trusted = KeyStore.getInstance("PKCS12");
	// Loading with null creates an empty store, so the CA certificate added next is the only trust
	// anchor.
	trusted.load(null, null);
	trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509")
				    .generateCertificate(new FileInputStream(file("ca.pem"))));
	TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
	tmf.init(trusted);
	SSLContext context = SSLContext.getInstance("TLS");
	context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
	SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(PORT - 1);
	// A client that sends no certificate, or one not signed by the CA, fails the handshake.
	server.setNeedClientAuth(true);
	Thread t = new Thread(() -> {
		while (true) {
		    try (SSLSocket s = (SSLSocket) server.accept()) {
			// The handshake runs at once, and try-with-resources closes the socket right after, so
			// no application data is exchanged.
			s.startHandshake();
		    } catch (Exception e) {
			System.out.println("test server: " + e);
		    }
		}
	}, "TLS server");
	// Daemon, so the endless accept loop does not keep the JVM alive after the tests.
	t.setDaemon(true);
	t.start();
    }

    /** Answers the file dialogs with the user's key and the CA file, and the password dialog. */
    static void answer(String password) {
	new Thread(() -> {
		try {
		    while (true) {
			for (Window w : Window.getWindows()) {
			    if (!w.isShowing()) continue;
			    if (w instanceof FileDialog) {
				// A title containing "p12" gets the user's key file, and any other file dialog
				// gets ca.pem.
				File f = file(((Dialog) w).getTitle().contains("p12") ? "user.p12" : "ca.pem");
				((FileDialog) w).setDirectory(f.getParent() + File.separator);
				((FileDialog) w).setFile(f.getName());
				// Hiding the dialog hands the chosen directory and file back to the code that
				// showed it.
				w.setVisible(false);
			    } else if (w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Enter password")) {
				all(w, java.awt.TextField.class).get(0).setText(password);
				press(button(w, "Accept"));
				// Ending here means each call answers one round of dialogs; the loop polls every
				// 100 ms until the password dialog appears.
				return;
			    }
			}
			Thread.sleep(100);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}).start();
    }

    @Test
    public void changeUsersConnectsSecurelyOrFails() throws Exception {
	press(ui.security);
	GenComm.SecurityInterface dialog = opened(GenComm.SecurityInterface.class);
	// The first button of the dialog is taken as the connection indicator.
	Button indicator = all(dialog, Button.class).get(0);
	answer("secret");
	press(button(dialog, "Change Users"));
	assertEquals("Secure", indicator.getLabel());
	assertEquals(Color.green, indicator.getBackground());
	assertEquals("Test User", texts(dialog).get(0));

	// A second round reuses the same dialog and indicator, so they must switch from the secure
	// state to the failed one.
	answer("wrong");
	press(button(dialog, "Change Users"));
	assertEquals("Failed", indicator.getLabel());
	assertEquals(Color.red, indicator.getBackground());
	assertEquals("unknown", texts(dialog).get(0));
    }
}
