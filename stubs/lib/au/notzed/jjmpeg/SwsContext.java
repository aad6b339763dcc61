// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

/** A pixel format / size converter. */
public class SwsContext {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
