/*
 * Produces thumbnail bitmaps for a request by dispatching on its media type to ThumbnailLoader,
 * using the PixelSize held for the requested ThumbnailSize. There is one PixelSize slot per size;
 * each is read from resources in the constructor, capped there, and can later be read or replaced
 * through getPlaceholder and setPlaceholder. Image, audio, video and app results are wrapped in a
 * CachedBitmap with optional FileFingerprint metadata, while HTTP images return the loader's own
 * CachedBitmap.
 */
package app.files2;

import android.content.Context;
import android.graphics.Bitmap;
import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

public class ThumbnailProvider implements ThumbnailHost {

    private Context context;
    private PixelSize smallConfig;
    private PixelSize mediumConfig;
    private PixelSize bigConfig;

    public ThumbnailProvider(Context context) {
        this.context = context;
        this.smallConfig =
                new PixelSize(context
                        .getResources(), ThumbnailSize.SMALL);
        this.mediumConfig =
                new PixelSize(context
                        .getResources(), ThumbnailSize.MEDIUM);
        this.bigConfig =
                new PixelSize(context
                        .getResources(), ThumbnailSize.BIG);

        // Only the width is tested, and a cap sets both sides, so a SMALL config 120 wide becomes
        // 96x96 while one 80 wide keeps its own height.
        if (smallConfig.getWidth() > 96) {
            smallConfig.setWidth(96);
            smallConfig.setHeight(96);
        }
        if (mediumConfig.getWidth() > 192) {
            mediumConfig.setWidth(192);
            mediumConfig.setHeight(192);

        }
        if (bigConfig.getWidth() > 384) {
            bigConfig.setWidth(384);
            bigConfig.setHeight(384);
        }
    }

    @Override
    public CachedBitmap createLoader(ThumbnailRequest req, ThumbnailSize size,
            boolean cacheOnly,
            ToggleState res) {
        // When the type value maps to no MediaType, no loader runs and thumb stays null, so null
        // is returned.
        MediaType type = MediaType.fromValue(req.getType());
        PixelSize config = getPlaceholder(size);
        Bitmap thumb = null;
        FileFingerprint metadata = null;
        if (type != null) {
            switch (type) {
                // cacheOnly is forwarded to every loader unchanged.
                case IMAGE:
                    thumb =
                            ThumbnailLoader.loadBitmap(
                                    req
                                            .getFileId(), config, true, cacheOnly);
                    break;
                case AUDIO:
                    thumb =
                            ThumbnailLoader
                                    .getAudioThumbnail(
                                            context.getContentResolver(),
                                            req
                                                    .getFileId(),
                                            config, cacheOnly);
                    break;
                case VIDEO:
                    thumb =
                            ThumbnailLoader.getVideoThumbnail(
                                    req.getFileId(), config, cacheOnly);
                    break;
                case APP:
                    thumb =
                            ThumbnailLoader
                                    .getAppThumbnail(
                                            context, req.getFileId(),
                                            config, cacheOnly);
                    break;
                case HTTP_IMAGE:
                    // This case returns straight away, skipping both the metadata step and the
                    // null check below.
                    CachedBitmap entry =
                            ThumbnailLoader
                                    .loadEntry(req.getFileId(), config,
                                            cacheOnly, res);
                    return entry;
                // Unsupported types leave thumb null, so the method returns null.
                default:
                    new StringBuilder()
                            .append("Unsupported thumb type: ")
                            .append(req
                                    .getType());
                    break;
            }

            // Metadata is attached only to a non-null thumbnail of a previewable type; otherwise
            // the CachedBitmap carries null.
            metadata =
                    thumb != null
                            && type.isPreviewable() ? new FileFingerprint(
                            req.getType(), req.getFormat(),
                            new StorageFile(req.getFileId()),
                            true, null) : null;
        }

        if (thumb == null) {
            return null;
        }
        return new CachedBitmap(thumb, metadata);
    }

    @Override
    public PixelSize getPlaceholder(ThumbnailSize size) {
        // Every listed constant returns; any other value falls through to the exception, and a
        // null size throws NullPointerException from the enum switch.
        switch (size) {
            case SMALL:
                return smallConfig;
            case MEDIUM:
                return mediumConfig;
            case BIG:
                return bigConfig;
        }

        throw new IllegalArgumentException(
                "Invalid size type: " + size);
    }

    @Override
    public void setPlaceholder(ThumbnailSize size, PixelSize config) {
        // Configs set here are stored as given; the 96, 192 and 384 caps apply only in the
        // constructor.
        switch (size) {
            case SMALL:
                smallConfig = config;
                break;
            case MEDIUM:
                mediumConfig = config;
                break;
            case BIG:
                bigConfig = config;
                break;
            default:
                throw new IllegalArgumentException("Invalid size type: "
                        + size);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }
    
    
}
