/*
 * A second window on its own ports checks that the address field picks where each command goes,
 * that a name which cannot be resolved turns the field to "Invalid" and stops later sends, and
 * that closing the window exits with status 0 while its video session sends an RTCP BYE.
 */
package GalnoVik;

import static GalnoVik.Client.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.security.Permission;

import org.junit.Test;

/** A second client, whose devserv address is changed and whose window is closed. */
public class CloseTest {
    @Test
    public void addressFieldSteersCommandsAndClosingEndsTheSessions() throws Exception {
	Client.start();				// for the status sender
	DatagramSocket devserv2 = new DatagramSocket(16787, InetAddress.getByName("127.0.0.1"));
	devserv2.setSoTimeout(3000);
	camInterface ui2 = new camInterface("127.0.0.1", 16787, GROUP, 16788);
	ui2.addressField.setText("localhost");
	click(ui2.panTilt, 102, 52, 1);
	devserv2.receive(new DatagramPacket(new byte[512], 512));
	ui2.addressField.setText("no-such-host.invalid");
	click(ui2.panTilt, 102, 52, 1);
	assertEquals("Invalid", ui2.addressField.getText());
	ui2.addressField.setText("127.0.0.1");
	click(ui2.panTilt, 102, 52, 1);		// dropped once a send has failed
	noCommand(devserv2);

	String text = "1 devclose#status#\"Close\" 1#239.255.67.92/17100/0 h#\"none\" h 1#cam 1 \"One\" pan 0 1";
	send(text.length() + " " + text, GROUP, 16788);
	waitFor(() -> ui2.players[1] != null);
	MulticastSocket rtcp = new MulticastSocket(17101);
	rtcp.joinGroup(InetAddress.getByName("239.255.67.92"));
	rtcp.setSoTimeout(8000);
	rtcp.receive(new DatagramPacket(new byte[1500], 1500));	// a session that has reported
	int[] exit = { -1 };
	// The manager records the exit status and throws so the test JVM keeps running; it permits
	// everything else.
	System.setSecurityManager(new SecurityManager() {
		public void checkPermission(Permission p) {
		}

		public void checkExit(int status) {
		    exit[0] = status;
		    throw new SecurityException("exit");
		}
	    });
	try {
	    ui2.dispatchEvent(new WindowEvent(ui2, WindowEvent.WINDOW_CLOSING));
	} catch (SecurityException e) {
	} finally {
	    System.setSecurityManager(null);
	}
	assertEquals(0, exit[0]);
	boolean bye = false;			// the video session says BYE as it ends
	while (!bye) {
	    DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
	    rtcp.receive(p);
	    byte[] b = p.getData();
	    // Walks a compound RTCP packet: bytes 2-3 hold each packet's length in 32-bit words minus
	    // one, so an empty receiver report (length 1) advances 8 bytes; type 203 is BYE.
	    for (int i = 0; i + 4 <= p.getLength(); i += 4 * (1 + ((b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff)))
		bye |= (b[i + 1] & 0xff) == 203;
	}
    }
}
