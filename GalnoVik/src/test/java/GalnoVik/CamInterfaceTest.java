/*
 * Drives the shared Client window with hand-made mouse and item events and reads each command the
 * devserv socket receives, without the "<length> <time> <host>#" prefix that command() removes.
 * Other tests send framed descriptions to the status group and wait for what the client prints.
 * All tests share one window, so a test that switches cameras or pnp sets them back before it
 * ends.
 */
package GalnoVik;

import static GalnoVik.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.net.DatagramPacket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The camera controls, from the window to the command datagram, and the status channel. */
public class CamInterfaceTest {
    @BeforeClass
    public static void startClient() throws Exception {
	Client.start();
    }

    @Test
    public void startShowsTheControlsAndRunsTheStatusThread() {
	assertTrue(ui.isShowing());
	for (Component c : new Component[] { ui.addressField, ui.viewSelect, ui.pnpSelect, ui.panTilt,
					     ui.pict, ui.sources[0], ui.infoButtons[1], ui.security })
	    assertTrue(all(ui, Component.class).contains(c));
	assertTrue(Thread.getAllStackTraces().keySet().stream()
		   .anyMatch(t -> t.getName().equals("DevservStatus") && t.isAlive()));
    }

    @Test
    public void panTiltMapSendsAbsoluteAndRelativeMoves() throws Exception {
	// A left click sends an absolute move; the right click that follows, 10 to the right of and 10
	// below it, sends a relative move from the last dot of pan +10 and tilt -5.
	click(ui.panTilt, 152, 27, 1);
	assertEquals("1 tilt A 12.5 0.95@pan A 50.0 0.95", command());
	click(ui.panTilt, 162, 37, 3);		// from the last dot
	assertEquals("1 tilt R -5.0 0.95@pan R 10.0 0.95", command());
    }

    @Test
    public void zoomSliderSendsTheZoom() throws Exception {
	// The slider is found by type among the pan/tilt map's siblings, as the window keeps no field
	// for it.
	for (Component c : ((Container) ui.panTilt.getParent()).getComponents())
	    if (c instanceof zoomSlider) click(c, 10, 14, 1);
	assertEquals("1 zoom A 1.0 20", command());
    }

    @Test
    public void pictureAreaCentresZoomsAndSetsPictureInPicture() throws Exception {
	click(ui.pict, 27, 27, 1);
	assertEquals("1 tilt F 0.25 0.95@pan F -0.25 0.95", command());
	// A left drag adds a zoom to the centring move; a right drag switches picture-in-picture on
	// and places it; a right click switches it off again with an empty command.
	drag(ui.pict, 2, 2, 52, 52, 1);
	assertEquals("1 tilt F 0.25 0.95@pan F -0.25 0.95@zoom F 0.5 0.95", command());
	drag(ui.pict, 12, 22, 42, 72, 3);
	assertEquals("1@pnp sta on@pnp tra A 0.1 0.2@pnp siz A 0.4 0.4", command());
	drag(ui.pict, 10, 10, 100, 20, 3);	// held inside the view
	assertEquals("1@pnp tra R 0.5 0.1", command());
	click(ui.pict, 50, 50, 3);
	assertEquals("", command());
	assertFalse(ui.pict.pnpIsOn());
    }

    /**
     * List.select alone fires no ItemEvent, so the event is dispatched by hand as a user's choice
     * would produce it.
     */
    static void choose(camSelect list, int index) {
	list.select.select(index);
	list.select.dispatchEvent(new ItemEvent(list.select, ItemEvent.ITEM_STATE_CHANGED,
						list.select.getItem(index), ItemEvent.SELECTED));
    }

    @Test
    public void cameraListsChooseTheViewAndPnpCameras() throws Exception {
	choose(ui.viewSelect, 1);
	assertEquals("cam A 2 A", command());
	assertEquals(2, ui.getCurrentCamera());
	choose(ui.pnpSelect, 1);		// pnp is off: nothing to say
	noCommand(devserv);
	// With view camera 2 the picture-in-picture commands carry 2 at their head, and choosing pnp
	// camera 1 while pnp is on sends "1".
	drag(ui.pict, 12, 22, 42, 72, 3);
	assertEquals("2@pnp sta on@pnp tra A 0.1 0.2@pnp siz A 0.4 0.4", command());
	choose(ui.pnpSelect, 0);
	assertEquals("1", command());
	// Pnp is switched off and the view set back to camera 1 so the other tests find the starting
	// state.
	click(ui.pict, 50, 50, 3);
	command();
	choose(ui.viewSelect, 0);
	assertEquals("cam A 1 A", command());
    }

    @Test
    public void statusMovesTheDotAndRefusesAMalformedDescription() throws Exception {
	assertEquals(2, ui.viewSelect.select.getItemCount());
	assertEquals(VIDEO_PORT + 2, ui.players[1].port);
	// Unlike status(), this text has no time before the name, so its first line has too few fields
	// and the whole description is refused.
	String text = "devtest#status#\"Test devserv\" 1#" + MEDIA + "/" + VIDEO_PORT + "/0 h#\"bad\" h 1"
	    + "#cam 1 \"One\" pan 90 1@tilt 20 1@zoom 1 1";
	send(text.length() + " " + text, GROUP, STATUS_PORT);
	// The valid description that follows is still read and moves camera 1's dot to pan -50, tilt
	// -12.5.
	status("devtest", "\"moved\" 127.0.0.1 6", "cam 1 \"One\" pan -50 1@tilt -12.5 1@zoom 1 1",
	       "cam 2 \"Two\" pan 0 1@tilt 0 1@pnp sta on@zoom 1 1");
	printed("line 1 too few fields");
	printed("Last Command: moved");
	send("10 dot moved", GROUP, STATUS_PORT);	// read once the status before it has moved the dot
	printed("Message received: 10 dot moved");
	click(ui.panTilt, 62, 87, 3);		// 10 right of and 10 below the reported dot
	assertEquals("1 tilt R -5.0 0.95@pan R 10.0 0.95", command());
    }

    @Test
    public void eachMalformedLineIsRefusedWithItsMessage() throws Exception {
	// Each case breaks one line of an otherwise valid description; the client prints a message
	// naming that line.
	String[][] cases = {
	    { "1 devtest#status#\"few\" 1", "less than 5 lines" },
	    { "1 devtest#status more#\"d\" 1#a/1/0 h#\"c\" h 1#cam 1 \"One\" pan 0 1", "line 2 wrong" },
	    { "1 devtest#status#no quotes#a/1/0 h#\"c\" h 1#cam 1 \"One\" pan 0 1", "line 3 wrong" },
	    { "1 devtest#status#\"d\" 1#a/1/0#\"c\" h 1#cam 1 \"One\" pan 0 1", "line 4 wrong" },
	    { "1 devtest#status#\"d\" 1#a/1/0 h#\"c\" h#cam 1 \"One\" pan 0 1", "line 5 wrong" },
	    { "1 devtest#status#\"d\" 1#a/1/0 h#\"c\" h 1#cam 1#cam 2 \"Two\" pan 0 1", "line 1 of a device" } };
	for (String[] c : cases) {
	    send(c[0].length() + " " + c[0], GROUP, STATUS_PORT);
	    printed(c[1]);
	}
    }

    @Test
    public void statusThreadKeepsReadingAfterManyDescriptions() throws Exception {
	// 31 unparsable messages in a row don't stop the thread from reading the next valid
	// description.
	for (int i = 0; i < 31; i++) send("3 bad", GROUP, STATUS_PORT);
	status("devtest", "\"still read\" 127.0.0.1 7", "cam 1 \"One\" pan 0 1@tilt 0 1@zoom 1 1");
	printed("Last Command: still read");
    }

    @Test
    public void devservReplyIsReadAndSplit() throws Exception {
	ui.comm.writeVidString("cam A 1 A");
	DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
	devserv.receive(p);
	byte[] reply = "30 1 devserv#1 done@pan A 5#2 done".getBytes();
	devserv.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
	// The reply's parts are printed one by one; 0 means nothing arrived within the wait, and -1
	// that the channel is marked not connected, which is undone for the other tests.
	assertEquals(1, ui.comm.readCamString(3000));
	printed("Substring: pan A 5");
	printed("Substring: 2 done");
	assertEquals(0, ui.comm.readCamString(200));
	ui.comm.connected = false;
	assertEquals(-1, ui.comm.readCamString(200));
	ui.comm.connected = true;
    }
}
