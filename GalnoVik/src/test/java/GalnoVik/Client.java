package GalnoVik;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * One client for the tests, started as main() starts it, with the test in the devserv's place:
 * it receives the client's commands on 127.0.0.1 and sends status descriptions to its group.
 */
class Client {
    static final int PORT = 16777;		// command port; the secure port is PORT - 1
    static final String GROUP = "239.255.67.90";
    static final int STATUS_PORT = 16778;
    static final String MEDIA = "239.255.67.91";
    static final int VIDEO_PORT = 17000;	// audio on VIDEO_PORT + 2

    static camInterface ui;
    static DatagramSocket devserv;
    static MulticastSocket sender;
    static final StringBuffer out = new StringBuffer();	// what the client printed

    static synchronized void start() throws Exception {
	if (ui != null) return;
	final PrintStream console = System.out;
	System.setOut(new PrintStream(new OutputStream() {
		public void write(int b) {
		    console.write(b);
		    out.append((char) b);
		}
	    }, true));
	devserv = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
	sender = new MulticastSocket();
	sender.setTimeToLive(0);
	ui = new camInterface("127.0.0.1", PORT, GROUP, STATUS_PORT);
	status("devtest", "\"start\" 127.0.0.1 5", "cam 1 \"One\" pan 0 1@tilt 0 1@zoom 1 1",
	       "cam 2 \"Two\" pan 0 1@tilt 0 1@pnp sta off@zoom 1 1");
	waitFor(() -> ui.players[1] != null);
    }

    /** Sends a description with these devices, framed as GenComm frames it. */
    static void status(String name, String lastCommand, String... devices) throws Exception {
	String text = System.currentTimeMillis() + " " + name + "#status#\"Test devserv\" 1#"
	    + MEDIA + "/" + VIDEO_PORT + "/0 localhost#" + lastCommand;
	for (String device : devices) text += "#" + device;
	send(text.length() + " " + text, GROUP, STATUS_PORT);
    }

    static void send(String text, String host, int port) throws Exception {
	send(text.getBytes(), host, port);
    }

    static void send(byte[] b, String host, int port) throws Exception {
	sender.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
    }

    /** The next command the devserv receives, after its "<length> <time> <host>#". */
    static String command() throws Exception {
	DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
	devserv.setSoTimeout(3000);
	devserv.receive(p);
	String text = new String(p.getData(), 0, p.getLength());
	return text.substring(text.indexOf('#') + 1);
    }

    /** Fails when a command reaches this devserv socket within a short while. */
    static void noCommand(DatagramSocket devserv) throws Exception {
	devserv.setSoTimeout(300);
	try {
	    devserv.receive(new DatagramPacket(new byte[2048], 2048));
	    throw new AssertionError("a command was sent");
	} catch (SocketTimeoutException e) {
	}
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
	for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) Thread.sleep(100);
	assertTrue(condition.getAsBoolean());
    }

    static void printed(String text) throws InterruptedException {
	waitFor(() -> out.indexOf(text) >= 0);
    }

    static void mouse(Component c, int id, int x, int y, int button) {
	int mods = id == MouseEvent.MOUSE_PRESSED && button == 3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
	c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
    }

    /** Press at x1,y1 and release at x2,y2, as a mouse button does. */
    static void drag(Component c, int x1, int y1, int x2, int y2, int button) {
	mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, button);
	mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, button);
    }

    static void click(Component c, int x, int y, int button) {
	drag(c, x, y, x, y, button);
    }

    static void press(Component c) {
	c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
    }

    static <T extends Component> ArrayList<T> all(Container c, Class<T> type) {
	ArrayList<T> found = new ArrayList<T>();
	for (Component x : c.getComponents()) {
	    if (type.isInstance(x)) found.add(type.cast(x));
	    if (x instanceof Container) found.addAll(all((Container) x, type));
	}
	return found;
    }

    static ArrayList<String> texts(Container c) {
	ArrayList<String> texts = new ArrayList<String>();
	for (TextField t : all(c, TextField.class)) texts.add(t.getText());
	return texts;
    }

    static Button button(Container c, String label) {
	for (Button b : all(c, Button.class)) if (b.getLabel().equals(label)) return b;
	throw new AssertionError("no button " + label);
    }

    /** The newest window of this type that press() or choose() opened. */
    static <T extends Window> T opened(Class<T> type) throws Exception {
	ArrayList<T> found = new ArrayList<T>();
	waitFor(() -> {
		found.clear();
		for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found.add(type.cast(w));
		return !found.isEmpty();
	    });
	return found.get(found.size() - 1);
    }

    /** An RTP packet: version 2, marker set. */
    static byte[] rtp(int payloadType, int seq, int timestamp, int ssrc, byte[] payload) {
	return ByteBuffer.allocate(12 + payload.length).put((byte) 0x80)
	    .put((byte) (0x80 | payloadType)).putShort((short) seq).putInt(timestamp).putInt(ssrc)
	    .put(payload).array();
    }

    /**
     * A compound RTCP packet: a sender report with these report blocks (SSRC, fraction lost,
     * number lost) when sender, else an empty receiver report; then an SDES with CNAME and NAME.
     */
    static byte[] rtcp(boolean sender, int ssrc, String cname, int... blocks) {
	ByteBuffer b = ByteBuffer.allocate(512);
	int n = blocks.length / 3;
	b.put((byte) (0x80 | n)).put((byte) (sender ? 200 : 201));
	b.putShort((short) ((sender ? 6 : 1) + 6 * n)).putInt(ssrc);
	if (sender) b.putInt(0xE1000001).putInt(0x80000000).putInt(90000).putInt(0x80000005).putInt(4000);
	for (int i = 0; i < n; i++)
	    b.putInt(blocks[3 * i]).putInt(blocks[3 * i + 1] << 24 | blocks[3 * i + 2])
		.putInt(100 + i).putInt(7).putInt(0x12345678).putInt(65536);
	String name = "Test Camera";
	int items = 4 + cname.length() + name.length() + 1;
	int words = (4 + items + 3) / 4;
	b.put((byte) 0x81).put((byte) 202).putShort((short) words).putInt(ssrc);
	b.put((byte) 1).put((byte) cname.length()).put(cname.getBytes());
	b.put((byte) 2).put((byte) name.length()).put(name.getBytes());
	for (int i = items; i < 4 * words - 4 + 1; i++) b.put((byte) 0);
	return java.util.Arrays.copyOf(b.array(), b.position());
    }
}
