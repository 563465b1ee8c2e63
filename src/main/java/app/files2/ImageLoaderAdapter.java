/*
 * Wraps another ThumbnailStore and passes each of the five interface calls to it with the same
 * arguments, returning its result as is. Any caching, staleness or eviction rule therefore comes
 * from the wrapped store alone, and the Context plays no part in forwarding.
 */
package app.files2;

import android.content.Context;
import android.graphics.Bitmap;

import app.browser.FileFingerprint;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ThumbnailSize;
import app.common.ThumbnailStore;

/**
 * Puts a thumbnail store behind the ThumbnailStore interface of a drawable cache. Every call is
 * handed to the wrapped store unchanged.
 */
public class ImageLoaderAdapter implements ThumbnailStore {

    private final Context context;
    /**
     * Every interface method forwards to this delegate. Nothing here checks it for null, so a null
     * store fails with a NullPointerException on the first forwarded call.
     */
    private final ThumbnailStore store;

    public ImageLoaderAdapter(Context context, ThumbnailStore store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public ThumbnailRequest[] listItems(ToggleState state) {
        return store.listItems(state);
    }

    @Override
    public boolean isStale(ThumbnailRequest r, boolean mustExists, ToggleState state) {
        return store.isStale(r, mustExists, state);
    }

    @Override
    public void save(ThumbnailRequest r, FileFingerprint fp, ThumbnailSize size, Bitmap bitmap) {
        store.save(r, fp, size, bitmap);
    }

    @Override
    public void evict(ThumbnailRequest r) {
        store.evict(r);
    }

    @Override
    public Bitmap load(ThumbnailRequest r, ThumbnailSize size, PixelSize presetSize) {
        return store.load(r, size, presetSize);
    }

    /**
     * No forwarding method reads the context; this getter is its only use in the class.
     */
    public Context getContext() {
        return context;
    }

    public ThumbnailStore getStore() {
        return store;
    }
}
