// Stand-in for Play Core (com.google.android.play.core, not served by Maven here): only the members this app calls.
package com.google.android.play.core.review;

/** Handle for one review flow, obtained from ReviewManager.requestReviewFlow. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
