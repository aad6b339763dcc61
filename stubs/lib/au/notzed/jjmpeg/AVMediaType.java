// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

public enum AVMediaType {
    AVMEDIA_TYPE_VIDEO(0),
    AVMEDIA_TYPE_AUDIO(1);

    private final int value;

    AVMediaType(int value) {
        this.value = value;
    }

    /** The FFmpeg enum value. */
    public int toC() {
        return value;
    }
}
