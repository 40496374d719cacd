/*
 * Stand-in for the old javax.media.rtp.session API, which no registry serves. The work is done by
 * JMF 2.1.1e through com.sun.media.rtp.RTPPSM.RTPSessionMgr.
 */
package javax.media.rtp.session;

import java.net.InetAddress;

import javax.media.rtp.SessionAddress;

public class RTPSessionAddress extends SessionAddress {
    public RTPSessionAddress() {
    }

    public RTPSessionAddress(InetAddress data, int dataPort, InetAddress control, int controlPort) {
        super(data, dataPort, control, controlPort);
    }
}
