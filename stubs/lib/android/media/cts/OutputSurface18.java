// Stand-in for the Android CTS media test helper (android.media.cts, not served by Maven here): only the members this app calls.
package android.media.cts;

/** OutputSurface variant the app picks for API level 18 and up. */
public class OutputSurface18 extends OutputSurface {
    public OutputSurface18(int width, int height) {
        super(width, height);
    }
}
