package veg.mediacapture.sdk.streaming.mp4;

/** The H.264 parameter sets of a stream, base64 encoded, as the packetizer sends them. */
public class MP4Config {
    private final String sps;
    private final String pps;

    /**
     * Both strings are kept as given, with no decoding or checks.
     */
    public MP4Config(String b64sps, String b64pps) {
        sps = b64sps;
        pps = b64pps;
    }

    public String getB64SPS() { return sps; }
    public String getB64PPS() { return pps; }
}
