// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by Maven here): only the members this app calls.
package tv.danmaku.ijk.media.player;

/** Type of the loader argument of IjkMediaPlayer.loadLibrariesOnce (the app passes null). */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}
