/*
 * Checks GenComm's framing against plain sockets: over UDP each datagram is "<length> <text>" and
 * readString returns the datagram with its length, while over TCP a big-endian four-byte length
 * precedes the text.
 */
package GalnoVik;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** GenComm's channels, each with a plain socket at the other end. */
public class GenCommTest {
    @Test
    public void udpDatagramsCarryLengthAndText() throws Exception {
	DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
	GenComm comm = new GenComm("UDP", "127.0.0.1", peer.getLocalPort());
	assertEquals(5, comm.writeString("hello"));
	DatagramPacket p = new DatagramPacket(new byte[100], 100);
	peer.receive(p);
	assertEquals("5 hello", new String(p.getData(), 0, p.getLength()));
	peer.send(new DatagramPacket("3 abc".getBytes(), 5, p.getSocketAddress()));
	assertTrue(comm.readString(2000).startsWith("3 abc"));
	comm.close();
	peer.close();
    }

    @Test
    public void tcpFramesBothWaysUntilClosed() throws Exception {
	ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	GenComm comm = new GenComm("TCPclnt", "127.0.0.1", server.getLocalPort());
	Socket peer = server.accept();
	DataInputStream in = new DataInputStream(peer.getInputStream());
	DataOutputStream out = new DataOutputStream(peer.getOutputStream());
	comm.writeString("hello");
	assertEquals(5, in.readInt());
	byte[] text = new byte[5];
	in.readFully(text);
	assertEquals("hello", new String(text));
	out.writeInt(3);
	out.writeBytes("abc");
	assertEquals("abc", comm.readString(0));
	// A negative length makes readString give null; after close, the peer sees end of stream and
	// reading gives null too.
	out.writeInt(-1);			// a bad length is dropped
	assertNull(comm.readString(0));
	comm.close();
	assertEquals(-1, in.read());
	assertNull(comm.readString(0));
	server.close();
    }

    @Test
    public void tcpClientReconnectsToANewAddress() throws Exception {
	ServerSocket first = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	ServerSocket second = new ServerSocket(first.getLocalPort(), 1, InetAddress.getByName("127.0.0.2"));
	second.setSoTimeout(3000);
	GenComm comm = new GenComm("TCPclnt", "127.0.0.1", first.getLocalPort());
	first.accept();
	// Passing a host to writeString connects there; the accept on the second server shows a new
	// connection was made.
	comm.writeString("moved", "127.0.0.2");
	assertEquals(5, new DataInputStream(second.accept().getInputStream()).readInt());
	comm.close();
	first.close();
	second.close();
    }
}
