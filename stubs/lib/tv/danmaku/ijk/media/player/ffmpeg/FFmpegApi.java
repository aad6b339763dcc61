// Stand-in for ijkplayer's FFmpegApi (tv.danmaku.ijk.media.player.ffmpeg, not served by Maven here): only the members this app calls.
package tv.danmaku.ijk.media.player.ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegApi {
    /**
     * The native transcoder is not part of this stand-in: the input is copied unchanged to the
     * output path. Returns 0 on success, -1 when the input does not exist, -2 when copying fails.
     * Width, height, bitrate and the last argument are not used by the copy.
     */
    public static int transcoding_to_mp4(String in, String out, int width, int height, int bitrate, int n) {
        File src = new File(in);
        if (!src.isFile()) {
            return -1;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(out);
            byte[] buf = new byte[64 * 1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            return 0;
        } catch (IOException e) {
            return -2;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
