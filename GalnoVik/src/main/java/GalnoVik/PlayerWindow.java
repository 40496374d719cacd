package GalnoVik;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;

/**
 * A window that plays one JMF player: it realizes the player, shows its visual component and
 * starts it. An audio player has no visual component, so its window only carries the title.
 */
public class PlayerWindow extends Frame implements ControllerListener {
    Player player;
    Component visual;
    MouseListener mouse;	// registered on the visual component once there is one

    public PlayerWindow(Player p) {
	super("Player");
	player = p;
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    killThePlayer();
		}
	    });
	player.addControllerListener(this);
	player.realize();
    }

    public synchronized void controllerUpdate(ControllerEvent event) {
	if (event instanceof RealizeCompleteEvent) {
	    visual = player.getVisualComponent();
	    if (visual != null) {
		add("Center", visual);
		if (mouse != null) visual.addMouseListener(mouse);
		pack();
	    } else {
		setSize(300, 60);	// room for the title
	    }
	    setVisible(true);
	    player.start();
	}
    }

    public synchronized void regMyMouseListener(MouseListener listener) {
	mouse = listener;
	if (visual != null) visual.addMouseListener(listener);
    }

    public Dimension getPlayerSize() {
	return visual.getSize();
    }

    public void killThePlayer() {
	player.close();
	dispose();
    }
}
