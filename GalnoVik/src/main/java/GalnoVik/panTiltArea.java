package GalnoVik;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Clickable pan/tilt map where the canvas spans pan -100..100 and tilt -25..25, with the centre at
 * 0,0. A small square marks the last requested or reported position.
 */
public class panTiltArea extends Canvas implements MouseListener
{
	
	private boolean drawing = false;
	private int px,py;	// top left coordinates of "p"resent dot
	private int pw,ph;	// width & height of "p"resent dot
	private CamComm camcomm; // port for communications
	private double maxpanspeed, maxtiltspeed;


	private double panmin, panmax, tiltmin, tiltmax; // cam min/max

	private int rectx, recty, rectwid, recthght; // canvas measurements
		//x,y refers to left corner

	panTiltArea(CamComm comm)
	{
		super();

		maxpanspeed = 0.95;
		maxtiltspeed = 0.95;
		panmin = -100.0;
		panmax = 100.0;
		tiltmin = -25.0;
		tiltmax = 25.0;
		rectx = 2;
		recty = 2;
		rectwid = 200;
		recthght = 100;
		addMouseListener(this);
		camcomm = comm;
	}
	
	public Dimension getMinimumSize()
	{
		// The size adds a margin around the drawn rectangle.
		return new Dimension(rectx + rectwid + 2, recty + 
			recthght + 3);
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(rectx + rectwid + 2, recty + 
			recthght + 3);
	}
	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fill3DRect(rectx, recty, rectwid, recthght, true);
		g.setColor(Color.black);
		g.drawString("<-- pan -->", 70, 13);
		g.drawString("^", 5, 18);
		g.drawString("|", 8, 23);
		g.drawString("t",  6, 38);
		g.drawString("i", 7, 50);
		g.drawString("l", 7, 63);
		g.drawString("t", 6, 74);
		g.drawString("|", 8, 88);
		g.drawString("v", 6, 93);
		if (drawing) g.drawRect(px,py,pw,ph);
	}

	// Methods of MouseListener interface
	public void mouseClicked(MouseEvent e) {

	}

	// start position measured for now point
	public void mousePressed(MouseEvent e)
	{
		drawing = false;
	}
	public void mouseReleased(MouseEvent e)
	{

/* check for the meta or right button being pushed.  if pressed then move 
   relative from the center of the hash to this point */

		String temp;

		if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
/* send a relative move from the last point */
			double curtilt = (-1.0 * ((double) (e.getY() - py)) *
				2.0 * tiltmax)/ ((double) recthght);
			double curpan = (((double) (e.getX() - px)) *
				2.0 * panmax)/ ((double) rectwid);
			temp = "tilt R " + curtilt + " " + maxtiltspeed +
					"@pan R " + curpan + " " + maxpanspeed;
			System.out.println("Relative move of tilt = " + curtilt + 
				" pan = " + curpan + " requested");
		} else {

/* send single request to center this point */
			double curtilt = (-1.0 * ((double) (e.getY() - recty - recthght / 2.0)) 
				* 2.0 * tiltmax)/ ((double) recthght);
			double curpan = (((double) (e.getX() - rectx - rectwid / 2.0)) * 
			2.0 * panmax)/ ((double) rectwid);
			temp = "tilt A " + curtilt + " " + maxtiltspeed +
					"@pan A " + curpan + " " + maxpanspeed;
		}
		camcomm.writeCamString(temp); // hand off to comm class
		// The dot moves to the click even before the camera reports back, so the next relative
		// move is measured from here.
		px = e.getX();
		py = e.getY();
		pw = 2;
		ph = 2;
		drawing = true;
		repaint();

	}
	public void mouseEntered(MouseEvent e){};
	public void mouseExited(MouseEvent e){};

	// Method to update the current position
	public void updatePosition(double pan, double tilt)
	{
		// Inverse of the absolute mapping; for example, pan 50 gives px = 2 + 100 + 50 = 152.
		py = recty + recthght/2 - (int)(tilt * recthght/(2.0*tiltmax));
		px = rectx + rectwid/2 + (int)(pan * rectwid/(2.0*panmax));
		drawing = true;
		repaint();
	}
}
