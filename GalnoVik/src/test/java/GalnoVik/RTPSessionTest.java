/*
 * A daemon thread sends RTP every 100 ms to the media address that start() announced: H.263
 * packets (payload type 34) from CAMERA to the video port and 84-byte payload-type-6 packets from
 * MIC to the audio port. Every tenth round it adds RTCP on the ports one above: a sender report
 * from CAMERA with two report blocks, an empty receiver report from LISTENER under the camera's
 * CNAME, and a sender report from MIC. The tests choose these sources in the window and check the
 * player window, its commands, the audio format and the info windows.
 */
package GalnoVik;

import static GalnoVik.Client.*;
import static org.junit.Assert.*;

import GUI.RTPParticipantWindow;

import com.sun.media.rtp.RTPPSM.RTPSessionMgr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ItemEvent;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.media.protocol.PushBufferDataSource;
import javax.media.rtp.session.ByeEvent;
import javax.media.rtp.session.RTCPReport;
import javax.media.rtp.session.RTCPSenderReport;
import javax.media.rtp.session.RTPRecvStream;
import javax.media.rtp.session.RecvSenderReportEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The video and audio sessions that a devserv's media address starts, fed with RTP and RTCP
 * packets built here: a camera whose host also sends receiver reports under a second SSRC, and
 * a microphone.
 */
public class RTPSessionTest {
    /**
     * Shown as unsigned decimals, CAMERA is 4275878552 and LISTENER 4660, the strings the info
     * windows list.
     */
    static final int CAMERA = 0xFEDCBA98, LISTENER = 0x1234, MIC = 0x5151;

    /** A grey QCIF H.263 intra frame behind its RFC 2190 header. */
    static byte[] greyFrame() {
	StringBuilder bits = new StringBuilder("00000000000000001000000000000010000010000001111100");
	for (int i = 0; i < 99; i++) bits.append("10011011111100111111001111110011111101111111111111111");
	byte[] frame = new byte[4 + (bits.length() + 7) / 8];
	frame[1] = 0x40;
	// Each '1' sets one bit, most significant first, in the bytes after the four-byte header: bit
	// 9 sets 0x40 in frame[5].
	for (int i = 0; i < bits.length(); i++)
	    if (bits.charAt(i) == '1') frame[4 + i / 8] |= 0x80 >> (i % 8);
	return frame;
    }

    @BeforeClass
    public static void startSources() throws Exception {
	Client.start();
	Thread sources = new Thread(() -> {
		byte[] frame = greyFrame();
		try {
		    for (int i = 0; ; i++) {
			// Video timestamps step 9000 per 100 ms, the 90 kHz RTP clock for video.
			send(rtp(34, i, 9000 * i, CAMERA, frame), MEDIA, VIDEO_PORT);
			send(rtp(6, i, 160 * i, MIC, new byte[84]), MEDIA, VIDEO_PORT + 2);
			if (i % 10 == 9) {		// a report once data flows
			    // The camera's report blocks: LISTENER with fraction 64 and 3 lost, 0x2222 with
			    // fraction 128 and 5 lost; as fractions of 256 they show as 0.25 and 0.5.
			    send(rtcp(true, CAMERA, "cam1@test", LISTENER, 64, 3, 0x2222, 128, 5), MEDIA, VIDEO_PORT + 1);
			    // Sharing the camera's CNAME makes LISTENER a second SSRC of the same participant.
			    send(rtcp(false, LISTENER, "cam1@test"), MEDIA, VIDEO_PORT + 1);
			    send(rtcp(true, MIC, "mic@test"), MEDIA, VIDEO_PORT + 3);
			}
			Thread.sleep(100);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}, "sources");
	sources.setDaemon(true);
	sources.start();
    }

    static void choose(int session, String cname) throws Exception {
	List list = ui.sources[session];
	// Sources appear in the list only once stream events arrive, so the test waits before
	// selecting and dispatching the choice.
	waitFor(() -> Arrays.asList(list.getItems()).contains(cname));
	int index = Arrays.asList(list.getItems()).indexOf(cname);
	list.select(index);
	list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
    }

    @Test
    public void videoSourceIsListedPlayedAndSteersTheCamera() throws Exception {
	choose(0, "cam1@test");
	PlayerWindow window = opened(PlayerWindow.class);
	assertEquals("cam1@test", window.getTitle());
	// 176x144 is the QCIF size of the frame.
	assertEquals(new Dimension(176, 144), window.getPlayerSize());
	// The played picture sends the same centring and zoom commands as the window's picture area.
	click(window.visual, 46, 38, 1);
	assertEquals("1 tilt F 0.25 0.95@pan F -0.25 0.95", command());
	drag(window.visual, 2, 2, 90, 74, 1);
	assertEquals("1 tilt F 0.25 0.95@pan F -0.25 0.95@zoom F 0.5 0.95", command());
    }

    @Test
    public void choosingASourceNoLongerListedOpensNothing() throws Exception {
	ui.players[0].startPlayer("unknown9");
	// A name missing from sourceList prints this message and opens no window.
	printed("could not retrieve stream from hash table cname:unknown9");
    }

    @Test
    public void audioSourceGetsEncodingUtilsFormat() throws Exception {
	choose(1, "mic@test");
	waitFor(() -> ui.players[1].vidPlayerWindow != null);
	assertEquals("mic@test", ui.players[1].vidPlayerWindow.getTitle());
	RTPRecvStream mic = (RTPRecvStream) ui.players[1].sourceList.get("mic@test");
	// Payload type 6 resolves to the 16000 Hz, 4-bit, mono DVI format that EncodingUtil registers.
	assertEquals("dvi/rtp, 16000.0 Hz, 4-bit, Mono",
		     ((PushBufferDataSource) mic.getDataSource()).getStreams()[0].getFormat().toString());
    }

    @Test
    public void infoWindowsShowTheParticipantStreamAndReports() throws Exception {
	choose(0, "cam1@test");
	press(ui.infoButtons[0]);
	RTPParticipantWindow participant = opened(RTPParticipantWindow.class);
	assertEquals("cam1@test", texts(participant).get(0));
	// "Test Camera" is the NAME item every rtcp() packet carries beside its CNAME.
	assertTrue(texts(participant).contains("Test Camera"));
	List streams = all(participant, List.class).get(0), reports = all(participant, List.class).get(1);
	assertEquals("REMOTE: RECV STREAM : cam1@test", streams.getItem(0));
	// Both SSRCs of the participant appear: the camera's sender reports and LISTENER's receiver
	// reports.
	waitFor(() -> Arrays.asList(reports.getItems()).containsAll(Arrays.asList("4275878552", "4660")));

	streams.select(0);
	press(streams);
	GUI.RTPStreamWindow stream = opened(GUI.RTPStreamWindow.class);
	assertEquals(Arrays.asList("cam1@test", "4275878552"), texts(stream));
	List latest = all(stream, List.class).get(0);
	waitFor(() -> latest.isEnabled() && latest.getItem(0).equals("View Latest SR"));
	press(button(stream, "Source Reception Statistics"));
	GUI.RTPStatsWindow stats = opened(GUI.RTPStatsWindow.class);
	waitFor(() -> texts(stats).get(1).length() > 0 && Integer.parseInt(texts(stats).get(1)) > 1);

	press(latest);
	GUI.SenderReportWindow sr = opened(GUI.SenderReportWindow.class);
	assertTrue(texts(sr).containsAll(Arrays.asList("cam1@test", "4275878552", "2147483648", "3774873601",
							"90000", "4000", "2147483653")));
	press(button(sr, "View Report Blocks in this SR"));
	GUI.RTCPFeedbackWindow blocks = opened(GUI.RTCPFeedbackWindow.class);
	// The first block of the camera's report: 0.25 from fraction 64, 3 lost, SSRC 4660 and 100
	// from the 100 + i field rtcp() writes; Next shows the second block and Prev returns to the
	// first.
	assertEquals(Arrays.asList("1.0", "0.25", "3", "7", "305419896", "4660", "100"), texts(blocks));
	press(button(blocks, "Next RTCPFeedback"));
	assertEquals(Arrays.asList("1.0", "0.5", "5", "7", "305419896", "8738", "101"), texts(blocks));
	press(button(blocks, "Prev RTCPFeedback"));
	assertEquals("4660", texts(blocks).get(5));

	reports.select(Arrays.asList(reports.getItems()).indexOf("4660"));
	press(reports);
	GUI.ReceiverReportWindow rr = opened(GUI.ReceiverReportWindow.class);
	assertTrue(texts(rr).containsAll(Arrays.asList("cam1@test", "4660")));
	// LISTENER's receiver report has no blocks, so there are none to view.
	assertFalse(button(rr, "View Report Blocks in this RR").isEnabled());
    }

    /** The real report, but for the methods named here with their answers. */
    static <T> T answering(Class<T> type, Object real, Object... answers) {
	java.util.List<Object> a = Arrays.asList(answers);
	return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) ->
		a.contains(m.getName()) ? a.get(a.indexOf(m.getName()) + 1) : m.invoke(real, args)));
    }

    /** Windows on a session of their own, to which the test hands the events. */
    @Test
    public void infoWindowsFollowNewReportsAndLostStreams() throws Exception {
	waitFor(() -> ui.players[0].sourceList.containsKey("cam1@test"));
	RTPRecvStream camera = (RTPRecvStream) ui.players[0].sourceList.get("cam1@test");
	waitFor(() -> camera.getSenderReport() != null);
	// A session manager that receives nothing, so only the events the test hands in reach the
	// windows.
	RTPSessionMgr mgr = new RTPSessionMgr();
	GUI.RTPStreamWindow stream = new GUI.RTPStreamWindow(mgr, camera);
	stream.update(new RecvSenderReportEvent(mgr, answering(RTCPSenderReport.class, camera,
							      "getSenderPacketCount", 77L)));
	press(all(stream, List.class).get(0));
	GUI.SenderReportWindow sr = opened(GUI.SenderReportWindow.class);
	assertTrue(texts(sr).contains("77"));
	press(button(sr, "View Report Blocks in this SR"));
	GUI.RTCPFeedbackWindow blocks = opened(GUI.RTCPFeedbackWindow.class);
	press(button(blocks, "Next RTCPFeedback"));
	// After Next showed the second block, an update holding only the first block brings the window
	// back to SSRC 4660.
	blocks.update(answering(RTCPReport.class, camera, "getFeedbackReports",
				new Vector(camera.getSenderReport().getFeedbackReports().subList(0, 1))));
	assertEquals("4660", texts(blocks).get(5));

	press(button(stream, "Source Reception Statistics"));
	Point at = opened(GUI.RTPStatsWindow.class).getLocationOnScreen();
	Frame cover = new Frame();		// the user works in another window
	cover.setBackground(Color.magenta);
	cover.setBounds(at.x, at.y, 150, 150);
	cover.setVisible(true);
	Thread.sleep(1500);
	// The test expects the statistics window to stay behind a window that covers it: after 1.5 s
	// its area still shows the cover's magenta.
	assertEquals(Color.magenta, new Robot().getPixelColor(at.x + 100, at.y + 100));
	cover.dispose();

	RTPParticipantWindow participant = new RTPParticipantWindow(mgr, camera.getParticipant());
	// A BYE for the camera's stream empties the participant's stream list.
	participant.update(new ByeEvent(mgr, camera));
	assertEquals(0, all(participant, List.class).get(0).getItemCount());
    }
}
