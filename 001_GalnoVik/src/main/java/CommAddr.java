public class CommAddr {
	String address;
	int port;
	int ttl;
	
	public void CommAddr(String naddr, int nport, int nttl){
		address = naddr;
		port = nport;
		ttl = nttl;
	}
}
