// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;

/** A media location and its decoding choice; nothing is opened or decoded here. */
public class Media {
    private final ILibVLC libVLC;
    private final Uri uri;
    private boolean hwDecoderEnabled;
    private boolean hwDecoderForced;
    private boolean released;

    public Media(ILibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
        hwDecoderForced = force;
    }

    public Uri getUri() {
        return uri;
    }

    /** Drops the caller's reference; a player that was given the media keeps using it. */
    public void release() {
        // Only a flag; libVLC frees the native media.
        released = true;
    }
}
