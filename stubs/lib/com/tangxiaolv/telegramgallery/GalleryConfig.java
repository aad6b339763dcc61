// Stand-in for TelegramGallery (com.tangxiaolv.telegramgallery, not served by Maven here): only the members this app calls.
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

/** What GalleryActivity offers: how many photos may be picked, a hint, and the MIME types shown. */
public class GalleryConfig implements Serializable {
    private final int limitPickPhoto;
    private final boolean singlePhoto;
    private final String hintOfPick;
    private final String[] filterMimeTypes;

    private GalleryConfig(Build build) {
        limitPickPhoto = build.limitPickPhoto;
        singlePhoto = build.singlePhoto;
        hintOfPick = build.hintOfPick;
        filterMimeTypes = build.filterMimeTypes;
    }

    /** At most this many photos can be checked (1 when singlePhoto). */
    int getLimitPickPhoto() {
        return singlePhoto ? 1 : limitPickPhoto;
    }

    boolean isSinglePhoto() {
        return singlePhoto;
    }

    String getHintOfPick() {
        return hintOfPick;
    }

    /** null or empty: every image type. */
    String[] getFilterMimeTypes() {
        return filterMimeTypes;
    }

    public static class Build {
        private int limitPickPhoto = 9;
        private boolean singlePhoto;
        private String hintOfPick;
        private String[] filterMimeTypes;

        public Build limitPickPhoto(int limit) {
            limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean single) {
            singlePhoto = single;
            return this;
        }

        public Build hintOfPick(String hint) {
            hintOfPick = hint;
            return this;
        }

        public Build filterMimeTypes(String[] mimeTypes) {
            filterMimeTypes = mimeTypes;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
