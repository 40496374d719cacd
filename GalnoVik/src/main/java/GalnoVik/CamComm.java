package GalnoVik;

import java.io.IOException;

public class CamComm extends GenComm {
    boolean connected = false;
    camInterface camint;
    String devservHost;
    int tempindex;

    // keep track of last time sent to get unique times
    long lasttime;

    private final static boolean DEBUG = true;

    CamComm(camInterface caller, String address, int port, String type) throws IOException {
	// OK, this has to worry about the host connection
	super(type, address, port);
        if ("UDP".equals(type) || "TCP".equals(type)) {
	    devservHost = address;
	}
	camint = caller;
	if (!"Invalid".equals(address)) {
	     connected=true;
        }
	System.out.println("Connected for addr " + address + " port " + port + " type " + type);
    }

    // this code takes care of formatting the message to be
    // received by the devserv
    // it requires knowledge of what camera index to send messages
    public int writeCamString(String actmov) {
	String command = getLineOne() + camint.getCurrentCamera() + " " + actmov;
	System.out.println("Sending: " + command);
	try {
	    if (connected)
		writeString(command, camint.addressField.getText());
	}
	catch (IOException e) {
	    connected = false;
	    camint.addressField.setText("Invalid");
        }
	return(0);
    }

    // create the first line of a command to be sent to a devserv
    // just format the first  line recording the time and sending host
    private synchronized String getLineOne() {
	long temp = System.currentTimeMillis();
	if (temp <= lasttime) temp = lasttime + 1;
        lasttime = temp;
	return(temp + " " + camint.addressField.getText() + "#");
    }

    public int writeVidString(String actmov) {
	String command = getLineOne() + actmov;
	System.out.println("Sending: " + command);
	try {
	    if (connected)
		writeString(command, camint.addressField.getText());
	}
	catch (IOException e) {
	    connected = false;
	    camint.addressField.setText("Invalid");
        }
	return(0);
    }

    public int writePnpString(String actmov) {
	String command;
	if (camint.pict.pnpIsOn()) {
	    if (actmov.equalsIgnoreCase(""))
		command = "" + camint.getPnpCamera();
	    else 
		command = "" + camint.getPnpCamera() + "@" + actmov;
	}
	else {
	    if (!actmov.equalsIgnoreCase("off"))
		return(0);
	    else 
		command = "";
	}
	return(writeVidString(command));
    }

    // Here is the read auxilliary routines
	// There is lots that could be put into this, but now
	// it does very little
    public int readCamString(int timeout ) {
	// for now we assume only one host connection
	if (!connected) return(-1);
	String msg = readString(timeout);
	if (msg == null) {
	    // note: works for now as this is cleared before a send
	    // and if it doesn't get a response, will stay clear
	    return(0);
	}
	tempindex = 0;
	System.out.println("Message received: " + msg);
	while (tempindex != -1) { // until all the lines are processed
	    String currentLine = getNextSubString(msg, "#");
	    System.out.println("msgindex= " + tempindex + ": " + currentLine);

	    int nextline = tempindex;
	    // now process the substring a delimited piece at a time
	    String currentSub;
	    tempindex = 0;
	    while (tempindex != -1) {
		currentSub = getNextSubString(currentLine, "@");
		System.out.println("Substring: " + currentSub);
	    }
	    tempindex = nextline;
	}
	return(1);
    }

    // returns the substring of the message that is next delimited by delim
    private String getNextSubString(String msg, String delimiter) {
	System.out.println("getNextSubString: index= " + tempindex + "delimiter = " + delimiter);
	int begindex = tempindex;
	if (begindex == -1) return(null);
	int endOfLine = msg.indexOf(delimiter, begindex);
	if (endOfLine == -1) {
	    // no more of these
	    tempindex = -1;
	    return(msg.substring(begindex));
	}
	tempindex = endOfLine + 1;
	System.out.println("getNextSubString3: index= " + tempindex + "delimiter = " + delimiter);
	return(msg.substring(begindex, endOfLine));
    }

    public synchronized void updateLasttime(long newtime) {
	if (newtime > lasttime)
	    lasttime = newtime;
    }
}
