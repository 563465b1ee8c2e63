/*
 * Caches thumbnails as image files in the ThumbDatabase data-source directory, while the database
 * keeps, per file id, a fingerprint and a file name for each size. save writes a fresh file under
 * a new name, records it, then removes the previous file for that size; load prefers a MediaStore
 * thumbnail and falls back to the cached file; evict removes every size and the record. isStale
 * checks the stored fingerprint through a replaceable hook or the ThumbnailVerifier. The
 * ThumbnailStore methods are synchronized on the instance, so saves, loads and evictions do not
 * interleave.
 */
package app.files2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.browser.FileFingerprint;
import app.browser.ImageVariants;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ThumbnailSize;
import app.common.ThumbnailStore;
import cache.db.ThumbDatabase;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ThumbnailCache implements ThumbnailStore
{

    /**
     * When set, isStale calls this instead of the ThumbnailVerifier check, passing the file id,
     * the stored fingerprint and the toggle state.
     */
    public interface ThumbnailSaveHook {

        boolean isStale(String str, FileFingerprint fingerprint, ToggleState toggleState);
    }

    private final ThumbDatabase store;
    private final ContentResolver resolver;
    private final ThumbnailVerifier itemStore;

    private ThumbnailSaveHook listener;

    public ThumbnailCache(Context context, ThumbDatabase store) {
        this.store = store;
        this.itemStore = new ThumbnailVerifier(context);
        resolver = context.getContentResolver();
    }

    /**
     * Builds one request per stored thumbnail. The toggle state is checked before each entry, so a
     * state that is or becomes enabled stops the listing with what was collected, which is nothing
     * if it starts enabled.
     */
    @Override
    public synchronized ThumbnailRequest[] listItems(ToggleState state) {
        List<ThumbnailRequest> list = new ArrayList<>();

        List<ImageVariants> thumbs = store.getThumbs(state);
        for (ImageVariants thumb : thumbs) {
            if (state != null && state.isEnabled())
                break;
            list.add(new ThumbnailRequest(
                    thumb.getInfo().getType(),
                    thumb.getInfo().getFormat(),
                    thumb.getName(),
                    thumb.getInfo().getExtra()
            ));
        }
        return list.toArray(new ThumbnailRequest[0]);
    }


    /**
     * Returns false when no record exists for the file id. With matchSize false the stored
     * fingerprint's signature is set to null before the check, so the comparison never sees it.
     */
    @Override
    public synchronized boolean isStale(ThumbnailRequest key, boolean matchSize, ToggleState state) {
        FileFingerprint opt = getOptions(key.getFileId());
        if (opt != null) {

            if(!matchSize) {
                opt.setSignature(null);
            }

            if (listener != null)
                return listener.isStale(key.getFileId(), opt, state);
            else
                return hasChanged(key.getFileId(), opt, state);
        }
        return false;
    }

    @Override
    public synchronized void save(ThumbnailRequest key,
                                  FileFingerprint fingerprint, ThumbnailSize size, Bitmap bitmap) {

        // Creates the cache directory if needed before writing.
        app.files2.StorageFile parent = store.getDataSource();
        parent.mkdirs();
        // Any existing file for this size is deleted once the new one is recorded, because every
        // save writes under a new name.
        String name = store.getThumbPath(key.getFileId(), size);
        String oldName = name;

        // The new name joins the first hyphen-separated segment of a random UUID with
        // System.nanoTime(), so a save does not write over the file still recorded for this size.
        String value = UUID.randomUUID().toString();
        value = value.substring(0, value.indexOf('-'));
        name = value + "-" + System.nanoTime();
        app.files2.StorageFile file = new app.files2.StorageFile(parent, name);
        OutputStream out = null;
        try {
            out = file.openOutputStream();
            // Compressed at quality 100 in the fingerprint's format. The record is updated and the
            // old file removed only when compress succeeds, and only after the new record has been
            // saved.
            if (bitmap.compress(fingerprint.getFormat(), 100, out)) {
                ImageVariants thumb = new ImageVariants(key.getFileId(), fingerprint);
                thumb.setSize(size, name);
                store.saveThumb(thumb, size);
                if (oldName != null)
                    FileUtils.deleteOrDefer(new app.files2.StorageFile(parent, oldName), true);
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened and any other failure are both logged, not thrown; the
            // stream is closed quietly either way.
            Log.w("ThumbnailCache", new StringBuilder().append("invalid thumb file: ").append(file).toString(), e);
        } catch (Exception e) {
            Log.w("ThumbnailCache", new StringBuilder().append("save thumb failed: ").append(file).toString(), e);
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Deletes the small, medium and big files the record names, skipping sizes it lacks, then the
     * record itself; an id with no record does nothing.
     */
    @Override
    public synchronized void evict(ThumbnailRequest key) {
        ImageVariants thumb = store.getThumb(key.getFileId());
        if (thumb != null) {
            app.files2.StorageFile parent = store.getDataSource();
            if (thumb.getSmall() != null) {
                FileUtils.deleteOrDefer(new app.files2.StorageFile(parent, thumb.getSmall()), true);
            }
            if (thumb.getMedium() != null) {
                FileUtils.deleteOrDefer(new app.files2.StorageFile(parent, thumb.getMedium()), true);
            }
            if (thumb.getBig() != null) {
                FileUtils.deleteOrDefer(new app.files2.StorageFile(parent, thumb.getBig()), true);
            }
            store.deleteThumb(key.getFileId());
        }
    }

    @Override
    public synchronized Bitmap load(
            ThumbnailRequest key,
            ThumbnailSize size,
            PixelSize reusePixels) {
        // The file id is used as a path here: if MediaStore reports a thumbnail for it, that path
        // is decoded, reusing reusePixels when given. A null decode falls through to the cached
        // file.
        if (MediaStoreUtils.hasThumbnail(resolver, key.getFileId())) {
            Bitmap bmp;

            if (reusePixels != null)
                bmp = ImageUtils.decodeFileReuse(key.getFileId(), reusePixels);
            else
                bmp = BitmapFactory.decodeFile(key.getFileId());
            if (bmp != null)
                return bmp;
        }

        // Returns null when no name is recorded for this size or its file is gone.
        String name = store.getThumbPath(key.getFileId(), size);
        if (name != null) {
            app.files2.StorageFile parent = store.getDataSource();
            app.files2.StorageFile file = new app.files2.StorageFile(parent, name);
            if (file.exists()) {
                return reusePixels != null ?
                        ImageUtils.decodeFileReuse(file.getAbsolutePath(), reusePixels) :
                        BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * Returns the stored fingerprint for the id, or null when there is no record.
     */
    public FileFingerprint getOptions(String name) {
        ImageVariants thumb = store.getThumb(name);
        return thumb != null ? thumb.getInfo() : null;
    }

    /**
     * Wraps the id and fingerprint in an ImageVariants and lets the ThumbnailVerifier decide.
     */
    public boolean hasChanged(String name, FileFingerprint field, ToggleState options) {
        ImageVariants thumb = new ImageVariants(name, field);
        return itemStore.hasChanged(thumb, options);
    }


    public ThumbnailVerifier getItemStore() {
        return itemStore;
    }

    public ThumbDatabase getStore() {
        return store;
    }


    public void setSaveHook(ThumbnailSaveHook listener) {
        this.listener = listener;
    }
}
