/*
 * Shows one RTCP receiver report in a frame: an SDES panel, the sender's SSRC and a button that
 * opens the report blocks in an RTCPFeedbackWindow. The button is disabled when the report has no
 * feedback reports, and update passes a new report on to the open block window only.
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

import javax.media.rtp.session.RTCPReceiverReport;
import javax.media.rtp.session.RTCPReport;

public class ReceiverReportWindow extends Frame implements ActionListener {
	RTCPReceiverReport myrr;
	Button rb;
	RTCPFeedbackWindow child;
	Vector reportblks;

	public ReceiverReportWindow(RTCPReceiverReport rr) {
		super("RTCP Receiver Report");
		
		myrr = rr;
		/*First, we create our layout:
		 * the source description, the sender's SSRC
		 * and the report block button.
		 */
		setFont(new Font("Helvetica", Font.PLAIN, 14));
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		setLayout(gbag);
		SDESWindow sd = new SDESWindow(rr.getSourceDescription());
		gbag.setConstraints(sd, c);
		add(sd);

		Label label = new Label("SSRC of RTCPReport Sender");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label,c);
		add(label);
		long ssrc = rr.getSSRC();
		// A negative SSRC is narrowed to int and passed to Signed.UnsignedInt before display.
		if (ssrc < 0) ssrc = Signed.UnsignedInt((int)ssrc);
		TextField tf = new TextField(new Long(ssrc).toString());
		tf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tf, c);
		add(tf,c);

		rb = new Button("View Report Blocks in this RR");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(rb, c);
		rb.addActionListener(this);
		// Kept in a field because actionPerformed hands this same vector to the block window; a
		// null or empty vector leaves the button disabled.
		reportblks = rr.getFeedbackReports();
		if ((reportblks == null) || (reportblks.size() == 0))
			rb.setEnabled(false);
		add(rb);
        
		/*We have now decided how our window should look,
		 * we pack it up
		 */
		pack();
		show();
		/*Closing the window also closes any open
		 * report block window.
		 */
		addWindowListener(new WindowAdapter() {		
			public void windowClosing(WindowEvent e) {
				if (child != null)
					child.close();
				dispose();
			}
		});
	}

	public void close() {
		if (child != null)
			child.close();
		dispose();
	}
	
	/**
	 * Fields in this frame are not refreshed; only an open block window receives the report.
	 */
	public void update(RTCPReport rr) {
		if (child != null) {
			child.update(rr);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		// The cast assumes every event source is a Button, which holds since rb is the only
		// component this listener is added to.
		Button tmpb = (Button) evt.getSource();
		if (tmpb == rb) { 
			if (child != null)
				child.close();
			child = new RTCPFeedbackWindow(reportblks);
		}
	}
}
