/*
 * Shows one RTP stream in a frame: the owning participant's CNAME, its SSRC, a one-row list for
 * the latest sender report and a button for reception statistics. After building the layout the
 * constructor registers the window with the session manager. Its update calls pick out
 * sender-report events for this stream, store the report, enable the list and refresh an open
 * SenderReportWindow. Choosing the list row or pressing the button opens a child window in place
 * of any earlier one of that kind, and close or the close box shuts both children before disposing
 * the frame.
 */
package GUI;

import com.sun.media.rtp.util.Signed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.Player;
import javax.media.rtp.session.RTCPSenderReport;
import javax.media.rtp.session.RTPParticipant;
import javax.media.rtp.session.RTPRecvStream;
import javax.media.rtp.session.RTPRemoteEvent;
import javax.media.rtp.session.RTPRemoteListener;
import javax.media.rtp.session.RTPSessionManager;
import javax.media.rtp.session.RTPStream;
import javax.media.rtp.session.RecvSenderReportEvent;

public class RTPStreamWindow extends Frame implements RTPRemoteListener, ActionListener {
	RTPSessionManager mgr;
	RTPStream mystream;
	/**
	 * Report that the list opens; it starts as the stream's current sender report and is replaced
	 * by each matching RecvSenderReportEvent.
	 */
	RTCPSenderReport myreport;
	Label state;
	List l;
	/**
	 * At most one of each child window is held; opening another or closing this frame closes the
	 * one held here.
	 */
	SenderReportWindow childsr;
	RTPStatsWindow statsw;
	String typestr;
	Button statsb;
	Player myplayer;
	boolean readytocreate = false;


	public RTPStreamWindow(RTPSessionManager mgr, RTPStream child) {
		super("RTPStream");
		this.mgr = mgr;
		mystream = child;
		setFont(new Font("Helvetica", Font.PLAIN, 14));
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		setLayout(gbag);

		RTPParticipant part = mystream.getParticipant();

		myreport = mystream.getSenderReport();

		Label label = new Label("Owner Participant");
		gbag.setConstraints(label,c);
		add(label);
		c.gridwidth = GridBagConstraints.REMAINDER;
		TextField tf = new TextField(part.getCNAME());
		tf.setEditable(false);
		gbag.setConstraints(tf,c);
		add(tf);

		label = new Label("SSRC");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		long ssrc = mystream.getSSRC();
		// An SSRC read back as a negative long is narrowed to int and passed to
		// Signed.UnsignedInt, so the field shows that result instead of the negative number.
		if (ssrc < 0) ssrc = Signed.UnsignedInt((int)ssrc);
		tf = new TextField(new Long(ssrc).toString());
		tf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tf,c);
		add(tf);

		label = new Label("Latest Sender Report");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);

		// Stays disabled with the placeholder row until update sees a report for this stream and
		// replaces row 0.
		l = new List(1);
		l.setBackground(Color.white);
		l.addItem("EMPTY");
		l.setEnabled(false);
		l.addActionListener(this);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(l,c);
		add(l);

		statsb = new Button("Source Reception Statistics");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(statsb,c);
		add(statsb);
		statsb.addActionListener(this);

		pack();
		show();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				if (childsr != null)
					childsr.close();
				if (statsw != null) 
					statsw.close();
				dispose();
			}
		});

		// Registered last because update writes to the list, which must exist before any event can
		// arrive.
		mgr.addRemoteListener(this);
	}

	public void actionPerformed(ActionEvent evt) {
		// An AWT List fires an action on double-click or Enter; each one opens a new report window
		// in place of the one before.
		if (evt.getSource() instanceof List) {
			if (childsr != null)
				childsr.close();
			childsr = new SenderReportWindow(myreport);
		}
		if (evt.getSource() instanceof Button) {
			Button tmpb = (Button) evt.getSource();
			if (tmpb == statsb) {
				if (statsw != null)
					statsw.close();
				// The cast requires the stream given to the constructor to be an RTPRecvStream.
				statsw = new RTPStatsWindow((RTPRecvStream)mystream);
			}
		}
	}

	public void close() {
		if (childsr != null)
			childsr.close();
		if (statsw != null)
			statsw.close();
		this.dispose();
	}
	
	public void update(RTPRemoteEvent evt) {
		if (evt instanceof RecvSenderReportEvent) {
			RTPStream stream = ((RecvSenderReportEvent)evt).getReport().getStream();
			if (stream == null)
				return;
			// Compared by reference, so only reports for this exact stream object are taken.
			if (stream == mystream) {
				myreport = ((RecvSenderReportEvent)evt).getReport();
				l.replaceItem("View Latest SR",0);
				l.setEnabled(true);
				if (childsr != null)
					childsr.update(myreport);
			}
		}
	}
}
