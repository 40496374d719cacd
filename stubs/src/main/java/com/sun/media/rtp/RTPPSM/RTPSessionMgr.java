/*
 * Stand-in for the old RTP session manager of the javax.media.rtp.session API, which no registry
 * serves. It hands all the work on to JMF 2.1.1e's com.sun.media.rtp.RTPSessionMgr, and turns
 * JMF's participants, streams, reports and events into the old API's types. One JMF object always
 * comes back as the same old object, so callers may compare them with ==.
 */
package com.sun.media.rtp.RTPPSM;

import java.io.IOException;
import java.net.InetAddress;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.media.Format;
import javax.media.protocol.DataSource;
import javax.media.rtp.EncryptionInfo;
import javax.media.rtp.InvalidSessionAddressException;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.ReceptionStats;
import javax.media.rtp.RemoteListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.SessionListener;
import javax.media.rtp.event.ActiveReceiveStreamEvent;
import javax.media.rtp.event.InactiveReceiveStreamEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.ReceiverReportEvent;
import javax.media.rtp.event.RemoteEvent;
import javax.media.rtp.event.RemotePayloadChangeEvent;
import javax.media.rtp.event.SenderReportEvent;
import javax.media.rtp.event.SessionEvent;
import javax.media.rtp.event.StreamMappedEvent;
import javax.media.rtp.event.TimeoutEvent;
import javax.media.rtp.rtcp.Feedback;
import javax.media.rtp.rtcp.ReceiverReport;
import javax.media.rtp.rtcp.Report;
import javax.media.rtp.rtcp.SenderReport;
import javax.media.rtp.rtcp.SourceDescription;
import javax.media.rtp.session.*;

public class RTPSessionMgr implements RTPSessionManager, ReceiveStreamListener, SessionListener,
        RemoteListener {

    private static final IdentityHashMap seen = new IdentityHashMap();

    private final com.sun.media.rtp.RTPSessionMgr jmf = new com.sun.media.rtp.RTPSessionMgr();
    private final Vector recvListeners = new Vector();
    private final Vector sessionListeners = new Vector();
    private final Vector remoteListeners = new Vector();
    private SourceDescription[] sdes;
    private double bandwidth, rtcpFraction;

    public RTPSessionMgr() {
        jmf.addReceiveStreamListener(this);
        jmf.addSessionListener(this);
        jmf.addRemoteListener(this);
    }

    public void addRecvStreamListener(RTPRecvStreamListener listener) {
        recvListeners.addElement(listener);
    }

    public void addSessionListener(RTPSessionListener listener) {
        sessionListeners.addElement(listener);
    }

    public void addRemoteListener(RTPRemoteListener listener) {
        remoteListeners.addElement(listener);
    }

    public void addFormat(Format format, int payload) {
        jmf.addFormat(format, payload);
    }

    public String generateCNAME() {
        return jmf.generateCNAME();
    }

    /** Keeps the source description and bandwidth for startSession. */
    public void initSession(RTPSessionAddress local, RTCPSourceDescription[] sdes,
                            double bandwidth, double rtcpFraction) {
        this.sdes = sdes;
        this.bandwidth = bandwidth;
        this.rtcpFraction = rtcpFraction;
    }

    /**
     * Joins the session through JMF's RTPManager calls, which join a multicast group; a unicast
     * session is received on this host.
     */
    public void startSession(RTPSessionAddress session, int ttl, EncryptionInfo encryption)
            throws IOException, RTPSessionManagerException {
        InetAddress address = session.getDataAddress();
        SessionAddress target = new SessionAddress(address, session.getDataPort(), ttl);
        SessionAddress local = address.isMulticastAddress() ? target
            : new SessionAddress(InetAddress.getLocalHost(), session.getDataPort());
        try {
            jmf.initialize(new SessionAddress[] { local }, sdes, bandwidth, rtcpFraction,
                           encryption);
            jmf.addTarget(target);
        } catch (InvalidSessionAddressException e) {
            throw new RTPSessionManagerException(e.getMessage());
        }
    }

    public Vector getActiveParticipants() {
        return wrapAll(jmf.getActiveParticipants());
    }

    public Vector getPassiveParticipants() {
        return wrapAll(jmf.getPassiveParticipants());
    }

    /** Says BYE and closes the session that startSession began. */
    public void closeSession(String reason) {
        jmf.removeTargets(reason);
        jmf.dispose();
    }

    public void update(ReceiveStreamEvent e) {
        RTPRecvStream stream = (RTPRecvStream) wrap(e.getReceiveStream());
        RTPRecvStreamEvent old;
        if (e instanceof NewReceiveStreamEvent) old = new NewRecvStreamEvent(this, stream);
        else if (e instanceof StreamMappedEvent) old = new RecvStreamMappedEvent(this, stream);
        else if (e instanceof ActiveReceiveStreamEvent) old = new ActiveRecvStreamEvent(this, stream);
        else if (e instanceof InactiveReceiveStreamEvent)
            old = new InactiveRecvStreamEvent(this, stream);
        else if (e instanceof RemotePayloadChangeEvent) old = new PayloadChangeEvent(this, stream);
        else if (e instanceof javax.media.rtp.event.ByeEvent) old = new ByeEvent(this, stream);
        else if (e instanceof TimeoutEvent) old = new TimeOutEvent(this, stream);
        else return;
        Object[] listeners = recvListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((RTPRecvStreamListener) listeners[i]).update(old);
    }

    public void update(SessionEvent e) {
        RTPSessionEvent old;
        if (e instanceof javax.media.rtp.event.NewParticipantEvent)
            old = new NewParticipantEvent(this);
        else if (e instanceof javax.media.rtp.event.LocalCollisionEvent)
            old = new LocalCollisionEvent(this);
        else return;
        Object[] listeners = sessionListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((RTPSessionListener) listeners[i]).update(old);
    }

    public void update(RemoteEvent e) {
        RTPRemoteEvent old;
        if (e instanceof SenderReportEvent)
            old = new RecvSenderReportEvent(this,
                (RTCPSenderReport) wrap(((SenderReportEvent) e).getReport()));
        else if (e instanceof ReceiverReportEvent)
            old = new RecvReceiverReportEvent(this,
                (RTCPReceiverReport) wrap(((ReceiverReportEvent) e).getReport()));
        else return;
        Object[] listeners = remoteListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((RTPRemoteListener) listeners[i]).update(old);
    }

    /** The old object for a JMF participant, stream or report; report blocks are made anew. */
    static synchronized Object wrap(Object o) {
        if (o == null) return null;
        if (o instanceof Feedback) return new OldFeedback((Feedback) o);
        Object old = seen.get(o);
        if (old == null) {
            // JMF's streams are also their sender reports
            if (o instanceof SenderReport) old = new OldStream((Report) o);
            else if (o instanceof ReceiverReport) old = new OldReceiverReport((Report) o);
            else old = new OldParticipant((Participant) o);
            seen.put(o, old);
        }
        return old;
    }

    static Vector wrapAll(Vector v) {
        if (v == null) return null;
        Vector old = new Vector(v.size());
        for (int i = 0; i < v.size(); i++)
            old.addElement(wrap(v.elementAt(i)));
        return old;
    }

    static Vector sdes(Vector v) {
        if (v == null) return null;
        Vector old = new Vector(v.size());
        for (int i = 0; i < v.size(); i++) {
            SourceDescription d = (SourceDescription) v.elementAt(i);
            old.addElement(new RTCPSourceDescription(d.getType(), d.getDescription(),
                                                     d.getFrequency(), d.getEncrypted()));
        }
        return old;
    }

    static class OldParticipant implements RTPParticipant {
        final Participant p;

        OldParticipant(Participant p) {
            this.p = p;
        }

        public String getCNAME() {
            return p.getCNAME();
        }

        public Vector getStreams() {
            return wrapAll(p.getStreams());
        }

        public Vector getReports() {
            return wrapAll(p.getReports());
        }

        public Vector getSourceDescription() {
            return sdes(p.getSourceDescription());
        }
    }

    static class OldReport implements RTCPReport {
        final Report r;

        OldReport(Report r) {
            this.r = r;
        }

        public long getSSRC() {
            return r.getSSRC();
        }

        public RTPParticipant getParticipant() {
            return (RTPParticipant) wrap(r.getParticipant());
        }

        public Vector getSourceDescription() {
            return sdes(r.getSourceDescription());
        }

        public Vector getFeedbackReports() {
            return wrapAll(r.getFeedbackReports());
        }
    }

    static class OldReceiverReport extends OldReport implements RTCPReceiverReport {
        OldReceiverReport(Report r) {
            super(r);
        }
    }

    static class OldStream extends OldReport implements RTPRecvStream, RTCPSenderReport {
        OldStream(Report r) {
            super(r);
        }

        private SenderReport sr() {
            return (SenderReport) r;
        }

        public RTCPSenderReport getSenderReport() {
            return (RTCPSenderReport) wrap(((javax.media.rtp.RTPStream) r).getSenderReport());
        }

        public DataSource getDataSource() {
            return ((javax.media.rtp.RTPStream) r).getDataSource();
        }

        public RTPReceptionStats getSourceReceptionStats() {
            final ReceptionStats s = ((ReceiveStream) r).getSourceReceptionStats();
            return new RTPReceptionStats() {
                public int getPDUlost() { return s.getPDUlost(); }
                public int getPDUProcessed() { return s.getPDUProcessed(); }
                public int getPDUMisOrd() { return s.getPDUMisOrd(); }
                public int getPDUInvalid() { return s.getPDUInvalid(); }
                public int getPDUDuplicate() { return s.getPDUDuplicate(); }
            };
        }

        public RTPStream getStream() {
            return (RTPStream) wrap(sr().getStream());
        }

        public long getNTPTimeStampMSW() {
            return sr().getNTPTimeStampMSW();
        }

        public long getNTPTimeStampLSW() {
            return sr().getNTPTimeStampLSW();
        }

        public long getRTPTimeStamp() {
            return sr().getRTPTimeStamp();
        }

        public long getSenderPacketCount() {
            return sr().getSenderPacketCount();
        }

        public long getSenderByteCount() {
            return sr().getSenderByteCount();
        }

        public RTCPFeedback getSenderFeedback() {
            return (RTCPFeedback) wrap(sr().getSenderFeedback());
        }
    }

    static class OldFeedback implements RTCPFeedback {
        final Feedback f;

        OldFeedback(Feedback f) {
            this.f = f;
        }

        public long getSSRC() { return f.getSSRC(); }
        public int getFractionLost() { return f.getFractionLost(); }
        public long getNumLost() { return f.getNumLost(); }
        public long getXtndSeqNum() { return f.getXtndSeqNum(); }
        public long getJitter() { return f.getJitter(); }
        public long getLSR() { return f.getLSR(); }
        public long getDLSR() { return f.getDLSR(); }
    }
}
