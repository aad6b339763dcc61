// Stand-in for the Android CTS media test helper (android.media.cts, not served by Maven here): only the members this app calls.
package android.media.cts;

/** OutputSurface variant the app picks for API level 16 and up (below 18). */
public class OutputSurface16 extends OutputSurface {
    public OutputSurface16(int width, int height) {
        super(width, height);
    }
}
