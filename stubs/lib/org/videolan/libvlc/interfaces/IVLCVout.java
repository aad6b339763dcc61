// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc.interfaces;

/** The video output of a player. */
public interface IVLCVout {
    void setWindowSize(int width, int height);
}
