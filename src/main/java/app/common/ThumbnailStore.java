package app.common;

import android.graphics.Bitmap;

import app.browser.FileFingerprint;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;

/**
 * Thumbnail storage keyed by ThumbnailRequest; save also records a FileFingerprint.
 */
public interface ThumbnailStore {
    ThumbnailRequest[] listItems(ToggleState state);
    boolean isStale(ThumbnailRequest r, boolean mustExists, ToggleState state);
    void save(ThumbnailRequest r, FileFingerprint fp, ThumbnailSize size, Bitmap bitmap);
    void evict(ThumbnailRequest r);
    Bitmap load(ThumbnailRequest r, ThumbnailSize size, PixelSize presetSize);
}
