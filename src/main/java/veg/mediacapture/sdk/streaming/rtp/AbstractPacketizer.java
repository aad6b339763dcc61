/*
 * Base for packetizers that read encoded media from is and send it over UDP as RTP. A subclass
 * writes its payload into buffer from byte 12 on and calls send. The RtpSocket then writes the
 * 12-byte header, advances the sequence number and sends the packet to the address set by
 * setDestination. SenderReport sends RTCP sender reports to the RTCP port under the same SSRC, and
 * Statistics keeps a running average over a fixed window for subclasses.
 */
package veg.mediacapture.sdk.streaming.rtp;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.mp4.MP4Config;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;

/**
 * Reads a media byte stream from {@code is} and sends it as RTP (RFC 3550) packets: the subclass
 * fills {@code buffer} from byte 12 on and calls send(length); this class writes the RTP header.
 */
public abstract class AbstractPacketizer {
    /**
     * A payload of 1400 bytes plus the 12-byte header stays under a typical 1500-byte Ethernet
     * MTU.
     */
    protected static final int MAXPACKETSIZE = 1400;

    public InputStream is = null;
    /**
     * The first 12 bytes are reserved for the RTP header that RtpSocket.send writes.
     */
    protected byte[] buffer = new byte[MAXPACKETSIZE + 12];
    protected RtpSocket socket = new RtpSocket();
    protected SenderReport report = new SenderReport();
    protected long ts = 0;
    protected int m_state = 0;
    public MP4Muxj mp4muxHRV = null;
    public MP4Muxj mp4muxLRV = null;
    public InternalDataCallback media_callback = null;
    public MP4Config mconfig = null;
    public MediaCaptureConfig mConfigMain = null;
    public int mbitrate = 0;

    public void setDestination(InetAddress dest, int rtpPort, int rtcpPort) {
        socket.dest = dest;
        socket.port = rtpPort;
        report.dest = dest;
        report.port = rtcpPort;
        // The report uses the RTP socket's SSRC so the receiver matches its reports to this
        // stream.
        report.ssrc = socket.ssrc;
    }

    /** Sends the first length bytes of buffer (RTP header included) as one packet. */
    protected void send(int length) throws IOException {
        socket.send(buffer, length);
    }

    public abstract void start(long start_time) throws IOException;

    public abstract void stop();

    public abstract void pause();

    public abstract boolean is_data_ready();

    /** The RTP session: sequence numbers, timestamp (90 kHz or the audio rate) and marker bit. */
    protected static class RtpSocket {
        InetAddress dest;
        int port;
        private int seq = 0;
        private long timestamp = 0;
        private boolean marker = false;
        private final int ssrc = new java.util.Random().nextInt();
        private DatagramSocket udp;

        public void updateTimestamp(long ts) { timestamp = ts; }

        public void markNextPacket() { marker = true; }

        void send(byte[] buf, int length) throws IOException {
            // 0x80 sets version 2 with no padding, no extension and no CSRCs.
            buf[0] = (byte) 0x80;
            // The top bit is the marker and the low bits carry dynamic payload type 96, the same
            // type H264Stream's SDP declares.
            buf[1] = (byte) ((marker ? 0x80 : 0) | 96);
            buf[2] = (byte) (seq >> 8);
            buf[3] = (byte) seq;
            for (int i = 0; i < 4; i++) {
                // Only the low 32 bits of timestamp are sent, in big-endian order.
                buf[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                buf[8 + i] = (byte) (ssrc >> (24 - 8 * i));
            }
            // Sequence numbers wrap at 16 bits, so 65535 is followed by 0.
            seq = (seq + 1) & 0xFFFF;
            // The marker applies to one packet only, the one sent after markNextPacket.
            marker = false;
            // The header is still written and seq still advanced when no destination is set; the
            // packet is simply not sent.
            if (dest == null) return;
            // The socket is created on first send, on whatever local port the system picks.
            if (udp == null) udp = new DatagramSocket();
            udp.send(new DatagramPacket(buf, length, dest, port));
        }
    }

    /** The RTCP sender report that ties the RTP timestamp to the wall clock. */
    protected static class SenderReport {
        InetAddress dest;
        int port;
        private long rtpTs, ntpTs;
        int ssrc;
        private DatagramSocket udp;

        public void setRtpTimestamp(long ts) { rtpTs = ts; }

        public void setNtpTimestamp(long ts) { ntpTs = ts; }

        public void send() throws IOException {
            byte[] b = new byte[28];
            b[0] = (byte) 0x80;
            // Packet type 200 marks an RTCP sender report.
            b[1] = (byte) 200;
            // The length counts 32-bit words minus one, so 28 bytes gives 7 - 1 = 6.
            b[3] = 6;
            // ntpTs is in nanoseconds and is split into whole seconds and a 32-bit fraction. For
            // 1.5 s, secs = 1 and frac = (500000000 << 32) / 10^9 = 2^31. The shifted remainder
            // stays below 2^62, so it fits in a long.
            long secs = ntpTs / 1000000000L, frac = ((ntpTs % 1000000000L) << 32) / 1000000000L;
            for (int i = 0; i < 4; i++) {
                b[8 + i] = (byte) (secs >> (24 - 8 * i));
                b[12 + i] = (byte) (frac >> (24 - 8 * i));
                b[16 + i] = (byte) (rtpTs >> (24 - 8 * i));
                // Bytes 20 to 27, the packet and octet counts, stay zero.
                b[4 + i] = (byte) (ssrc >> (24 - 8 * i));
            }
            if (dest == null) return;
            if (udp == null) udp = new DatagramSocket();
            udp.send(new DatagramPacket(b, b.length, dest, port));
        }
    }

    /** A running average of the last values pushed. */
    protected static class Statistics {
        /**
         * The window holds 50 values; the oldest is overwritten first.
         */
        private final long[] values = new long[50];
        private int count = 0, index = 0;

        public void push(long value) {
            values[index] = value;
            index = (index + 1) % values.length;
            if (count < values.length) count++;
        }

        public long average() {
            if (count == 0) return 0;
            long sum = 0;
            // Before the window fills, slots 0 to count-1 are exactly the pushed values, so
            // pushing 10 and 20 gives an average of 15.
            for (int i = 0; i < count; i++) sum += values[i];
            return sum / count;
        }
    }
}
