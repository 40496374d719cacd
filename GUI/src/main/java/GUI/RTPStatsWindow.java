/*
 * Shows five reception counters of one receive stream in read-only fields: lost, processed,
 * misordered, invalid and duplicate packets. A background thread refreshes them about once a
 * second. The constructor lays out the fields and starts that thread last, after every field it
 * writes exists. close stops the thread and disposes the frame, and closing the window goes
 * through close.
 */
package GUI;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.rtp.session.RTPReceptionStats;
import javax.media.rtp.session.RTPRecvStream;

/*
 * A Frame that shows a RecvStream's reception stats
 *
 */
public class RTPStatsWindow extends Frame implements Runnable { 
    RTPRecvStream stream;
    /**
     * Daemon thread that runs run(); it is stopped by close.
     */
    Thread thread;

    TextField pdulost;
    TextField pduproc;
    TextField pdumisord;
    TextField pduinvalid;
    TextField pdudup;

    GridBagLayout gridbag;
    GridBagConstraints c;
    
    public RTPStatsWindow(RTPRecvStream stream) {
    	super("Source RTP Statistics");
    	setSize(220,500);

    	gridbag = new GridBagLayout();
    	c = new GridBagConstraints();

    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	setLayout(gridbag);

    	show();

    	this.stream = stream;

    	Label l = new Label("Lost PDU");
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(l, c);
            
    	add(l);
    	pdulost = new TextField(10);
    	pdulost.setEditable(false);
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(pdulost, c);
    	add(pdulost);

    	l = new Label("Processed PDU");
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(l, c);
            
    	add(l);
   	pduproc = new TextField(10);
    	pduproc.setEditable(false);
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(pduproc, c);
    	add(pduproc);

    	l = new Label("Misordered PDU");
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(l, c);
            
    	add(l);

	pdumisord = new TextField(10);
    	pdumisord.setEditable(false);
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(pdumisord, c);
    	add(pdumisord);

    	l = new Label("Invalid PDU");
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(l, c);
            
    	add(l);

	pduinvalid = new TextField(10);
    	pduinvalid.setEditable(false);
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(pduinvalid, c);
    	add(pduinvalid);

    	l = new Label("Duplicate PDU");
    	c.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(l, c);
            
    	add(l);

	pdudup = new TextField(10);
    	pdudup.setEditable(false);
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	gridbag.setConstraints(pdudup, c);
    	add(pdudup);

    	show();

    	this.addWindowListener(new WindowAdapter() {
	    	public void windowClosing(WindowEvent e) {
		    close();
		}
	    });
    	// As a daemon, this polling thread does not keep the JVM running once the other threads
    	// end.
    	thread = new Thread(this, "RTPStream Stats Thread");
    	thread.setDaemon(true);
    	thread.start();
    }
    public void close() {
    	// The thread is stopped before dispose, so it no longer writes to the fields of a disposed
    	// frame.
    	thread.stop();
    	dispose();
    }

    /**
     * Loops without end: each pass takes a fresh stats object from the stream and writes its
     * counters as decimal text; it ends only through close or, being a daemon, with the JVM.
     */
    public void run() {
    	while (true) {
	    RTPReceptionStats reccvstats = stream.getSourceReceptionStats();
	    pdulost.setText(new Integer(reccvstats.getPDUlost()).toString());
	    pduproc.setText(new Integer(reccvstats.getPDUProcessed()).toString());
	    pdumisord.setText(new Integer(reccvstats.getPDUMisOrd()).toString());
	    pduinvalid.setText(new Integer(reccvstats.getPDUInvalid()).toString());
	    pdudup.setText(new Integer(reccvstats.getPDUDuplicate()).toString());

	    // Repaints the frame only while it is on screen, without bringing it to the front.
	    if(isShowing())
		repaint();

	    try {
		// One-second pause between refreshes; an interrupt only ends the pause early, and polling
		// continues.
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		;
	    }
	}
    }
}
