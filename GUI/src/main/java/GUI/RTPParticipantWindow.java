/*
 * Shows one RTP participant in a window: its CNAME, a list of its streams, an embedded
 * source-description panel and a list of the SSRCs of its latest RTCP reports. The constructor
 * builds these from the participant, then registers the window with the session manager. The
 * manager's stream and remote events then add or remove stream rows and refresh the report rows
 * and the description. Activating a row opens a stream window or a sender or receiver report
 * window, and each opened window is kept in a Vector so that closing this window closes it too.
 * Row i of each AWT list stands for element i of its Vector.
 */
package GUI;

import com.sun.media.rtp.util.Signed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.media.rtp.session.ByeEvent;
import javax.media.rtp.session.NewRecvStreamEvent;
import javax.media.rtp.session.RTCPReceiverReport;
import javax.media.rtp.session.RTCPReport;
import javax.media.rtp.session.RTCPSenderReport;
import javax.media.rtp.session.RTPParticipant;
import javax.media.rtp.session.RTPRecvStream;
import javax.media.rtp.session.RTPRecvStreamEvent;
import javax.media.rtp.session.RTPRecvStreamListener;
import javax.media.rtp.session.RTPRemoteEvent;
import javax.media.rtp.session.RTPRemoteListener;
import javax.media.rtp.session.RTPSessionManager;
import javax.media.rtp.session.RTPStream;
import javax.media.rtp.session.RecvReceiverReportEvent;
import javax.media.rtp.session.RecvSenderReportEvent;
import javax.media.rtp.session.TimeOutEvent;

/*
 * A Frame that shows *all* the receivestreams and the sourcedescription
 * for a RTPPARticipant.
 *
 */
public class RTPParticipantWindow
    extends Frame
    implements RTPRecvStreamListener, RTPRemoteListener, ActionListener {

    RTPSessionManager mgr;
    /**
     * Streams in the same order as the rows of recvlistgui; the row index the user picks is used
     * directly as an index into this Vector.
     */
    Vector recvstreamlist;
    RTPParticipant mypartc;
    java.awt.List recvlistgui;
    java.awt.List reportlistgui;
    /**
     * Reports in the same order as the rows of reportlistgui; replaced whenever a matching report
     * event for this participant arrives.
     */
    Vector reportlist;

    /**
     * Operation codes passed to updaterecvlist to choose between adding and removing a stream row.
     */
    private final static int ADD = 1;
    private final static int DELETE = 2;

    //will hold our children, to close 'em when we're closed.
    Vector children;
    /**
     * Report windows opened from this one; it can hold both SenderReportWindow and
     * ReceiverReportWindow objects, told apart by instanceof when closing.
     */
    Vector repchildren;
    SDESWindow sdes;

    public RTPParticipantWindow(RTPSessionManager mgr,
				RTPParticipant me ) {
	super("RTPParticipant");
	this.mgr = mgr;
	this.mypartc = me;
	setFont(new Font("Helvetica", Font.PLAIN, 14));
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
            
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.weightx = 1.0;
	c.weighty = 1.0;
	setLayout(gridbag);

	// list of stream
	Label streamslbl = new Label("CName");
	gridbag.setConstraints(streamslbl,c);
	add(streamslbl);
	TextField cname = new TextField(mypartc.getCNAME());
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(cname, c);
	cname.setEditable(false);
	add(cname);
            
	streamslbl = new Label("Streams");
	c.gridwidth = GridBagConstraints.RELATIVE;
	gridbag.setConstraints(streamslbl, c);
	add(streamslbl, c);

	recvlistgui = new java.awt.List(5);
	recvlistgui.setBackground(Color.white);
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(recvlistgui, c);
	add(recvlistgui);
	recvstreamlist = mypartc.getStreams();

	// A participant without streams gets a single placeholder row and a disabled list;
	// updaterecvlist later takes a disabled list as the sign that this placeholder is still
	// present.
	if (recvstreamlist.size() == 0) {
	    recvlistgui.addItem( "PASSIVE PARTICIPANT: NO STREAMS");
	    recvlistgui.setEnabled(false);
	}
	if (recvstreamlist.size() > 0) {

	    for (int i = 0; i < recvstreamlist.size(); i++) {
		// label receive streams as remote
		String type = null;
		if (recvstreamlist.elementAt(i) instanceof RTPRecvStream)
		    type = "REMOTE: RECV STREAM ";
		RTPParticipant par = null;
		par = ((RTPStream)recvstreamlist.elementAt(i))
		    .getParticipant();
		// type ends in a space, so each row reads REMOTE: RECV STREAM : followed by the CNAME, the
		// same text that the ADD case of updaterecvlist builds.
		String liststring = type + ": " + par.getCNAME();

		recvlistgui.addItem(liststring);
	    }
	    // The stream list only listens for activation when it has real streams; a placeholder list
	    // gets its listener when its first stream is added.
	    recvlistgui.addActionListener(this);
	}	
	// We don't have to show a sourcedescription Window. Just 
	// Pack() it in the RTPParticipantWindow itself
	sdes = new SDESWindow(mypartc.getSourceDescription());
	c.gridwidth = GridBagConstraints.REMAINDER; 
	gridbag.setConstraints(sdes, c);
	add(sdes, c);

	reportlist = mypartc.getReports();

	Label reportlbl = new Label("Latest RTCPReport sent by SSRCs " +
				    "of RTPParticipant");
	c.gridwidth = GridBagConstraints.RELATIVE; 
	gridbag.setConstraints(reportlbl, c);
	add(reportlbl, c);
        
	reportlistgui = new java.awt.List(3);
	reportlistgui.setBackground(Color.white);
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	gridbag.setConstraints(reportlistgui, c);
	add(reportlistgui);
	reportlistgui.addActionListener(this);	

	int i;
	long ssrc = 0;
	// Each row shows the SSRC of one report as decimal text; negative values are passed through
	// Signed.UnsignedInt before being shown.
	for ( i=0; i < reportlist.size(); i++ ) {
	    ssrc = ((RTCPReport)reportlist.elementAt(i)).getSSRC();
	    if ( ssrc < 0 ) 
		ssrc = Signed.UnsignedInt((int)ssrc);
	    reportlistgui.addItem(new Long(ssrc).toString());
	}
	this.setSize(550,600);
	show();
	
	children = new Vector();
	repchildren = new Vector();
	this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e)
		{
		    Object obj=null;
		    int n;
		    for (n=0; n < children.size(); n++)
			((RTPStreamWindow)children.elementAt(n)).close();
		    for (n=0; n < repchildren.size(); n++) 
		    {
			obj = repchildren.elementAt(n);
			if (obj instanceof SenderReportWindow)
			    ((SenderReportWindow)obj).close();
			if (obj instanceof ReceiverReportWindow)
			    ((ReceiverReportWindow)obj).close();
		    }
		    dispose();
		}
	    });

	// The listeners are added last, after the lists and the description panel that the update
	// methods write to have been created.
	mgr.addRecvStreamListener(this);
	mgr.addRemoteListener(this);
    }

    /**
     * Closes every stream and report window opened from this one, then disposes this frame; the
     * window-closing handler runs the same steps.
     */
    public void close() {
	Object obj=null;
	int n;
	for (n=0; n < children.size(); n++)
	    ((RTPStreamWindow)children.elementAt(n)).close();
	for (n=0; n < repchildren.size(); n++) 
	{
	    obj = repchildren.elementAt(n);
	    if (obj instanceof SenderReportWindow)
		((SenderReportWindow)obj).close();
	    if (obj instanceof ReceiverReportWindow)
		((ReceiverReportWindow)obj).close();
	}
	dispose();
    }	

    public void actionPerformed(ActionEvent event) {
	
		// Both AWT lists use this listener, so the source is always one of them; a list fires an
		// action when the user double-clicks a row or presses Enter on it.
		java.awt.List param = (java.awt.List)event.getSource();
	
		if (param == recvlistgui) {
		// The selected row number indexes recvstreamlist directly, which relies on the two staying
		// aligned; each activation opens a new window, even for a stream that is already open.
		int index = param.getSelectedIndex();
		RTPStream stream = ((RTPStream)recvstreamlist.elementAt(index));
		RTPStreamWindow track = new RTPStreamWindow(mgr, stream );
		children.addElement(track);
    }
	    
		if (param == reportlistgui) {
		int index = param.getSelectedIndex();
		RTCPReport rep = ((RTCPReport)reportlist.elementAt(index));
		// A report that is neither a receiver report nor a sender report opens no window.
		if (rep instanceof RTCPReceiverReport) 
		{
		    ReceiverReportWindow track = 
			new ReceiverReportWindow((RTCPReceiverReport)rep);
		    repchildren.addElement(track);
		}
		if (rep instanceof RTCPSenderReport) 
		{
		    SenderReportWindow sr = 
			new SenderReportWindow((RTCPSenderReport)rep);
		    repchildren.addElement(sr);
		}
		}
    }

    /**
     * Each branch ignores events that have no stream or whose stream belongs to another
     * participant, compared by identity; a new stream adds a row, while a time-out or a BYE
     * removes one.
     */
    public void update(RTPRecvStreamEvent evt) {
		RTPRecvStream stream=null;
    
		if (evt instanceof NewRecvStreamEvent) {
		stream = evt.getRecvStream();
		if (stream == null) {
			return;
		}
		if (stream.getParticipant() != mypartc)
			return;
		updaterecvlist(ADD, stream);
		}

		if (evt instanceof TimeOutEvent) {
		stream = evt.getRecvStream();
		if (stream == null) {
			return;
		}
		if (stream.getParticipant() != mypartc)
			return;
		updaterecvlist(DELETE, stream);
		}

		if (evt instanceof ByeEvent) {
		stream = evt.getRecvStream();
		if (stream == null)
			return;
		if (stream.getParticipant() != mypartc)
			return;
		updaterecvlist(DELETE, stream);
		}
    }
	
    public void update(RTPRemoteEvent evt) {
	RTCPReport rep;
	RTPParticipant par=null;
	long ssrc;

	// Receiver-report events are only followed while the participant has no streams, and
	// sender-report events only while it has some. A passive participant is therefore refreshed
	// from receiver reports and an active one from sender reports.
	if (evt instanceof RecvReceiverReportEvent)
	    if (mypartc.getStreams().size() == 0)//this means it PASSIVE REMOTE
	    {
		rep = ((RecvReceiverReportEvent)evt).getReport();
		if (rep == null)
		    return;
		par = rep.getParticipant();
		if (par == null)
		    return;
		if (par != mypartc)
		    return;
		
		if (sdes != null)	
		    sdes.update(rep.getSourceDescription());

		// Taking the participant's current report list makes later row selections index these
		// reports.
		reportlist = par.getReports();

		int i;

		for ( i=0; i < reportlist.size(); i++ ){

		    ssrc = ((RTCPReport)reportlist.elementAt(i)).getSSRC();
		    if ( ssrc < 0 ) 
			ssrc = Signed.UnsignedInt((int)ssrc);
		    // Existing rows are overwritten in place and further ones appended, so row i shows the
		    // SSRC of report i; with 2 rows and 3 reports, rows 0 and 1 are replaced and one row
		    // is added.
		    if (reportlistgui != null)
			if (i < reportlistgui.getItemCount())
			    reportlistgui.replaceItem(new Long(ssrc).toString(),
						      i);
			else 
			    reportlistgui.addItem(new Long(ssrc).toString());
		}
	    }
        
	if (evt instanceof RecvSenderReportEvent)
	    if (mypartc.getStreams().size() > 0)
	    {
		rep = ((RecvSenderReportEvent)evt).getReport();
		if (rep == null)
		    return;
		par = rep.getParticipant();
		// A report without a participant is dropped here as well, since null never equals mypartc.
		if (par != mypartc)
		    return;

		if (sdes != null)	
		    sdes.update(rep.getSourceDescription());

		reportlist = par.getReports();

		int i;

		for ( i=0; i < reportlist.size(); i++ ){

		    ssrc = ((RTCPReport)reportlist.elementAt(i)).getSSRC();
		    if ( ssrc < 0 ) 
			ssrc = Signed.UnsignedInt((int)ssrc);
		    if (reportlistgui != null)
			if (i < reportlistgui.getItemCount())
			    reportlistgui.replaceItem(new Long(ssrc).toString(),
						      i);
			else 
			    reportlistgui.addItem(new Long(ssrc).toString());
		}
	    }
    }
	
    /**
     * DELETE removes the row of the stream and drops the stream from the Vector in the same step,
     * keeping row and element positions aligned. If the stream is not listed, neither is changed.
     */
    public void updaterecvlist(int type, RTPRecvStream stream) {
	if (stream == null) {
	    return;
	}
	String liststring=null;

	switch (type) {
	    
	case ADD:
	    String cname = stream.getParticipant()
		.getCNAME();
	    
	    int len = recvlistgui.getItemCount();
	    for (int i = 0; i < len; i++) {
		// ADD returns without changing anything if the stream is already listed.
		if (i < recvstreamlist.size() && recvstreamlist.elementAt(i) == stream)
		    return;
	    }
	    // The first stream of a participant that had none replaces the placeholder row.
	    if (!recvlistgui.isEnabled()) {
		// Clearing the placeholder first puts the new stream at row 0, the same index it gets in
		// the Vector, which was empty.
		recvlistgui.removeAll();
		recvlistgui.setEnabled(true);
		recvlistgui.addActionListener(this);
	    }
	    recvstreamlist.addElement(stream); 

	    if (stream instanceof RTPRecvStream)
		liststring = "REMOTE: RECV STREAM : " + cname;
	    
	    recvlistgui.addItem(liststring);
	    break;

	case DELETE:
	    len = recvlistgui.getItemCount();

	    // Only rows that have a matching Vector element are compared, so the placeholder row is
	    // never deleted.
	    for (int i = 0; i < len; i++) {
		if (i >= recvstreamlist.size() || recvstreamlist.elementAt(i) != stream)
		    continue;
		else {
		    recvlistgui.delItem(i);
		    recvstreamlist.removeElement(stream);
		    return;
		}
	    }
	}
    }
      
}
