/*
 * Sends and receives text messages over one channel chosen by a type string: a TCP connection, a
 * plain UDP socket or a multicast socket. The constructor opens the socket for that type.
 * writeString and readString frame each message: TCP uses a 4-byte length followed by the bytes,
 * and datagrams use a decimal length prefix. Changing the remote address through the two-argument
 * writeString reconnects TCP or switches the multicast group before sending. A separate security
 * path uses getP12 to choose a p12 key and CA file, callMakeConnection to build a MakeConnection,
 * and the nested SecurityInterface dialog to track the result; they share keyreader, cafile, mc,
 * secint and secure.
 */
package GalnoVik;

import LBL.tmp.ConnectionEvent;
import LBL.tmp.ConnectionListener;
import LBL.tmp.NSKeyReader;
import LBL.tmp.UDPHash;
import LBL.tmp.UninitializedP12FileException;

import cif.comm.Comm_Failure_Exception;
import cif.comm.Comm_Flow_Exception;
import cif.comm.Comm_Inactive_Exception;
import cif.comm.Connection;
import cif.toolkit.Bad_Parameter_Exception;
import cif.toolkit.Object_Active_Exception;
import cif.toolkit.Object_Inactive_Exception;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.security.ssl.MakeConnection;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Each instance holds at most one open channel, and the type field decides which of client_sock,
 * dout or mout the read, write and close methods touch.
 */
public class GenComm
{
    /**
     * Matched against "TCPclnt", "TCPsrv", "UDP", "UUM" and "UOM"; any other value leaves every
     * socket unopened.
     */
    public String type = "UDP";   // default to UDP, can change it later.
    private static final	int	DEFAULT_PORT = 6777;	// probably need a better one...
    private String		remoteAddr;
    private Socket		client_sock;
    private DataInputStream	sin;
    private DataOutputStream	sout;
    private int 		port;
    private InetAddress		addr;
    private DatagramSocket 	dout;
    private MulticastSocket 	mout;
    private static final boolean DEBUG = false;
    private static final boolean AKENTI = false;
    private Object hashobj;	// Type is actually UDPHash
    /**
     * Set false at the start of each callMakeConnection and true only in
     * SecurityInterface.success.
     */
    private boolean secure = false;

    private Frame fm;
    public NSKeyReader keyreader;
    /**
     * Chosen in getP12 only while null, and reset to null whenever building the MakeConnection
     * fails, so the next getP12 asks for it again.
     */
    private String cafile;
    /**
     * Pending handshake; SecurityInterface clears it on success or failure, and
     * callMakeConnection's error handlers clear it too.
     */
    private MakeConnection mc;
    private SecurityInterface secint;
    

    /**
     * Prints a command-line hint and ends the JVM with status 0.
     */
    public static void usage() {
	System.out.println("Usage: java MyClient <hostname> [<port>]");
	System.exit(0);
    }

    public GenComm(String type) throws IOException {
	this(type, "localhost");
    }

    public GenComm(String type, String remoteAddress) throws IOException {
	this(type, remoteAddress, DEFAULT_PORT);
    }

    /**
     * An empty address or a port of zero or less returns before resolving anything, leaving addr
     * and every socket null. For UDP an unbound socket is opened and port is used only as the
     * destination in writeString.
     */
    public GenComm(String requestedType, String rmtAddress, int port) throws IOException {
	type = requestedType;
	this.port = port;
	if (rmtAddress.equals("")) return;	// flag for "not connected yet"
						// then we will open up shop later...
	if (port <= 0) return;	//don't connect yet
	remoteAddr = rmtAddress;	// may not be just rmtAddress, but that's up to the specifics

	// Resolving first means an unknown host throws UnknownHostException, an IOException, before
	// any socket is opened.
	addr = InetAddress.getByName(rmtAddress);
	if ((type == "TCPclnt") || (type =="TCPsrv")) {
	    try {
		OpenSock(rmtAddress, port);
	    } catch (IOException e) {
		throw e;
	    }
	} else if (type == "UDP") {
	    dout = new DatagramSocket();
	} else if ((type == "UUM") || (type == "UOM")) {
	    // Multicast types bind locally to the same port they send to, then join the group named by
	    // addr; joinGroup throws if addr is not a multicast address.
	    mout = new MulticastSocket(port);
	    mout.joinGroup(addr);
	} else {
	    // An unknown type is only reported, and the object is still constructed with no socket.
	    System.err.println("Unknown communication type specified "+type);
	    return;
	}
    }


    /**
     * Both TCPclnt and TCPsrv connect outward through this client Socket; failures are printed and
     * rethrown.
     */
    private void OpenSock(String rmtAddress, int port) throws IOException{
	try {
	    client_sock = new Socket(rmtAddress, port);
	    sin = new DataInputStream(client_sock.getInputStream());
	    sout = new DataOutputStream(client_sock.getOutputStream());
	} catch (IOException e) {
	    System.err.println(e);
	    throw e;
	}
    }

    /**
     * Addresses are compared case-insensitively. On a change remoteAddr and addr are updated
     * first, TCP is closed and reconnected to the same port, and multicast leaves the old group
     * and joins the new one. UDP needs nothing more because each packet carries addr.
     */
    public int writeString(String line, String rmtAddress) throws IOException {
	if (!rmtAddress.equalsIgnoreCase(remoteAddr)) {
	    // Kept so leaveGroup targets the group actually joined after addr is overwritten.
	    InetAddress oldAddr = addr;
	    remoteAddr = rmtAddress;
	    addr = InetAddress.getByName(rmtAddress);
	    try {
		if ((type == "TCPclnt") || (type =="TCPsrv")) {
		    // close nulls client_sock, so if OpenSock then fails the object keeps the new address
		    // but has no TCP socket.
		    close();
		    OpenSock(rmtAddress, port);
		} else if ((type == "UUM") || (type == "UOM")) {
		    mout.leaveGroup(oldAddr);
		    mout.joinGroup(InetAddress.getByName(rmtAddress));
		}
	    } catch (IOException e) {
		System.err.println(e);
		throw e;
	    }
	}
	try {
	    return this.writeString(line);
	} catch (IOException e) {
	    System.err.println(e);
	    throw e;
	}
    }

    /**
     * Returns line.length(), the character count rather than the bytes sent. It returns this even
     * after one of the caught communication exceptions has only been logged; only IOException is
     * rethrown.
     */
    public int writeString(String line) throws IOException {
	int len = line.length();

	try {
	    if (false) throw new InterruptedException();

	if ((type == "UDP") || (type == "UUM") || (type =="UOM")) {

	    // datagram payload is "<length> <text>"
	    byte linebytes[] = line.getBytes();
	    String prefix = String.valueOf(linebytes.length);
	    int prefixlen = prefix.length();
	    // The datagram carries the decimal length of the text's bytes, one space, then the text, so
	    // "hello" gives a length of 5, a 1-digit prefix and a 7-byte payload "5 hello".
	    int totallen = linebytes.length + prefixlen + 1;
	    byte msgbytes[] = new byte[totallen];
	    System.arraycopy(prefix.getBytes(), 0, msgbytes, 0, prefixlen);
	    System.arraycopy(" ".getBytes(), 0, msgbytes, prefixlen, 1);
	    System.arraycopy(linebytes, 0, msgbytes, prefixlen+1, linebytes.length);
	    // Sent to addr at the port given to the constructor.
	    DatagramPacket msg = new DatagramPacket(msgbytes, totallen, addr, port);
	    if (type == "UDP") {	    
		dout.send(msg);
	    } else {
		mout.send(msg);
	    }
	    }
	    // TCP framing is a big-endian 4-byte count followed by one byte per char, since writeBytes
	    // keeps only each char's low byte. The count therefore matches the bytes written: "hi"
	    // goes out as 00 00 00 02 'h' 'i'.
	    if ((type == "TCPclnt") || (type =="TCPsrv")) {	    
		sout.writeInt(len);
		sout.writeBytes(line);
		sout.flush();
	    }
	} catch (UnsupportedEncodingException e) {
	    System.err.println(e);
	} catch (IOException e) {
	    System.err.println(e);
	    throw e;
	} catch (Object_Active_Exception a) {
	    System.out.println("CIF.send got Object Active Exception");
	    a.printStackTrace();
	} catch (Object_Inactive_Exception i) {
	    System.out.println("CIF.send got Object Inactive Exception");
	    i.printStackTrace();
	} catch (Comm_Flow_Exception f) {
	    System.out.println("CIF.send got Comm Flow Exception");
	    f.printStackTrace();
	} catch (Comm_Inactive_Exception in) {
	    System.out.println("CIF.send got Comm Inactive Exception");
	    in.printStackTrace();
	} catch (Comm_Failure_Exception  fa) {
	    System.out.println("CIF.send got Comm Failure Exception");
	    fa.printStackTrace();
	} catch (Bad_Parameter_Exception  bp) {
	    System.out.println("CIF.get_connection got Bad Parameter Exception");
	    bp.printStackTrace();
	} catch (InterruptedException ie) {
	    System.out.println("CIF.get_connection got Interrupted Exception");
	    ie.printStackTrace();
	}
	return len;
    }

    /**
     * Returns null on any IOException, including a receive timeout, and on an unknown type. TCP
     * reads the 4-byte count written by writeString and then exactly that many bytes, ignoring
     * timeout. For datagrams timeout becomes SO_TIMEOUT in milliseconds, where 0 waits forever.
     */
    public String readString(int timeout) {
	String rtnline = null;
	try {
	    if ((type == "TCPclnt") || (type == "TCPsrv")) {
		int len = sin.readInt();
		// A negative count is rejected here so it ends in a null result instead of reaching
		// readBytes.
		if (len < 0) throw new IOException("Invalid message length " + len);
		byte temp[] = readBytes(len);
		rtnline = new String(temp);
    } else if ((type == "UDP") || (type == "UUM")){
		// receive truncates any datagram longer than this 1024-byte buffer.
		DatagramPacket msg = new DatagramPacket(new byte[1024], 1024);
		if (type == "UDP") {
		    dout.setSoTimeout(timeout);
		    dout.receive(msg);
		} else {
		    mout.setSoTimeout(timeout);
		    mout.receive(msg);
		}
		rtnline = new String((msg.getData()));
	    } else {
		System.err.println("Attempt to read from socket of unknown type");
	    }
	} catch (IOException e) {
	    System.err.println(e);
	}
	return rtnline;
    }

    /**
     * Loops because one read may return fewer bytes than asked, and throws EOFException if the
     * stream ends early. Capping the initial capacity at 8192 keeps a large count from
     * pre-allocating it all. Example: len 20000 needs at least three reads of up to 8192, 8192 and
     * 3616 bytes.
     */
    private byte[] readBytes(int len) throws IOException {
	ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
	byte chunk[] = new byte[8192];
	int remaining = len;
	while (remaining > 0) {
	    int n = sin.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (n < 0) throw new EOFException();
	    buf.write(chunk, 0, n);
	    remaining -= n;
	}
	return buf.toByteArray();
    }

    /**
     * Closes and nulls only the socket matching type; sin and sout still wrap the closed TCP
     * socket until OpenSock replaces them. An IOException from close is ignored.
     */
    public void close() {
	try {
	    if ((type == "TCPclnt")|| (type == "TCPsrv")) {
		if (client_sock != null) client_sock.close();
		client_sock=null;
	    } else if (type == "UDP") {
		if (dout !=  null) dout.close();
		dout = null;
	    } else if ((type == "UUM") || (type == "UOM")) {
		if (mout != null) mout.close();
		mout = null;
	    }
	} catch (IOException e) {}
    }

    /**
     * Closes every socket that is still non-null, whatever the type.
     */
    protected void finalize() {
	try {
	    if (client_sock != null) client_sock.close();
	    if (dout != null) dout.close();
	    if (mout != null) mout.close();
	} catch (IOException e) {}
    }

    public String getAddress() {
	return(remoteAddr);
    }

    public InetAddress getInetAddress() {
	return(addr);
    }
    /**
     * Unlike the two-argument writeString, this neither reconnects TCP nor changes the multicast
     * group. Afterwards that writeString sees the same address as unchanged and skips
     * reconnecting.
     */
    public void setAddress(String inline) throws IOException {
	remoteAddr = inline;
	addr = InetAddress.getByName(inline);
    }
	/**
	 * Prompts with file dialogs for the p12 file and, only while cafile is null, the CA file. It
	 * then shows a modal password dialog and passes the typed text to readp12Key once CloseDialog
	 * hides it.
	 */
	protected void getP12()
	{
		fm = new Frame();
		FileDialog fd = new FileDialog(fm,"Specify location of p12 certificate file");
		fd.show();
		String p12file = fd.getDirectory() + fd.getFile(); 
		if (cafile == null)
		{
			FileDialog fca = new FileDialog(fm, "Specify location of CA pem file");
			fca.show();
			cafile = fca.getDirectory() + fca.getFile();
		}
		Dialog dpwd = new Dialog(fm, "Enter password to decrypt p12 file",true);
		TextArea lbl = new TextArea("Enter Password to decrypt p12 file", 1, 40,3);
		lbl.setEditable(false);
		dpwd.add("North",lbl);
		Button dismiss = new Button("Accept");
		CloseDialog cd = new CloseDialog(dpwd);
		dismiss.addActionListener(cd);
		dpwd.add("South",dismiss);
		TextField pwd = new TextField(30);
		pwd.setEchoChar('*');
		dpwd.add("Center",pwd);
		dpwd.setLocation(60,100);
		dpwd.pack();
		dpwd.show(); // don't worry about returning until accepted
				// as the  modal dialog box blocks until we let go.
		readp12Key(p12file, pwd.getText());
			
	}
	/**
	 * Loads only when keyreader is null, so a call with another file keeps the earlier key;
	 * SecurityInterface clears keyreader before getP12 for this reason. Every failure is printed
	 * and leaves keyreader null, which callMakeConnection and SecurityInterface treat as not
	 * initialized.
	 */
	private void readp12Key(String p12file, String passwd)
	     {
		 try 
		 {
		  if (keyreader == null)
		  {

		      keyreader = new NSKeyReader();
		      keyreader.readP12File(p12file,passwd);
		  }
		 }
		 catch (ClassNotFoundException x)
			{
			System.out.println("Class not found");
			x.printStackTrace();
			keyreader = null;
			}
		catch (FileNotFoundException fnf)
			{
			System.out.println("File not found");
			fnf.printStackTrace();
			keyreader = null;
			}
		catch (IOException iox)
			{
			System.out.println("IO exception");
			iox.printStackTrace();
			keyreader = null;
			}
		catch (IllegalAccessException ilx)
			{
			System.out.println("illegal access exception");
			ilx.printStackTrace();
			keyreader = null;
			}
		catch (InstantiationException ins)
			{
			System.out.println("Instantiation exception");
			ins.printStackTrace();
			keyreader = null;
			}
		 catch (PKCSParsingException e)
		{
		 System.out.println("PKCS Parsing exception");
		    e.printStackTrace();
    	    keyreader = null;
		}
		catch (PKCSException ep)
		{
			System.out.println("PKCS  exception, bad password???");
			 ep.printStackTrace();
   	    	keyreader = null;
		}
		catch (NoSuchAlgorithmException esa)
		{
			System.out.println("NoSuchAlgorithm exception");
			esa.printStackTrace();
   	    	keyreader = null;
		}
    	}
	/**
	 * Needs both cafile and keyreader; without them it only reports failure to secint, if one is
	 * registered. The UDPHash is created once and reused across calls. mc is built from the key's
	 * certificate and private key but not started: SecurityInterface adds itself as listener and
	 * calls run. Every caught failure nulls mc and cafile.
	 */
	private void callMakeConnection()
	{
	// Reset first so a new attempt is not treated as secure until SecurityInterface.success sets
	// it again.
	secure = false;			
		if (cafile != null  && keyreader != null)
		{
	    try {
		if (hashobj == null)
		{
			hashobj = new UDPHash();
		}
		// the secure handshake uses the port just below the data port
		mc = new MakeConnection(remoteAddr, port-1,
			keyreader.getX509Certificate(),keyreader.getPrivateKey(), 
			cafile,(UDPHash)hashobj);

	    }
		catch (CertificateException e)
		{
				System.out.println("Certificate exception");
				e.printStackTrace();		
				mc = null;
				cafile = null;
		}
		catch (PKCSException ep)
		{
			System.out.println("PKCS  exception, bad password???");
			 ep.printStackTrace();		
			mc = null;
			cafile = null;
		}
		catch (NoSuchAlgorithmException esa)
		{
			System.out.println("NoSuchAlgorithm exception");
			esa.printStackTrace();		
			mc = null;
			cafile = null;
		}
		catch (FileNotFoundException fnf)
		{
			System.out.println("File not found");
			fnf.printStackTrace();		
			mc = null;
			cafile = null;
		}
		catch (UninitializedP12FileException uea)
		{
			System.out.println("UninitializedP12File exception");
			 uea.printStackTrace();		
			mc = null;
			cafile = null;
		}
	    catch (ClassNotFoundException x)
		{
			System.out.println("Class not found");
			x.printStackTrace();
			mc = null;
			cafile = null;
		}
		catch (IOException iox)
		{
			System.out.println("IO exception");
			iox.printStackTrace();
			cafile = null;
			mc = null;
		}
		catch (IllegalAccessException ilx)
		{
			System.out.println("illegal access exception");
			ilx.printStackTrace();
			cafile = null;
			mc = null;
		}
		catch (InstantiationException ins)
		{
			System.out.println("Instantiation exception");
			ins.printStackTrace();
			mc = null;
			cafile = null;
		}
		}
		else
		{
			System.out.println("call to make connection without having initialized");
			if (secint != null)
				secint.failure();
		}
	}
	   /**
    *  the following declares a class to handle dialog box closings
    */
   protected class CloseDialog implements ActionListener
      {
       Dialog dialog;
      CloseDialog(Dialog dialog)
         {
          this.dialog = dialog;
         }
      /**
       * Hiding the modal dialog releases the show call blocked in getP12, which then reads the
       * password field.
       */
      public void actionPerformed(ActionEvent e)
        {
	dialog.setVisible(false);
        }
      }
 /**
  * Non-modal dialog showing the handshake state and the key's CN; its Change Users button reruns
  * the key and connection setup. The constructor registers itself as owner.secint so
  * callMakeConnection can report a missing key or CA file to it.
  */
 public static class SecurityInterface extends Dialog implements ConnectionListener, ActionListener      
	{
	private GenComm owner;
	private Button indicator;
	private TextField username;
	// indicator has three states, yellow = uninitialized, green = success, red = failed
	// the Change Users button brings up file dialog box where you can change the p12 file for another user.
	// the text box is not editable but shows the name of the  current user
	SecurityInterface(GenComm owner,Frame fsec)
	{
	super(fsec,"Security Information");
	this.owner = owner;
	owner.secint = this;
	indicator = new Button("Waiting");
	indicator.setBackground(Color.yellow);
	indicator.setForeground(Color.black);
	this.add("West",indicator);
	// With no key loaded, the dialog starts in the failed state rather than waiting.
	if (owner.keyreader != null)
	{
		username = new TextField(owner.keyreader.getCN());
	}
	else
	{
		username = new TextField("unknown");
		indicator.setBackground(Color.red);
		indicator.setLabel("Failure");
	}
	username.setEditable(false);
	this.add("Center",username);
	Button change = new Button("Change Users");
	change.addActionListener(this);
	this.add("South",change);
	this.pack();
   show();
	}
	/**
	 * Called by mc when the handshake succeeds: it marks owner secure, detaches this listener and
	 * drops mc.
	 */
	public void success(ConnectionEvent evt)
	{
		owner.secure = true;
		owner.mc.removeConnectionListener(this);
		owner.mc = null;
		if (DEBUG)
			System.out.println("Security interface got connection success too");
		indicator.setBackground(Color.green);
		indicator.setLabel("Secure");
	}
	
	public void failure(ConnectionEvent evt)
	{
		failure();
	}
	/**
	 * Shared by the listener callback and callMakeConnection's uninitialized branch; mc may be
	 * null there, hence the check before removing the listener.
	 */
	public void failure()
	{
		if (DEBUG)
			System.out.println("Security Interface got connection failure");
		indicator.setBackground(Color.red);
		indicator.setLabel("Failed");
		username.setText("unknown");
		if (owner.mc != null)
		{
			owner.mc.removeConnectionListener(this);
		}
		owner.mc = null;
	}
	/**
	 * Runs on the AWT event thread. It clears keyreader so readp12Key will load the newly chosen
	 * file, prompts through getP12, builds mc, and calls run directly on this thread.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (DEBUG)
			System.out.println("Got a request to change users");
		owner.keyreader = null;
		indicator.setBackground(Color.yellow);
		indicator.setLabel("Waiting");
		username.setText("unknown");
		owner.getP12();
		if (owner.keyreader != null)
		{
			username.setText(owner.keyreader.getCN());
		}
		owner.callMakeConnection();
		if (owner.mc != null)
		{
			// The listener is added before run so the outcome callback reaches this dialog.
			owner.mc.addConnectionListener(this);
		owner.mc.run();
		}
	}
	}
private static final boolean USE_CIF = false;
private Connection cifconn;
private static final int CIFPORT = 7775;

}
