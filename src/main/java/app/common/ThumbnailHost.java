/*
 * Host for thumbnail loading that gets and sets a placeholder PixelSize per ThumbnailSize, builds
 * CachedBitmap loaders for requests, and provides an Android Context.
 */
package app.common;

import android.content.Context;

import app.browser.CachedBitmap;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;

public interface ThumbnailHost {
    PixelSize getPlaceholder(ThumbnailSize size);
    void setPlaceholder(ThumbnailSize size, PixelSize ps);
    CachedBitmap createLoader(ThumbnailRequest r, ThumbnailSize size, boolean failed, ToggleState state);
    Context getContext();
}
