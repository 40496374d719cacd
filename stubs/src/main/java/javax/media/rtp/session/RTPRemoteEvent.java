/*
 * Stand-in for the old javax.media.rtp.session API, which no registry serves. The work is done by
 * JMF 2.1.1e through com.sun.media.rtp.RTPPSM.RTPSessionMgr.
 */
package javax.media.rtp.session;

public class RTPRemoteEvent extends RTPEvent {
    private final RTCPReport report;

    public RTPRemoteEvent(RTPSessionManager source, RTCPReport report) {
        super(source);
        this.report = report;
    }

    public RTCPReport getReport() {
        return report;
    }
}
