// Stand-in for the native part of FFmpegMediaMetadataRetriever (wseemann.media, a decoder, not rebuilt):
// a Robolectric shadow whose frame grab hands back the first JPEG picture the video file holds (the
// frames of an MJPEG clip), or none when it holds none.
package com.jalvadex.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import wseemann.media.FFmpegMediaMetadataRetriever;

@Implements(value = FFmpegMediaMetadataRetriever.class, isInAndroidSdk = false)
public class ShadowFFmpegMediaMetadataRetriever {

    private File source;

    @Implementation
    protected void setDataSource(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        source = file;
    }

    @Implementation
    protected byte[] _getFrameAtTime(long timeUs, int option) {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        try {
            byte[] video = Files.readAllBytes(source.toPath());
            for (int start = 0; start + 1 < video.length; start++) {
                if ((video[start] & 255) == 0xFF && (video[start + 1] & 255) == 0xD8) {
                    for (int end = start + 2; end + 1 < video.length; end++) {
                        if ((video[end] & 255) == 0xFF && (video[end + 1] & 255) == 0xD9) {
                            return Arrays.copyOfRange(video, start, end + 2);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Implementation
    protected void release() {
        source = null;
    }
}
