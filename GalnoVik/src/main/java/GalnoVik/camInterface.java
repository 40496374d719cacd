/*
 * Builds the client's window around one CamComm that the picture area, pan/tilt map, zoom slider
 * and both camera lists share, so all their commands leave on one channel. Descriptions read by
 * the DevservStatus thread reach reconfigure, which sizes the camera lists and opens a video and
 * an audio RTPPlayer at the media address, and updateStatus, which moves the pan/tilt dot. Stream
 * events from those two sessions refill the source lists; choosing a source plays it, and a
 * participant button opens an info window for the selected source.
 */
package GalnoVik;

import GUI.RTPParticipantWindow;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.media.rtp.session.RTPParticipant;
import javax.media.rtp.session.RTPRecvStream;
import javax.media.rtp.session.RTPRecvStreamEvent;
import javax.media.rtp.session.RTPRecvStreamListener;

/**
 * The client's window: the devserv address, the "view" and "pnp" camera lists, the pan/tilt map,
 * the zoom slider, the picture area and the sources of the video and audio RTP sessions.
 * Commands go to the devserv through a CamComm; a DevservStatus thread reads its status.
 */
public class camInterface extends Frame implements RTPRecvStreamListener, ActionListener, ItemListener {
    TextField addressField;
    pictureArea pict;
    CamComm comm;
    camSelect viewSelect, pnpSelect;
    panTiltArea panTilt;
    Button security = new Button("Security");
    /**
     * Index 0 of media, players, sources and infoButtons is the video session and index 1 the
     * audio one; every loop to 2 in this class depends on the four arrays lining up.
     */
    static final String media[] = { "video", "audio" };
    RTPPlayer players[] = new RTPPlayer[2];
    List sources[] = { new List(4), new List(4) };
    Button infoButtons[] = { new Button("video participant"), new Button("audio participant") };

    camInterface(String host, int port, String statusGroup, int statusPort) throws IOException {
	super("GalnoVik");
	addressField = new TextField(host, 20);
	comm = new CamComm(this, host, port, "UDP");
	pict = new pictureArea(comm);
	panTilt = new panTiltArea(comm);
	// Both lists start with no cameras; reconfigure gives them the devserv's device count.
	viewSelect = new camSelect(0, "view", comm);
	pnpSelect = new camSelect(0, "pnp", comm);

	Panel top = new Panel();
	top.add(new Label("devserv"));
	top.add(addressField);
	top.add(new Label("view"));
	top.add(viewSelect);
	top.add(new Label("pnp"));
	top.add(pnpSelect);
	top.add(security);
	security.addActionListener(this);
	Panel controls = new Panel();
	controls.add(panTilt);
	controls.add(new zoomSlider(comm));
	controls.add(pict);
	Panel rtp = new Panel();
	for (int i = 0; i < 2; i++) {
	    rtp.add(new Label(media[i]));
	    rtp.add(sources[i]);
	    rtp.add(infoButtons[i]);
	    sources[i].addItemListener(this);
	    infoButtons[i].addActionListener(this);
	}
	add("North", top);
	add("Center", controls);
	add("South", rtp);
	// Each open session is closed with a reason before the exit; players stay null until the first
	// description arrives, hence the check.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    for (int i = 0; i < 2; i++)
			if (players[i] != null) players[i].closeRTP("GalnoVik closed");
		    System.exit(0);
		}
	    });
	pack();
	setVisible(true);

	// Started last, once every component that descriptions update exists; the tests look for this
	// thread by its name.
	new Thread(new DevservStatus(this, statusGroup, statusPort, "UUM"), "DevservStatus").start();
    }

    public int getCurrentCamera() {
	return viewSelect.getCurrentCamera();
    }

    public int getPnpCamera() {
	return pnpSelect.getCurrentCamera();
    }

    // a devserv seen for the first time: its cameras and its media sessions
    public void reconfigure(DevservInfo info) {
	viewSelect.changeNumCams(info.numDevices);
	pnpSelect.changeNumCams(info.numDevices);
	validate();		// the lists widen to show their cameras
	StringTokenizer st = new StringTokenizer(info.getMediaInfo(), "/");	// address/port/ttl
	String address = st.nextToken();
	int port = Integer.parseInt(st.nextToken());
	int ttl = Integer.parseInt(st.nextToken());
	for (int i = 0; i < 2; i++) {
	    // The previous devserv's sessions are closed first so they don't keep receiving beside the
	    // new ones.
	    if (players[i] != null) players[i].closeRTP("new devserv");
	    players[i] = new RTPPlayer(address, port + 2 * i, ttl, media[i], comm);
	    // Stream events from this session reach update, which refills the matching source list.
	    players[i].regRecvListener(this);
	}
    }

    // every description: show where the current camera is
    public void updateStatus(DevservInfo info) {
	int cam = getCurrentCamera();
	// Cameras are numbered from 1, so camera cam is devices[cam - 1]; a camera past the reported
	// devices leaves the dot where it is.
	if (cam > info.numDevices) return;
	DevservInfo.DOF dofs[] = info.devices[cam - 1].DOFs;
	double pan = 0, tilt = 0;
	// A missing pan or tilt DOF counts as 0; for "pan -50 1@tilt -12.5 1" the dot goes to pan -50,
	// tilt -12.5.
	for (int i = 0; i < dofs.length; i++) {
	    if ("pan".equals(dofs[i].getName())) pan = dofs[i].getValue(0);
	    if ("tilt".equals(dofs[i].getName())) tilt = dofs[i].getValue(0);
	}
	panTilt.updatePosition(pan, tilt);
    }

    // keeps each session's list of sources current
    public void update(RTPRecvStreamEvent event) {
	for (int i = 0; i < 2; i++) {
	    // The event's source is matched against each player's session manager to find which list
	    // to refill; events from any other manager are ignored.
	    if (players[i] == null || event.getSource() != players[i].mymgr) continue;
	    // The list is rebuilt from scratch each time, which drops the user's selection.
	    sources[i].removeAll();
	    for (Enumeration e = players[i].getSources(); e.hasMoreElements();)
		sources[i].add((String) e.nextElement());
	}
    }

    // choosing a source plays it
    public void itemStateChanged(ItemEvent e) {
	// Only a selection plays a source; a deselect event is ignored.
	for (int i = 0; i < 2; i++)
	    if (e.getSource() == sources[i] && e.getStateChange() == ItemEvent.SELECTED)
		players[i].startPlayer(sources[i].getSelectedItem());
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == security) new GenComm.SecurityInterface(comm, this);
	for (int i = 0; i < 2; i++) {
	    if (e.getSource() != infoButtons[i] || sources[i].getSelectedItem() == null) continue;
	    // sourceList is keyed by the name shown in the list; a source that has since left the
	    // table gives null and no window opens.
	    RTPRecvStream stream = (RTPRecvStream) players[i].sourceList.get(sources[i].getSelectedItem());
	    RTPParticipant part = stream == null ? null : stream.getParticipant();
	    if (part != null) new RTPParticipantWindow(players[i].mymgr, part);
	}
    }

    // arguments: devserv host, command port, status group, status port
    public static void main(String args[]) throws IOException {
	new camInterface(args.length > 0 ? args[0] : "localhost",
			 args.length > 1 ? Integer.parseInt(args[1]) : 6777,
			 args.length > 2 ? args[2] : "239.255.67.77",
			 args.length > 3 ? Integer.parseInt(args[3]) : 6778);
    }
}
