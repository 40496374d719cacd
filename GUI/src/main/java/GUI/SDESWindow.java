/*
 * Lays out a panel of read-only text fields, one per RTCP source-description type from CNAME to
 * PRIVATE, and fills them from a vector of RTCPSourceDescription items. The constructor builds the
 * eight label/field rows, then calls FillInSDES with the starting vector. Update reruns the same
 * fill, so a field keeps its old text unless the new vector carries an item of its type.
 */
package GUI;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import javax.media.rtp.session.RTCPSourceDescription;

public class SDESWindow extends Panel {
	/**
	 * Each field shows the description of the matching source-description type and is written only
	 * by FillInSDES.
	 */
	private TextField cnametf;
	private TextField nametf;
	private TextField emailtf;
	private TextField phonetf;
	private TextField loctf;
	private TextField tooltf;
	private TextField notetf;
	private TextField privtf;

	public SDESWindow(Vector v) {
		setFont(new Font("Helvetica", Font.PLAIN, 14));
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		setLayout(gbag);
		Label label = new Label("Source Description Objects");
		// REMAINDER makes the heading span the whole row; each later row sets RELATIVE for the
		// label so the field after it, set to REMAINDER, ends the row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(label, c);
		add(label);

		label = new Label("CNAME");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		cnametf = new TextField();
		cnametf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(cnametf, c);
		add(cnametf);

		label = new Label("NAME");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		nametf = new TextField();
		nametf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(nametf, c);
		add(nametf);

		label = new Label("EMAIL");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		emailtf = new TextField();
		emailtf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(emailtf, c);
		add(emailtf);

		label = new Label("PHONE");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		phonetf = new TextField();
		phonetf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(phonetf, c);
		add(phonetf);

		label = new Label("LOC");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		loctf = new TextField();
		loctf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(loctf, c);
		add(loctf);

		label = new Label("TOOL");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		tooltf = new TextField();
		tooltf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(tooltf, c);
		add(tooltf);

		label = new Label("NOTE");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		notetf = new TextField();
		notetf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(notetf, c);
		add(notetf);

		label = new Label("PRIVATE");
		c.gridwidth = GridBagConstraints.RELATIVE;
		gbag.setConstraints(label, c);
		add(label);
		privtf = new TextField();
		privtf.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gbag.setConstraints(privtf, c);
		add(privtf);

		// Filled only after all eight fields exist, since FillInSDES writes to each of them.
		FillInSDES(v);

		setVisible(true);

	}

	public void update(Vector v) {
		FillInSDES(v);
	}

	/**
	 * Walks the vector in order and writes each item's description into the field for its type. A
	 * null vector leaves every field as it was; two items of one type, say two CNAMEs, leave the
	 * second one's text showing; items of any other type fall to the default case and are skipped.
	 * Each element must be an RTCPSourceDescription, or the cast fails.
	 */
	public void FillInSDES(Vector v) {
		if (v == null)
			return;
		for (int i = 0; i < v.size(); ++i) {
			RTCPSourceDescription n = (RTCPSourceDescription) v.elementAt(i);
			switch (n.getType()) {
			case RTCPSourceDescription.SOURCE_DESC_CNAME:
				cnametf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_NAME:
				nametf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_EMAIL:
				emailtf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_PHONE:
				phonetf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_LOC:
				loctf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_TOOL:
				tooltf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_NOTE:
				notetf.setText(n.getDescription());
				break;
			case RTCPSourceDescription.SOURCE_DESC_PRIV:
				privtf.setText(n.getDescription());
				break;
			default:
				break;
			}
		}
	}

}
