// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

/** The native library is not part of this stand-in: the instance keeps its context and options. */
public class LibVLC implements ILibVLC {
    private final Context appContext;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    @Override
    public void release() {
        released = true;
    }
}
