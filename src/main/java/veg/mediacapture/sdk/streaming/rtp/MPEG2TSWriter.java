package veg.mediacapture.sdk.streaming.rtp;

/** The packetizer's optional MPEG-2 TS copy of the stream; only its running state is kept here. */
public class MPEG2TSWriter {
    private boolean started;

    /**
     * start and stop only set the flag, so calling either one twice does no harm.
     */
    public void start() { started = true; }

    public void stop() { started = false; }
}
