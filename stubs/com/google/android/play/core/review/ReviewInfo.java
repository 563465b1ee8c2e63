// Stand-in for Play Core in-app review (com.google.android.play:core 1.x), not served here:
// the flow completes at once without showing anything.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
