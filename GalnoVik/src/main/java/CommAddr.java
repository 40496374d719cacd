/**
 * Holds an address, port and ttl, all set together by the constructor.
 */
public class CommAddr {
	String address;
	int port;
	int ttl;
	
	public CommAddr(String naddr, int nport, int nttl){
		address = naddr;
		port = nport;
		ttl = nttl;
	}
}
