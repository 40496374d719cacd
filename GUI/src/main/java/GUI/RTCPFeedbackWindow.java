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

/**
 * Shows the RTCP feedback blocks of one report one at a time, stepping through the Vector with the
 * Next and Prev buttons.
 */
public class RTCPFeedbackWindow extends Frame implements ActionListener
{

  Vector reportblks;
  /**
   * Position in reportblks of the block on screen; starts at 0, so the first block is shown first.
   */
  int currindex;
  int size;
  Button next;
  Button prev;

  private TextField dlsrtf;
  private TextField flosttf;
  private TextField jittertf;
  private TextField lsrtf;
  private TextField numlosttf;
  private TextField ssrctf;
  private TextField seqnumtf;
  private GridBagLayout gridbag;
  private GridBagConstraints c;

  /**
   * A null or empty Vector leaves every field blank. Prev starts disabled, and Next is disabled
   * only when there is exactly one block.
   */
  public RTCPFeedbackWindow(Vector  reportblks)
  {
    super("RTCP Report Block/RTCPFeedback");
    
    this.reportblks = reportblks;
    setFont(new Font("Helvetica", Font.PLAIN, 14));

    gridbag = new GridBagLayout();
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1.0;
    c.weighty = 1.0;

    setLayout(gridbag);

    // Adds the label and field rows before the buttons, so the buttons sit below them in the grid.
    Outline();

    next = new Button("Next RTCPFeedback");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(next, c);
    next.addActionListener(this);
    add(next);

    prev = new Button("Prev RTCPFeedback");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(prev, c);
    prev.addActionListener(this);
    prev.setEnabled(false);
    add(prev);

    if (reportblks != null)
    {
      size = reportblks.size();
      if (size > 0)
        Fill((RTCPFeedback)reportblks.elementAt(currindex));
      if (size == 1)
      {
        next.setEnabled(false);
      }
    }

    // Sizes the frame to its preferred layout before it is made visible.
    pack();
    show();

    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dispose();
      }
    });

  }

  public void close()
  {
    dispose();
  }

  /**
   * Next is acted on only while a block follows the current one, and it turns itself off on
   * reaching the last. With 3 blocks and currindex 1, index is 2, block 2 is shown, and 2+1 == 3
   * disables Next.
   */
  public void actionPerformed(ActionEvent event)
  {
    Button param = (Button)event.getSource();
    int index;
    if (param == next)
    {
      index = currindex+1;
      // Equivalent to currindex+2 <= size, i.e. there is an element after the current one.
      if (index+1 <= size)
      {
        Fill((RTCPFeedback)reportblks.elementAt(++currindex));
        if (index+1 == size)
        {
          next.setEnabled(false);
	  prev.setEnabled(true);
        }
        else
        {
          next.setEnabled(true);
          prev.setEnabled(true);
        }
      }
    }

    if (param == prev)
    {
      index = currindex-1;
      if (index >= 0)
        Fill((RTCPFeedback)reportblks.elementAt(--currindex));
      // Reaching index 0 means the first block is shown, so only Next stays usable.
      if (index == 0)
      {
        prev.setEnabled(false);
	next.setEnabled(true);
      }
      else
      {
        prev.setEnabled(true);
        next.setEnabled(true);
      }
    }

  }
 
  private void Outline()
  {
    
    Label dlsrlbl = new Label("DLSR in secs");
    gridbag.setConstraints(dlsrlbl, c);
    add(dlsrlbl);

    dlsrtf = new TextField();
    dlsrtf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(dlsrtf, c);
    add(dlsrtf);

    Label flostlbl = new Label("FractionLost");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(flostlbl, c);
    add(flostlbl);

    flosttf = new TextField();
    flosttf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(flosttf, c);
    add(flosttf);

    Label numlostlbl = new Label("Number Lost in pkts");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(numlostlbl, c);
    add(numlostlbl);

    numlosttf = new TextField();
    numlosttf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(numlosttf, c);
    add(numlosttf);

    Label jitterlbl = new Label("Jitter in RTPtime");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(jitterlbl, c);
    add(jitterlbl);

    jittertf = new TextField();
    jittertf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jittertf, c);
    add(jittertf);

    Label lsrlbl = new Label("LSR in NTPtime");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(lsrlbl, c);
    add(lsrlbl);

    lsrtf = new TextField();
    lsrtf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(lsrtf, c);
    add(lsrtf);

    Label ssrclbl = new Label("SSRC");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(ssrclbl, c);
    add(ssrclbl);

    ssrctf = new TextField();
    ssrctf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(ssrctf, c);
    add(ssrctf);

    Label seqnumlbl = new Label("XtndSeqNum");
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(seqnumlbl, c);
    add(seqnumlbl);

    seqnumtf = new TextField();
    seqnumtf.setEditable(false);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(seqnumtf, c);
    add(seqnumtf);
  }

  /**
   * Takes the block list of a newer report but keeps currindex, so the same position is shown in
   * the new list, or the first block when the new list is shorter. With one block both buttons
   * are disabled; otherwise Next is enabled and Prev is left as it was.
   */
  public void update(RTCPReport rep)
  {
    reportblks = rep.getFeedbackReports();
    size = reportblks.size();
    if (currindex >= size)
    {
      currindex = 0;
      prev.setEnabled(false);
    }
    if (size > 0)
      Fill((RTCPFeedback)reportblks.elementAt(currindex));
    if (size == 1)
    {
      next.setEnabled(false);
      prev.setEnabled(false);
    }
    else
      next.setEnabled(true);
  
  }


// Fills the various GUI TextFields with the values of the
// RTCPFeedback passed to it.
  private void Fill(RTCPFeedback block)
  {
    double fractionlost;
    long num_lost;
    long jit;
    long xtnd_seq_num;
    long ssrc;
    long lsr;
    double dlsr;

    // A null block leaves the previously shown values in place.
    if (block == null)
      return;

// set the SSRC tf
    ssrc = block.getSSRC();

// the next two lines of nugget is there because our
// rtp stack represents ssrc as an int when it is not.
// It is then converted to a long signed value.

    if (ssrc < 0)
      ssrc = Signed.UnsignedInt((int)ssrc);
    // Only negative values are converted; non-negative SSRCs are shown unchanged.
    ssrctf.setText(new Long(ssrc).toString());

// now, we must set the fraction lost tf
    fractionlost = block.getFractionLost();
    // Fraction lost is an 8-bit fixed-point value, so dividing by 256 gives the fraction: 64
    // becomes 0.25.
    fractionlost = fractionlost/256;
    flosttf.setText(new Double(fractionlost).toString());

// now, the number of packets lost textfield
    num_lost = block.getNumLost();
    numlosttf.setText(new Long(num_lost).toString());

// now, the extended highest sequence number received tf
    xtnd_seq_num = block.getXtndSeqNum();
    seqnumtf.setText(new Long(xtnd_seq_num).toString());

// now, Inter arrival jitter. 
    jit = block.getJitter();
    jittertf.setText(new Long(jit).toString());

// now, the last SR timestamp tf
    lsr = block.getLSR();
    lsrtf.setText(new Long(lsr).toString());

// now, the delay since last SR in secs textfield
// DLSR is in 1/65536 seconds. So, 25000 gives us 1/2.6 of a sec
    dlsr = block.getDLSR();
    // For example, 65536 becomes 1.0 and 32768 becomes 0.5 seconds.
    dlsr = dlsr/65536;	
    dlsrtf.setText(new Double(dlsr).toString());

  }

}
