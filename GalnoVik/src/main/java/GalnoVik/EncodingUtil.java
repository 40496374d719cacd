package GalnoVik;

import javax.media.format.AudioFormat;
import javax.media.rtp.session.RTPSessionManager;

/**
 * The audio encodings that the audio session receives beyond those the RTP stack knows by itself.
 */
public class EncodingUtil {
    // RTP audio payload 6 (RFC 1890): DVI4 at 16000 Hz, mono
    static final int DVI4_16000 = 6;

    public static void Init(RTPSessionManager mgr) {
	mgr.addFormat(new AudioFormat(AudioFormat.DVI_RTP, 16000, 4, 1), DVI4_16000);
    }
}
