// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc.interfaces;

/** A libVLC instance. */
public interface ILibVLC {
    void release();
}
