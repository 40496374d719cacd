/*
 * Horizontal zoom slider on a canvas: a release maps its x position linearly onto 1x to 12x, sends
 * an absolute zoom command through CamComm, and draws a marker there. Pressing hides the marker
 * until the release redraws it.
 */
package GalnoVik;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class zoomSlider extends Canvas implements MouseListener {
    private boolean drawing = false;
    private int boxX = 10, boxY1 = 8, boxY2 = 20;
    private int rectX1=10, rectY=14, rectX2=187;
    private int zoomSteps = 12;
    private int maxzoomspeed = 20;
    private CamComm camcomm;
    
    private static final boolean DEBUG = false;

    zoomSlider(CamComm comm) {
	addMouseListener(this);
	camcomm = comm;
    }
    
    public Dimension getMinimumSize() {
	return new Dimension(200, 18);
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(200, 22);
    }
    
    public void paint(Graphics g) {
	g.drawLine(rectX1,rectY,rectX2,rectY);	//baseline
	for (int i=0;i<zoomSteps;i++) {
	    // Integer spacing 177/11=16 puts the twelve ticks at x=10 through 186, one pixel short of
	    // the baseline end.
	    int xpos = rectX1 + i*((rectX2-rectX1)/(zoomSteps-1));
	    g.drawLine(xpos,rectY-4,xpos,rectY+4);
	}
	g.drawString("1x",4,9);
	g.drawString("12x",170,9);
	if (drawing) {
	    g.drawLine(boxX,boxY1,boxX,boxY2);	//zoom marker
	}
    }
    
    public void mousePressed(MouseEvent e) {
	drawing = false;
	repaint();
    }
    
    public void mouseReleased(MouseEvent e) {
	drawing = true;
	boxX = e.getX();
	// x=10 gives 1 and x=187 gives 12; x=98 gives 1+11*88/177, about 6.47. A release outside the
	// baseline gives a value below 1 or above 12.
	double curzoom = 1 + (zoomSteps -1.0)*(boxX-rectX1)/(rectX2 - rectX1);
	String temp = "zoom A "+curzoom+" "+maxzoomspeed;
	camcomm.writeCamString(temp);
	repaint();
    }
    
    //not used
    public void mouseExited(MouseEvent e) {
    }
    
    //not used
    public void mouseEntered(MouseEvent e) {
    }
    
    //not used
    public void mouseClicked(MouseEvent e) {
    }
    
    /**
     * Moves the marker by whole tick steps, 16 px each by integer division, without sending a
     * command or setting the marker visible.
     */
    public void modifyZoom(int increment) {
	boxX += increment * (rectX2-rectX1)/(zoomSteps-1);
	repaint();
    }
    
}
