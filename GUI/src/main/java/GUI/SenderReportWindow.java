/*
 * Shows one RTCP sender report in a frame: an SDES panel, the sender's SSRC, the NTP and RTP
 * timestamps, the sender byte and packet counts, and two buttons that open RTCPFeedbackWindows.
 * The first button shows the report blocks carried in the report, the second the single block from
 * getSenderFeedback, and each is disabled when there is nothing to show. RTPStreamWindow calls
 * update with each newer report, which rewrites the numeric fields and the SDES panel in place;
 * close and the close box shut both feedback windows before disposing.
 */
package GUI;

import com.sun.media.rtp.util.Signed;

import java.awt.Button;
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

import javax.media.rtp.session.RTCPFeedback;
import javax.media.rtp.session.RTCPReport;
import javax.media.rtp.session.RTCPSenderReport;

public class SenderReportWindow extends Frame implements ActionListener {
	RTCPSenderReport mysr;
	Button rb,sf;
	RTCPFeedbackWindow child,childsf;
	/**
	 * Written by printSenderInfo at construction and on every update.
	 */
	TextField tfntpmsw,tfntplsw,tfrtp,tfpktcnt,tfbytecnt;
	SDESWindow sdes;
	Vector reportblks;
	RTCPFeedback feedback;

	public SenderReportWindow(RTCPSenderReport sr) {
		super("RTCP Sender Report");
		mysr = sr;
		setFont(new Font("Helvetica", Font.PLAIN, 14));
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Unlike the rows below, the SDES panel gets REMAINDER so it takes a whole row by itself;
		// weightx and weighty are left at zero in this frame.
		c.gridwidth = GridBagConstraints.REMAINDER;
		setLayout(gbag);
		sdes = new SDESWindow(sr.getSourceDescription());
		gbag.setConstraints(sdes, c);
		add(sdes);

		Label label = new Label("SSRC of RTCPReport Sender");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		long ssrc = sr.getSSRC();
		if (ssrc < 0) ssrc = Signed.UnsignedInt((int)ssrc);
		TextField tf = new TextField(new Long(ssrc).toString());
		tf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tf, c);
		add(tf,c);

		label = new Label("NTPTimeStampLSW in secs.");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		tfntplsw = new TextField();
		tfntplsw.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tfntplsw, c);
		add(tfntplsw,c);

		label = new Label("NTPTimeStampMSW in secs");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		tfntpmsw = new TextField();
		tfntpmsw.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tfntpmsw, c);
		add(tfntpmsw,c);

		label = new Label("RTPTimeStamp in RTPtime");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		tfrtp = new TextField();
		tfrtp.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tfrtp, c);
		add(tfrtp,c);

		label = new Label("Sender Byte Count, no. bytes");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		tfbytecnt = new TextField();
		tfbytecnt.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tfbytecnt, c);
		add(tfbytecnt,c);

		label = new Label("Sender Packet Count, no. packets");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		tfpktcnt = new TextField();
		tfpktcnt.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tfpktcnt, c);
		add(tfpktcnt,c);
		// Runs only after all five value fields exist, since printSenderInfo writes each of them.
		printSenderInfo(sr);

		rb = new Button("View Report Blocks in this SR");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(rb, c);
		rb.addActionListener(this);
		reportblks = sr.getFeedbackReports();
		if (reportblks.size() == 0)
			rb.setEnabled(false);
		add(rb);
		
		sf = new Button("View Report Blocks sent by me for this SSRC");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(sf, c);
		sf.addActionListener(this);
		// A null result leaves the second button disabled.
		feedback = sr.getSenderFeedback();
		if (feedback == null)
			sf.setEnabled(false);
		add(sf);
        
		pack();
		show();
		addWindowListener(new WindowAdapter() {		
			public void windowClosing(WindowEvent e) {
				if (child != null)
					child.close();
				if (childsf != null)
					childsf.close();
				dispose();
			}
		});
	}

	/**
	 * The argument must be an RTCPSenderReport, since printSenderInfo casts it; open feedback
	 * windows are not refreshed.
	 */
	public void update(RTCPReport rr) {
		printSenderInfo(rr);
		sdes.update(rr.getSourceDescription());
	}

	/**
	 * Each of the five values is read from the report and, when below zero, shown through
	 * toUnsignedStr; values of zero or more are printed as they are.
	 */
	public void printSenderInfo(RTCPReport rr) {
		if (((RTCPSenderReport)rr).getNTPTimeStampMSW() < 0)
			tfntpmsw.setText(toUnsignedStr(((RTCPSenderReport)rr).getNTPTimeStampMSW()));
		else
			tfntpmsw.setText(new Long(((RTCPSenderReport)rr).getNTPTimeStampMSW()).toString());

		if (((RTCPSenderReport)rr).getNTPTimeStampLSW() < 0)
			tfntplsw.setText(toUnsignedStr(((RTCPSenderReport)rr).getNTPTimeStampLSW()));
		else
			tfntplsw.setText(new Long(((RTCPSenderReport)rr).getNTPTimeStampLSW()).toString());

		if (((RTCPSenderReport)rr).getRTPTimeStamp() < 0)
			tfrtp.setText(toUnsignedStr(((RTCPSenderReport)rr).getRTPTimeStamp()));
		else
		    tfrtp.setText(new Long(((RTCPSenderReport)rr).getRTPTimeStamp()).toString());

		if (((RTCPSenderReport)rr).getSenderPacketCount() < 0)
			tfpktcnt.setText(toUnsignedStr(((RTCPSenderReport)rr).getSenderPacketCount()));
		else
		    tfpktcnt.setText(new Long(((RTCPSenderReport)rr).getSenderPacketCount()).toString());

		if (((RTCPSenderReport)rr).getSenderByteCount() < 0)
			tfbytecnt.setText(toUnsignedStr(((RTCPSenderReport)rr).getSenderByteCount()));		else
			tfbytecnt.setText(new Long(((RTCPSenderReport)rr).getSenderByteCount()).toString());
	}

	private String toUnsignedStr(long val) {
		// The cast keeps only the low 32 bits of the long, for example -1L becomes the int -1, and
		// the result of Signed.UnsignedInt is what gets printed.
		return new Long(Signed.UnsignedInt((int)val)).toString();
	}
	
	public void actionPerformed(ActionEvent evt) {
		Button tmpb = (Button) evt.getSource();
		// Each button replaces only its own feedback window, so the report-block and
		// sender-feedback windows can be open at the same time.
		if (tmpb == rb) { 
			if (child != null)
				child.close();
			child = new RTCPFeedbackWindow(reportblks);
		}
		if (tmpb == sf) {
			// RTCPFeedbackWindow takes a vector, so the single feedback block is wrapped in a
			// one-element Vector.
			Vector tmpv = new Vector(1);
			tmpv.addElement(feedback);
			if (childsf != null)
				childsf.close();
			childsf = new RTCPFeedbackWindow(tmpv);
		}
	}

	public void close() {
		if (child != null)
			child.close();
		if (childsf != null)
			childsf.close();
		dispose();
	}
}
