/*
 * Shows a drop-down of camera numbers and reports changes through CamComm: a "view" panel sends a
 * camera command on the video channel, a "pnp" panel sends an empty string on the
 * picture-in-picture channel, and other ids send nothing.
 */
package GalnoVik;

import java.awt.Choice;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class camSelect extends Panel implements ItemListener
  {

	Choice select;
	int numcams;
	int curcam;
	CamComm camcomm;
	String id;
	private static final boolean DEBUG = false;

  	camSelect(int num, String type, CamComm comm)
    	{
		int i = 0;

		numcams = num;
		select = new Choice();
		add(select);
		camcomm = comm;
		id = type;

		curcam = 1;  // start on cam 1
		select.addItemListener(this);
		// Post-increment makes the labels run from 1 to num, e.g. num 3 adds "1", "2", "3"; num 0
		// adds none.
		while (i++ < num)
		{
			select.addItem(String.valueOf(i));
		}

						

    	}
 
  public void paint(Graphics g)
  {
   
  }	


  public void itemStateChanged(ItemEvent e)
    {
	// Index 0 is camera 1, matching the labels the constructor added.
	int newcam = 1 + select.getSelectedIndex();
	String temp;

	// cameras have to be numbered consecutively
	if (newcam != curcam)
	{		
		curcam = newcam;
		// tells server which cam we are using
		if (id.equalsIgnoreCase("view")) {

			temp = "cam A " + curcam + " A";
			camcomm.writeVidString(temp);
		} else if (id.equalsIgnoreCase("pnp")) {
			temp = "";
			camcomm.writePnpString(temp);

		}
	}

     }

  public int getCurrentCamera()
    {
	
	return curcam;
    }

  public void setCurrentCamera(int camnum)
    {
	if (camnum > numcams)
    	{
		System.out.println("camSelect.setCurrentCamera() Error: "
		        + "Requested camera " + camnum + " doesn't exist");
		return;
	}
		
	// curcam is updated before selecting, so a later item event for this camera sends no command.
	curcam = camnum;
	select.select(String.valueOf(camnum));

	return;
    }

  public void changeNumCams(int newnum)
    {
	//make sure curcam is right, set to one if not
	if (curcam > newnum)
		setCurrentCamera(1);
	if (newnum > numcams)
	{
		int i = 1 + numcams;
		while (i <= newnum)
		{
			select.addItem(String.valueOf(i));
			i++;
		}
	}
	else if (newnum < numcams)
	{
		// Removes from the last index down to newnum, e.g. going from 5 cameras to 3 removes
		// indexes 4 then 3.
		int i = numcams - 1;
		while (i >= newnum)
		{
			select.remove(i);
			i--;
		}
	}
	numcams = newnum;
	return;
    }  
}
