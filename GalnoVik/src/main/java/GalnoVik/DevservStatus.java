package GalnoVik;

import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DevservStatus extends GenComm implements Runnable {
    camInterface camint;
    String devservHost;
    String statusAddr;
    int statusPort;
    private final static boolean DEBUG = true;
    DevservInfo  devInfo; //  for passing to camint

    Hashtable devservHash = new Hashtable();
    
    // variable to set so brings up tab after creating first time
    // may want to do something to delete if not used after 
    // both delete tab and reverse this variable
    boolean newdevserv = false;
    
    DevservStatus(camInterface caller, String address, int port, String type) throws IOException {
	super(type, address, port);  // open the connection
        statusAddr = address;
	statusPort = port;
	camint = caller;
	System.out.println("Connected for addr " + address + " port " + port + 
			   " type " + type);
    }

    // if this thread exits anything that goes wrong should just be dropped
	// default is NO timeout
    public void run() {
	for (;;) {
	    readDevString(0);
	}
    }

    public int readDevString(int timeout) {
	String msg = readString(timeout);
	if (msg == null) {
	    // note: works for now as this is cleared before a send
	    // and if it doesn't get a response, will stay clear
	    return(0);
	}
	System.out.println("Message received: " + msg);
	// break the message into seperate pieces line by line
	StringTokenizer stmsg = new StringTokenizer(msg, "#", false);

	// be nice and check the number of lines
	if (stmsg.countTokens() < 5) {
	    System.out.println("Something wrong received a devserv description of less than 5 lines");
	    return(0);
	}
	
	// process line 1
	// this line includes get and set the timestamp, store it in 
	// the right place, we have to set the correct one up
	try {
	    processLine1(stmsg.nextToken());
	    processLine2(stmsg.nextToken());
	    processLine3(stmsg.nextToken());
	    processLine4(stmsg.nextToken());
	    processLine5(stmsg.nextToken());

	} catch (GalnoVikMsgFormatException e) {
	    System.out.println("Bad devserv multicast description message format: " + e.getMessage());
	    return(0);
	}

	// made sure the DevservInfo is now right

	// lineNo indexes number of lines for debugging
	int lineNo = 6;

	// set the number of devices.
	devInfo.setDeviceNumber(stmsg.countTokens());
	System.out.println("Number of devices is " + devInfo.numDevices);
	// OK, so now we continue reading lines and parsing - lots of work
	int currentDev = 0;

	while(stmsg.hasMoreTokens()) {
	    String currentLine = stmsg.nextToken();
	    currentDev++;
	    lineNo++;
	    System.out.println("msgline " + lineNo + ": " + currentLine);
            StringTokenizer stline = new StringTokenizer(currentLine, "@", false);
	    if (stline == null)
		break;
	    int dofNo = 0;
	    // set the dof
	    devInfo.devices[currentDev - 1].setNumbDOFs(stline.countTokens());

	    while (stline.hasMoreTokens()) {
		String currentDof = stline.nextToken();
		dofNo++;
		StringTokenizer stdof = new StringTokenizer(currentDof);
		// on the first dof we get the device info, on all we get the dof
		if (dofNo == 1) {
		    try {
			devInfo.devices[currentDev - 1].setType(stdof.nextToken());
			devInfo.devices[currentDev - 1].setUnitNumber(Integer.parseInt(stdof.nextToken()));
			stdof.nextToken("\"");
			devInfo.devices[currentDev - 1].setUnitDescription(stdof.nextToken());
			// step over the closing quote, back to blank-separated tokens
			stdof.nextToken(" ");
		    }
		    catch (NoSuchElementException e) {
			System.out.println("Incorrect message format for line 1 of a device in the devserv description message");
			return(0);
		    }
		    devInfo.devices[currentDev - 1].print();
		}
		try {
		    devInfo.devices[currentDev - 1].DOFs[dofNo - 1].setName(stdof.nextToken());
		    if (devInfo.devices[currentDev - 1].DOFs[dofNo -1].getName().equals("pnp"))
			devInfo.devices[currentDev - 1].DOFs[dofNo -1].setFeature(stdof.nextToken());
		}
		catch (NoSuchElementException e) {
		    System.out.println("Incorrect message format for dof name of a device in the devserv description message");
		    return(0);
		}
		int valNo = 0;
		while (stdof.hasMoreTokens()){
		    String val = stdof.nextToken();
		    // This just strips off some of the special characters, it drops the
		    // part with the param name right now
		    if (val.equals("on"))
			devInfo.devices[currentDev - 1].DOFs[dofNo -1].setValue(valNo, 1.0);
		    else if (val.equals("off"))
			devInfo.devices[currentDev - 1].DOFs[dofNo -1].setValue(valNo, 0.0);
		    else try {
			devInfo.devices[currentDev - 1].DOFs[dofNo -1].setValue(valNo, (Double.valueOf(val)).doubleValue());
		    }
		    catch (NumberFormatException e) {
			System.out.println("Incorrect value " + val + " for a dof in the devserv description message");
			return(0);
		    }
		    valNo++;
		}
		devInfo.devices[currentDev - 1].DOFs[dofNo -1].setNumbValues(valNo);
		devInfo.devices[currentDev - 1].DOFs[dofNo -1].printDof();
	    }
	}
	if (newdevserv) {
	    camint.reconfigure(devInfo);
	    newdevserv = false;
	}
	// this passes on the complete info, or new availability for devserv
	camint.updateStatus(devInfo);
	return(1);
    }

    // note these are all built from the TCP/UDP comm over the GalnoVikMsg -
    // by putting them here, you just have to keep in mind that this is run in
    // a seperate thread, and the synchronization is done on the Comm and possibly
    // Param in the background, and make sure not to call swing GUI stuff from this code

    private void processLine1(String line) throws GalnoVikMsgFormatException {
	StringTokenizer stline = new StringTokenizer(line, " ");
	if (stline.countTokens() != 3) {
	    System.out.println("Something odd, line 1 has " + stline.countTokens() + " tokens");
	    throw new GalnoVikMsgFormatException("line 1 too few fields");
	}
	System.out.println("Message length = " + stline.nextToken());
	long tempTime = Long.parseLong(stline.nextToken());
	String tempServName = stline.nextToken();
	// check to make sure this is a new DevservInfo
	devInfo = (DevservInfo)devservHash.get(tempServName);
	if (devInfo == null) {
	    // the devinfo doesn't exist, add it
	    devInfo = new DevservInfo();
	    devservHash.put(tempServName, devInfo);
	    System.out.println("Needed to add a new hash table entry for " + tempServName);
	    newdevserv = true;
	}
	devInfo.lastTimestamp = tempTime;
	// make sure that the main comm handler knows about time sent
	camint.comm.updateLasttime(tempTime);

	devInfo.setServerName(tempServName);
	System.out.println("Server = " + devInfo.getServerName() + 
			   ", last timestamp = " + devInfo.lastTimestamp);
    }

    // for the moment this function has been neutered as you only get
    // one of the two choices
    private void processLine2(String line) throws GalnoVikMsgFormatException {
	StringTokenizer stline = new StringTokenizer(line, " ");
	if (stline.countTokens() != 1) {
	    System.out.println("Something odd, line 2 has " + stline.countTokens() + " tokens");
	    throw new GalnoVikMsgFormatException("line 2 wrong number of fields");
	}
	System.out.println("Message Type: " + stline.nextToken());
    }

    // get the description
    private void processLine3(String line) throws GalnoVikMsgFormatException {
	StringTokenizer stline = new StringTokenizer(line, "\"");
	if (stline.countTokens() != 2) {
	    System.out.println("Something odd, line 3 has " + stline.countTokens() + " tokens");
	    throw new GalnoVikMsgFormatException("line 3 wrong number of fields");
	}
	devInfo.setDescription(stline.nextToken());
	System.out.println("Devserv Description: " + devInfo.getDescription());
    }

    private void processLine4(String line) throws GalnoVikMsgFormatException {
	StringTokenizer stline = new StringTokenizer(line, " ");
	if (stline.countTokens() != 2) {
	    System.out.println("Something odd, line 4 has " + stline.countTokens() + " tokens");
	    throw new GalnoVikMsgFormatException("line 4 wrong number of fields");
	}
	devInfo.setMediaInfo(stline.nextToken());
	devInfo.setMediaHost(stline.nextToken());
	System.out.println("Video address: " + devInfo.getMediaInfo() + " media host : " + devInfo.getMediaHost());
    }

    // this is the last command and status - use it
    private void processLine5(String line) throws GalnoVikMsgFormatException {
	StringTokenizer stline = new StringTokenizer(line, "\"");
	if (stline.countTokens() != 2) {
	    System.out.println("Something odd, line 5 has " + stline.countTokens() + " fields");
	    throw new GalnoVikMsgFormatException("line 5 wrong number of fields");
	}
	System.out.println("Last Command: " + stline.nextToken());
	// reset stline to the next sendor
	// again a bit lazy with no exception thrown
	stline.nextToken(" ");
	if (stline.countTokens() != 2) {
	    System.out.println("Something odd, line 5 has " + (1 + stline.countTokens()) + " fields");
	    throw new GalnoVikMsgFormatException("line 5 wrong number of fields");
	}
	devInfo.setLastCmdHost(stline.nextToken());
	// get the time stamp to update
	long temptime = Long.parseLong(stline.nextToken());
	System.out.println("From : " + devInfo.getLastCmdHost() + "  At time : " + temptime);
	camint.comm.updateLasttime(temptime);
    }

    // if we need to have full info, this will give it w/o synchronization
    public DevservInfo getDevservInfo(String name) {
	return((DevservInfo)devservHash.get(name));
    }

}
