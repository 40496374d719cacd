/*
 * Stand-in for the old javax.media.rtp.session API, which no registry serves. The work is done by
 * JMF 2.1.1e through com.sun.media.rtp.RTPPSM.RTPSessionMgr.
 */
package javax.media.rtp.session;

import java.io.IOException;
import java.util.Vector;

import javax.media.Format;
import javax.media.rtp.EncryptionInfo;

public interface RTPSessionManager {
    void addRecvStreamListener(RTPRecvStreamListener listener);
    void addSessionListener(RTPSessionListener listener);
    void addRemoteListener(RTPRemoteListener listener);
    void addFormat(Format format, int payload);
    String generateCNAME();
    void initSession(RTPSessionAddress local, RTCPSourceDescription[] sdes, double bandwidth,
                     double rtcpFraction) throws RTPSessionManagerException;
    void startSession(RTPSessionAddress session, int ttl, EncryptionInfo encryption)
        throws IOException, RTPSessionManagerException;
    Vector getActiveParticipants();
    Vector getPassiveParticipants();
    void closeSession(String reason);
}
