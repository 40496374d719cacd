package GalnoVik;

import com.sun.media.rtp.RTPPSM.RTPSessionMgr;

import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.media.Manager;
import javax.media.Player;
import javax.media.protocol.DataSource;
import javax.media.rtp.session.ActiveRecvStreamEvent;
import javax.media.rtp.session.InactiveRecvStreamEvent;
import javax.media.rtp.session.LocalCollisionEvent;
import javax.media.rtp.session.NewParticipantEvent;
import javax.media.rtp.session.NewRecvStreamEvent;
import javax.media.rtp.session.PayloadChangeEvent;
import javax.media.rtp.session.RTCPSourceDescription;
import javax.media.rtp.session.RTPParticipant;
import javax.media.rtp.session.RTPRecvStream;
import javax.media.rtp.session.RTPRecvStreamEvent;
import javax.media.rtp.session.RTPRecvStreamListener;
import javax.media.rtp.session.RTPSessionAddress;
import javax.media.rtp.session.RTPSessionEvent;
import javax.media.rtp.session.RTPSessionListener;
import javax.media.rtp.session.RTPSessionManager;
import javax.media.rtp.session.RTPSessionManagerException;
import javax.media.rtp.session.RecvStreamMappedEvent;

/**
 * A panel that joins one RTP session, keeps the received streams in sourceList keyed by CNAME, and
 * plays one chosen stream at a time in a PlayerWindow. It is registered as both the stream
 * listener and the session listener.
 */
public class RTPPlayer extends Panel implements RTPRecvStreamListener, RTPSessionListener {

	RTPSessionManager mymgr;		// mymanager for the session
	String textAddress;				// address to connect to
	InetAddress address;		
	int port;				// port to connect to
	int ttl;				// ttl to use for this session
	/**
	 * Maps a CNAME or a generated "unknownN" name to its RTPRecvStream. Any entry with the same
	 * key is replaced.
	 */
	Hashtable sourceList;			// parti. in this session
	Player vidplayer;			// the JMF player
	PlayerWindow vidPlayerWindow;		// the window to hold it
	static final boolean DEBUG = true;	// some info to stdout
	int numunknown;
	CamComm camcomm;
	String type;

/**
* mouseComms - class to wait for mouse clicks on the rtp video 
*	window and send the appropriate pan tilt, or zoom comms
*
*/

	protected static class mouseComms extends MouseAdapter {

		private RTPPlayer player;	// my parent
		/**
		 * Tracks whether a pnp box has been sent. The first meta-drag creates the box and later
		 * meta-drags move it.
		 */
		private boolean pnp;		// whether or not pnp on or off
		private int boxX, boxY, boxW, boxH;
		private int pnpboxX, pnpboxY, pnpboxW, pnpboxH;
		private int firstX, firstY;	// where the pressed started
		private int rectX, rectY, rectW, rectH;  // rtp window frame
		private double maxpanspeed, maxtiltspeed;

                public void mousePressed (MouseEvent e)
		{
			boxX = e.getX();
			boxY = e.getY();
			boxW = 2;
			boxH = 2;

		}

                public void mouseReleased (MouseEvent e)
		{
			String temp;
			double ftilt, fpan;

/* check the rtp window's size */

			Dimension size = player.vidPlayerWindow.getPlayerSize();

			// Only the width and height follow the live window; rectX and rectY keep the value 2
			// set in the constructor.
			rectH = size.height;
			rectW = size.width;
			System.out.println("RTP window height = " + rectH +
				" width = " + rectW);

/* if box isn't tiny then request a zoom or pnp window set */

		if (Math.abs(e.getX() - boxX) > 1.0 &&
				Math.abs(e.getY() - boxY) > 1.0) {

			System.out.println ("requesting a zoom or a pnp");


/* we got a right or command click */

                        if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {

				int transX, transY;
				double ftransX, ftransY, fpnpX, fpnpY;
				double fpnpW, fpnpH;

				// pnp is already on, so the drag moves the existing box. The move is sent as a
				// fraction of the window, e.g. 32 px in a 320 px wide window is 0.1.
				if (pnp) {
// transRel from first press to this point check top, etc.

					transX = e.getX() - boxX;
					transY = e.getY() - boxY;
					// Shorten the move so the box's edges stay inside the window.
					if (transX + pnpboxX + pnpboxW > 
						rectW + rectX)
						transX = rectW + rectX - 
							pnpboxW - pnpboxX;
					if (transY + pnpboxY + pnpboxH > 
						rectH + rectY)
						transY = rectH + rectY - 
							pnpboxH - pnpboxY;
					if (transX + pnpboxX < rectX)
						transX = rectX - pnpboxX;
					if (transY + pnpboxY < rectY)
						transY = rectY - pnpboxY;
					ftransX = (double) transX/ (double) rectW ;
					ftransY = (double) transY / (double) rectH;
					temp = "pnp tra R " + ftransX + " " +
						ftransY;
					player.camcomm.writePnpString(temp);
					pnpboxX += transX;
					pnpboxY += transY;
				} else {
					// First pnp box: normalise it to a top-left corner and positive size, then
					// make it square. For example, dragging from (10,10) to (50,30) gives W=40,
					// H=20, and both become 30.
					pnp = true;
					pnpboxX = boxX;
					pnpboxY = boxY;
					pnpboxW = e.getX() - boxX;
					pnpboxH = e.getY() - boxY;
					if (pnpboxW < 0) {
						pnpboxX += pnpboxW;
						pnpboxW *= -1;
					}
					if (pnpboxH < 0) {
						pnpboxY += pnpboxH;
						pnpboxH *= -1;
					}
					pnpboxW = (int) ( (pnpboxW + pnpboxH) /
						2.0 );
					pnpboxH = pnpboxW;

					System.out.println("pnpboxW = " +
						pnpboxW + "pnpboxH = " +
						pnpboxH);

/* this is the request at least for the first */

					fpnpX = (double)(pnpboxX - rectX) /
						(double) rectW;
					fpnpY = (double)(pnpboxY - rectY) /
						(double) rectH;
					fpnpW = (double)(pnpboxW) /
						(double) rectW;
					fpnpH = (double)(pnpboxH) /
						(double) rectH;
					// Several commands go in one string, separated by "@"; position and size are
					// fractions of the window.
					temp = "pnp sta on" +
					  "@pnp tra A " + fpnpX + " " + fpnpY + 
					  "@pnp siz A " + fpnpW + " " + fpnpH;
					player.camcomm.writePnpString(temp);
				}
/* this is a left click */
			} else {
				int tempW = e.getX() - boxX;
				int tempH = e.getY() - boxY;

				boxW = Math.abs(tempW);
				boxH = Math.abs(tempH);
				// Zoom is the mean of the box's width and height fractions. A 160x60 box in a
				// 320x240 window gives (0.5 + 0.25) / 2 = 0.375.
				double fzoom = (((double) boxW / (double) rectW) +
					((double) boxH / (double) rectH)) / 2.0;
/* center on the middle of the dragged box */
				ftilt = -1.0 * 
					(( e.getY() - tempH / 2.0 - rectY - 
					rectH / 2.0)) / rectH;
				fpan = ( e.getX() - tempW / 2.0  - rectX -
					rectW / 2.0 ) / rectW;
				temp = "tilt F " + ftilt + " " + maxtiltspeed + 
					"@pan F " + fpan + " " + maxpanspeed +
					"@zoom F " + fzoom + " " + maxtiltspeed;  
				player.camcomm.writeCamString(temp);
			}

/* the press and release were the same point this is a centering */

		} else {

/* if the mouse click was tiny this is a pan tilt command */
// fraction of window from center			
// panspeed and tiltspeed are 1 for max
// need to reverse the sign of the tilt for jmf


/* we got a right or command click */

                        if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
				// A tiny meta click turns pnp off and lets the next meta-drag create a new box.
				pnp = false;
				temp = "off";
				player.camcomm.writePnpString(temp);

			} else {

/* fraction of window from center of requested */

				ftilt = -1.0 * ((e.getY() - rectY - rectH / 2.0))
					/ rectH;
				fpan = (e.getX() - rectX - rectW / 2.0) / rectW;
				// Clicks within about 5% of an edge get a doubled fraction, e.g. 0.48 becomes
				// 0.96, so the camera moves further toward that edge.
				if (ftilt > .45 || ftilt < -.45 ) 
					ftilt *= 2.0;
				if (fpan > .45 || fpan < -.45 )
					fpan *= 2.0;

				temp = "tilt F " + ftilt + " " +
					maxtiltspeed + "@pan F " + fpan + " " +
					 maxpanspeed;

				player.camcomm.writeCamString(temp);
			}

		}


			return;

			
		}

                /**
                 * These defaults are only placeholders until the first release reads the real
                 * window size. The speeds are sent as fractions of full speed, where 1 is the
                 * maximum.
                 */
                protected mouseComms (RTPPlayer player) {
			super();
			this.player = player;

			pnp = false;
			boxW = boxH = 2;
			rectX = rectY = 2;
			rectW = rectH = 100;

			maxpanspeed = 0.95;
			maxtiltspeed = 0.95;
	
		}

	}



//********************************************************************************
//* RTPPlayer constructor
//********************************************************************************
//* Sets up this RTP session to receive packets.
//********************************************************************************
   public RTPPlayer(String destaddress, int destport, int destttl, String media, CamComm commtemp) {

	System.out.println("RTPPlayer: in constructor");


/* set up list to hold list of sources */

	sourceList = new Hashtable(5); //rough number - change later

/* set comms */

	camcomm = commtemp;
	type = media;


/* generate a new session manager */

	mymgr = new RTPSessionMgr();

	if (mymgr == null) {
		System.out.println("RTPPlayer: Unable to get a new RTPSessionMgr");
		return;
	}

/* add ourselves to the list of receive stream listeners */

	mymgr.addRecvStreamListener(this);
	// Listeners are added before the session starts, so events from the first packets reach this
	// object.
	mymgr.addSessionListener(this);


/* setup the jmf encoding on audio */

	String cname = mymgr.generateCNAME();
	if (media.equals("audio")) {

		System.out.println("Setting audio encoding");
		// Only audio sessions get the extra encoding setup.
		EncodingUtil.Init(mymgr);

	}

/* make a local session address to pass into the initsession call */

	RTPSessionAddress localaddr = new RTPSessionAddress();

	// If the host cannot be resolved, no session is started, as when the manager fails below.
	try {
		address = InetAddress.getByName(destaddress);
	} catch (UnknownHostException e) {
		System.err.println("inetaddress " + e.getMessage());
		e.printStackTrace();
		return;
	}

	textAddress = destaddress;
	// port carries the RTP data; the session address below uses port+1 for RTCP control.
	port = destport;
	ttl = destttl;

/* make our session address to pass into the initsession call if it does not 
	already exist */

  RTPSessionAddress sessionaddress = new RTPSessionAddress(address, port, address, port+1);


	if (sessionaddress == null) {
		System.out.println("RTPPlayer: Unable to get RTPSessionAddress addr " +
			address + " port " + port);
	}

/* make up a rudimentary source description */

	RTCPSourceDescription[] userdesclist = new RTCPSourceDescription[4];
	userdesclist[0] = new RTCPSourceDescription(RTCPSourceDescription.SOURCE_DESC_EMAIL, "unknown@galnovik", 1, false);
	userdesclist[1] = new RTCPSourceDescription(RTCPSourceDescription.SOURCE_DESC_NAME, System.getProperty("user.name"), 1, false);
	userdesclist[2] = new RTCPSourceDescription(RTCPSourceDescription.SOURCE_DESC_CNAME, cname, 1, false);
	userdesclist[3] = new RTCPSourceDescription(RTCPSourceDescription.SOURCE_DESC_TOOL, "GalnoVik using JMF RTP Player v1.0", 1, false);

/* now init and start the session */

	try {
		System.out.println("RTPPlayer: Initializing and starting session");
		// initSession must come before startSession. A manager exception leaves the session
		// unstarted.
		mymgr.initSession(localaddr, userdesclist, .05, .25);
		mymgr.startSession(sessionaddress, ttl, null);
	} catch (RTPSessionManagerException e) {
		System.err.println("InitSession(): StartSession():Exception " + e.getMessage());
		e.printStackTrace();
		return;
	} catch (IOException e) {
                System.err.println("StartSession : IOException " + e.getMessage());
                e.printStackTrace();

	}
	
    }

//********************************************************************************
public void update(RTPRecvStreamEvent event) {
//********************************************************************************
// Handles a recvStreamEvent generated by the manager.
//********************************************************************************

    RTPParticipant part = null;
    RTPRecvStream  stream = null;

    try {

/* get a receive stream */

	stream  = event.getRecvStream();

        // An event without a stream is ignored.
        if (stream == null) {
	  System.out.println("RTPPlayer: New stream null");
	  return;

        }

/* check for a cname for adding to participants list */

        part = stream.getParticipant();
// no cname until the RTCP SD has been received, so a missing
// participant is handled on the recvStreamMappedEvent
        if (part != null) 
	  System.out.println( 
		"RTPPlayer: RTPRecvStreamEvent received participant cname = " +
		part.getCNAME());
    } catch (Exception e) {

        System.err.println("newRecvStreamEvent exception " + e.getMessage());
        e.printStackTrace();
        return;
    }


/* if there is no cname set one up that is based on an incrementing counter */

        String cname;
        // Every event that arrives without a participant increments the counter, so events for the
        // same stream can get different names, e.g. "unknown1" and then "unknown2".
        if (part != null) {
          cname = part.getCNAME();
        } else {
          numunknown++;
          cname = "unknown" + numunknown;
        }


    if (event instanceof NewRecvStreamEvent) {
	if (DEBUG) { System.out.println("RTPPlayer: update - NewRecvStreamEvent of type " + type); }
    } else if (event instanceof RecvStreamMappedEvent) {  // wait until this event to add presence and add to hash list
	if (DEBUG) { System.out.println("Received a stream mapped event for stream type " + type); }

        if (part != null) {
          if (cname != null) {
	    System.out.println("RTPPlayer adding list item to participant GUI for " + cname);
          } else {
            System.out.println("RTPPlayer: something wrong cname is null");
          }
        } else {
	  System.out.println("just got a mapped unknown stream ????");
        }

// now we use the cname as the key
	System.out.println("Adding " + cname + " to the hash table");
        // Streams are stored only once mapped. A later stream with the same CNAME replaces the
        // earlier one.
        sourceList.put(cname, stream);

    } else if (event instanceof ActiveRecvStreamEvent) {  // add it again
	if (DEBUG) { System.out.println("Received a stream active event for stream type " + type); }
	// Putting the stream again restores an entry that was removed when it went inactive; a
	// stream without a participant that is still listed under a generated name is not added again.
	if (part != null || !sourceList.contains(stream))
		sourceList.put(cname, stream);

    } else if (event instanceof InactiveRecvStreamEvent) { 
	if (DEBUG) { System.out.println("Received a stream inactive event for stream type " + type); }
	// Only named participants are removed, because a generated "unknownN" name would not match the
	// stored key.
	if (part != null) {
		sourceList.remove(cname);
	}


    } else if (event instanceof PayloadChangeEvent) {
	if (DEBUG) { System.out.println("Received a stream payload change event for stream type " + type); }

    } else {

        System.out.println(" Received an uncaught RTPevent for stream " + type);
    }

}

//********************************************************************************
public void update(RTPSessionEvent event) {
//********************************************************************************
// Handles a RTPSessionEvent generated by the manager.
// Changes can be reflected in the UI.
//********************************************************************************

    if (event instanceof NewParticipantEvent) {
	if (DEBUG) { System.out.println("Received a new participant event for stream type " +
		type); }

    RTPSessionManager source = (RTPSessionManager) event.getSource();
    Enumeration participants = source.getActiveParticipants().elements();

    while (participants.hasMoreElements()) {
      RTPParticipant cur = (RTPParticipant) participants.nextElement();
      System.out.println("Active Participant: " + cur.getCNAME());
    }

    participants = source.getPassiveParticipants().elements();

    while (participants.hasMoreElements()) {
      RTPParticipant cur = (RTPParticipant) participants.nextElement();
      System.out.println("Passive Participant: " + cur.getCNAME());
    }

    }
    if (event instanceof LocalCollisionEvent) {
	System.out.println("Received a local collision event for stream " + type); }

/* still need to know how to get participant cname in this involved case FIXME */


}
//********************************************************************************
public Enumeration getSources () {
//********************************************************************************
// Returns the cnames of the known sources.
//********************************************************************************

 System.out.println("RTPPlayer: returning a list of the sources");
 // Returns the current keys; startPlayer expects one of these names.
 return sourceList.keys();

}

//********************************************************************************
public void startPlayer (String cname) {
//********************************************************************************
// start a jmf player for this participant
//********************************************************************************

/* retrieve this stream */

	int unknownIndex = cname.indexOf("unknown");

	System.out.println("RTPPlayer: Starting a " + type + " player for cname = " + cname);

	RTPRecvStream  stream = (RTPRecvStream) sourceList.get(cname);

	if (stream == null) {
		System.out.println("Something wrong could not retrieve stream from hash table cname:" + 
			cname);
		return;
	}

/* if we have a cname replace the list item with the cname */

	if (unknownIndex != -1) {
		// A name containing "unknown" was generated. If the participant is now known, the entry
		// moves to its CNAME key, while the window title keeps the old name.
		RTPParticipant part = stream.getParticipant();
		if (part != null) {
			System.out.println("RTPPlayer: New stream received participant cname = " +
				part.getCNAME());
		}

		if (part != null) {
			String newCname = part.getCNAME();
			sourceList.remove(cname);
			sourceList.put(newCname,stream);
		}
	}

/* get the data source from this participant*/


    try {

        DataSource dsource = stream.getDataSource();

        if (dsource == null) {
	  System.out.println("RTPPlayer:  No data source for this stream");
	}
        // Any failure creating the player ends here without touching the existing window.
        vidplayer = Manager.createPlayer(dsource);

    } catch (Exception e) {
        System.err.println("newRecvStreamEvent exception " + e.getMessage());
        e.printStackTrace();
        return;
    }

    if (vidplayer == null) 
	return;

    // Only one player window exists at a time, so the previous one is shut down first.
    if (vidPlayerWindow != null)
	vidPlayerWindow.killThePlayer();

    vidPlayerWindow = new PlayerWindow(vidplayer);
    vidPlayerWindow.setTitle(cname);

	// Only video windows steer the camera; audio windows get no mouse handling.
	if (type.equals("video")) {
// clicks on the video steer the camera
		vidPlayerWindow.regMyMouseListener(new mouseComms(this));
	}

}


//********************************************************************************
public void closeRTP (String reason) {
//********************************************************************************
// close the session manager
//********************************************************************************

    System.out.println("RTPPlayer: Close of session initiated"); 

    mymgr.closeSession(reason);
}

//********************************************************************************
public void regSessionListener(RTPSessionListener listener) {
//********************************************************************************
// Register a RTPSessionListener with the session manager of this player.
// After registration the listener will be notified of RTPSessionEvents.
//********************************************************************************

    mymgr.addSessionListener(listener);
}

//********************************************************************************
public void regRecvListener(RTPRecvStreamListener listener) {
//********************************************************************************
// Register a RTPRecvStreamListener with the session manager of this player.
// After registration the listener will be notified of RTPRecvStreamEvents.
//********************************************************************************

    mymgr.addRecvStreamListener(listener);
}

}
