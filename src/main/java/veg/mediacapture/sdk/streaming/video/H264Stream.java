/*
 * Makes VideoStream record H.264 and packetize it with H264Packetizer, and describes the stream as
 * an SDP media block for the RTP port.
 */
package veg.mediacapture.sdk.streaming.video;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

import veg.mediacapture.sdk.streaming.rtp.H264Packetizer;

/** The camera's H.264 stream: VideoStream with the H.264 encoder and packetizer. */
public class H264Stream extends VideoStream {

    public H264Stream(Context ctx) throws IOException {
        super(ctx);
        mVideoEncoder = MediaRecorder.VideoEncoder.H264;
        // Set in the constructor so the packetizer exists before prepare passes it the pipe.
        mPacketizer = new H264Packetizer();
    }

    @Override
    public String generateSessionDescription() throws IllegalStateException, IOException {
        // With RTP port 5004 the block starts "m=video 5004 RTP/AVP 96". Type 96 matches the RTP
        // header, and the clock rate is 90 kHz.
        return "m=video " + getDestinationPorts()[0] + " RTP/AVP 96\r\n" + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1;\r\n";
    }
}
