// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg.exception;

/** An output error of the muxer. */
public class AVIOException extends Exception {
    public AVIOException(String message) {
        super(message);
    }
}
