// Stand-in for jjmpeg (au.notzed.jjmpeg, VXG variant, not served by Maven here): only the members this app calls.
package au.notzed.jjmpeg;

public enum SampleFormat {
    SAMPLE_FMT_S16,
    SAMPLE_FMT_FLT
}
