/*
 * Turns mouse gestures on a fixed 100x100 camera-view canvas into command strings sent through the
 * shared CamComm. A click centers the camera, a left-drag zooms to the dragged box, and a
 * right-drag starts or moves a square tracking box. Press records the first corner and release
 * decides the action, so the two handlers share the box fields. The pnp flag and its box persist
 * between gestures.
 */
package GalnoVik;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class pictureArea extends Canvas implements MouseListener {
    /**
     * drawing shows the rubber-band box between press and release; pnp stays true from the
     * right-drag that starts tracking until a right-click turns it off.
     */
    private boolean drawing = false, pnp = false;
    private int boxX, boxY, boxW=2, boxH=2,	//current box/pnp box
	pnpboxX, pnpboxY, pnpboxW, pnpboxH,
	firstX, firstY;
    /**
     * The view rectangle; every value sent is an offset from it divided by its width or height, so
     * it is a fraction of the view.
     */
    private int rectX=2, rectY=2, rectW=100, rectH=100;		//absolute x,y
    private double maxpanspeed = 0.95, maxtiltspeed = 0.95;
    private CamComm camcomm;
    
    private static final boolean DEBUG = false;

    pictureArea(CamComm comm) {
	addMouseListener(this);
	camcomm = comm;
    }

    public Dimension getMinimumSize() {
        return new Dimension(104, 105);
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(104, 105);
    }
    
    public void paint(Graphics g) {
	g.setColor(Color.white);
	g.fill3DRect(rectX,rectY,rectW,rectH,true);
	g.setColor(Color.black);
	g.drawString("Camera View",20,100);
	if (drawing) {
	    g.drawRect(boxX,boxY,boxW,boxH);
       }
	if (pnp) {
	    g.drawRect(pnpboxX,pnpboxY,pnpboxW,pnpboxH);
       }
    }
    
    public void mousePressed(MouseEvent e) {	//first corner of the box
	boxX = e.getX();
	boxY = e.getY();
	boxW = 2;
	boxH = 2;
	drawing = true;
	repaint();
    }
    
    public void mouseReleased(MouseEvent e) {
	drawing = false;
	// A move of at most 1 px on either axis counts as a click rather than a box; meta or button 3
	// marks a right-click.
	if (Math.abs(e.getX()-boxX) <= 1 || Math.abs(e.getY()-boxY) <= 1)  //not a box
	    if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3) {
		pnp = false;	//turn off pnp
		String temp = "off";
		camcomm.writePnpString(temp);
	    } else {	//center
		double ftilt,fpan,fzoom;
		// y is negated so a point above center gives positive tilt; for example, releasing at x=87
		// gives fpan=(87-2-50)/100=0.35.
		ftilt = (double)(-1 * (e.getY() -rectY - rectH/2.0))/rectH;
		fpan = (double)(e.getX() -rectX - rectW/2.0)/rectW;
		// Offsets beyond 0.45 of the view, near its edge, are doubled; x=99 gives 0.47, which is
		// sent as 0.94.
		if (ftilt > 0.45 || ftilt < -0.45) ftilt *= 2;
		if (fpan > 0.45 || fpan < -0.45) fpan *= 2;
		String temp = "tilt F "+ftilt+" "+maxtiltspeed+"@pan F "+fpan+" "+maxpanspeed;
		camcomm.writeCamString(temp);
	    }
	else if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3)	//pnp track
	    if (pnp) {	//already in pnp, send trans
		// Shifts the existing box by the drag vector, clamped so the box stays inside the view,
		// and sends the clamped shift as a fraction of the view.
		int transX = (e.getX() - boxX),	//trans = release pt - press pt
		    transY = (e.getY() - boxY);
		if (transX + pnpboxX + pnpboxW > rectW+rectX) //keep box inside the view
		    transX = rectW + rectX - pnpboxW - pnpboxX;
		if (transY + pnpboxY + pnpboxH > rectH+rectY)
		    transY = rectH + rectY - pnpboxH - pnpboxY;
		if (transX + pnpboxX < rectX)
		    transX = rectX - pnpboxX;
		if (transY + pnpboxY < rectY)
		    transY = rectY - pnpboxY;
		double ftransX = (double)transX/rectW,
		    ftransY = (double)transY/rectH;
		String temp = "pnp tra R "+ftransX+" "+ftransY;
		camcomm.writePnpString(temp);
		pnpboxX+=transX;
		pnpboxY+=transY;
	    } else {		//pnp on
		pnp=true;
		pnpboxX = boxX; //upper left corner
		pnpboxY = boxY;	//abs
		// For example, press (20,30) and release (60,10) give W=40 and H=-20, so the corner moves
		// to y=10 with H=20; averaging then makes a 30x30 square, and fpnpX=(20-2)/100=0.18.
		pnpboxW = (e.getX() - boxX);	//width, may be negative
		pnpboxH = (e.getY() - boxY);
		if (pnpboxW < 0) {	//check if opposite direction
		    pnpboxX += pnpboxW;
		    pnpboxW *= -1;
		}
		if (pnpboxH < 0) {
		    pnpboxY += pnpboxH;
		    pnpboxH *= -1;
		}
		pnpboxW = (int)((pnpboxW+pnpboxH)/2.0);	//square
		pnpboxH = pnpboxW;
		double fpnpX,fpnpY,fpnpH,fpnpW;
		fpnpX = (double)(pnpboxX - rectX) / rectW;
		fpnpY = (double)(pnpboxY - rectY) / rectH;
		fpnpW = (double)pnpboxW/rectW;
		fpnpH = (double)pnpboxH/rectH;
	// One string carries three @-joined commands: turn tracking on, set its absolute position, and
	// set its absolute size.
	String temp="pnp sta on@pnp tra A "+fpnpX+" "+fpnpY+ //on@ position, size
	    "@pnp siz A "+fpnpW+" "+fpnpH;
		camcomm.writePnpString(temp);
	    }
	else {	//in zoom box on canvas
	    drawing = false;
	    int tempW,tempH;
	    tempW = (e.getX() - boxX);	//incorrect if neg so set real
	    tempH = (e.getY() - boxY);
	    boxW = Math.abs(tempW);	//set to real width
	    boxH = Math.abs(tempH);
	    double fzoom,ftilt,fpan;	//relative zoom,tilt/pan to center
	    // Zoom is the mean of the box's width and height fractions; the center uses the signed
	    // half-size, so a drag in any direction finds the box middle.
	    fzoom = ((double)boxW/rectW + (double)boxH/rectH)/2.0;
	    ftilt = (double)(-1 * (e.getY()-tempH/2.0 - rectY - rectH/2.0))/rectH;
	    fpan = (double)(e.getX()-tempW/2.0 - rectX - rectW/2.0)/rectW;
	    String temp =
		"tilt F "+ftilt+" "+maxtiltspeed+"@pan F "+fpan+" "+maxpanspeed
		+"@zoom F "+fzoom+" "+maxtiltspeed;
	    camcomm.writeCamString(temp);
	}
	repaint();
    }
    
    //not used
    public void mouseEntered(MouseEvent e) {
    }
    
    //not used
    public void mouseExited(MouseEvent e) {
    }
    
    //not used
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Lets other code ask whether tracking is active.
     */
    public boolean pnpIsOn() {
	return pnp;
    }

}
