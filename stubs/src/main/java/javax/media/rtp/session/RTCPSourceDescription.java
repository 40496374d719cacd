/*
 * Stand-in for the old javax.media.rtp.session API, which no registry serves. The work is done by
 * JMF 2.1.1e through com.sun.media.rtp.RTPPSM.RTPSessionMgr.
 */
package javax.media.rtp.session;

import javax.media.rtp.rtcp.SourceDescription;

public class RTCPSourceDescription extends SourceDescription {
    public RTCPSourceDescription(int type, String description, int frequency, boolean encrypted) {
        super(type, description, frequency, encrypted);
    }
}
