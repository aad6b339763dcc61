// Stand-in for libVLC (org.videolan.libvlc, not served by Maven here): only the members this app calls.
package org.videolan.libvlc.util;

/** Type of the display argument of MediaPlayer.attachViews (the app passes null: no external display). */
public class DisplayManager {
}
