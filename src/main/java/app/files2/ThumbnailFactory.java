/*
 * Produces thumbnails for a ThumbnailRequest. decode picks a loader from the request's media type
 * or from a custom decoder or source, then getThumbnail saves the result to the ThumbnailStore. In
 * MASSIVE mode it saves every size and returns the requested one. extractMode, set through
 * setExtractSize or setThumbnailId, decides by size or by type whether bitmaps are cropped and
 * marked for caching.
 */
package app.files2;

import android.content.Context;
import android.graphics.Bitmap;

import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ExtractMode;
import app.common.LoadMode;
import app.common.MediaType;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;
import app.common.ThumbnailStore;

/*
 * Loads thumbnails and stores them in the requested sizes
 */
public class ThumbnailFactory {

	public interface DecoderFactory {
		public CachedBitmap createResult(ThumbnailHost thumbStore,
				ThumbnailRequest item, ThumbnailSize options,
				boolean shouldCache, ToggleState state);
	}

	public interface SourceFactory {
		public CachedBitmap createResult(ThumbnailHost thumbStore,
				ThumbnailRequest item, ThumbnailSize options,
				boolean shouldCache, ToggleState state);
	}

	private static final String TAG = "x1.u1";

	private ExtractMode extractMode;
	private LoadMode loadMode = LoadMode.PASSIVE;
	private final ThumbnailStore thumbStorage;
	private ThumbnailHost thumbStore;
	private int thumbnailId;
	private SourceFactory customSource;
	private DecoderFactory customDecoder;

	public ThumbnailFactory(Context context, ExtractMode extractMode,
			ThumbnailStore thumbStorage) {
		this.extractMode = extractMode;
		this.thumbStorage = thumbStorage;
		thumbStore = new ThumbnailProvider(context);
	}

	private CachedBitmap decode(ThumbnailRequest request, ThumbnailSize options,
			ToggleState cancelFlag) {
		// Outside PASSIVE mode the source is decoded at BIG so the smaller sizes can be derived
		// from it.
		final ThumbnailSize sz = loadMode != LoadMode.PASSIVE
				? ThumbnailSize.BIG
				: options;
		final boolean shouldCache = shouldExtract(sz, request.getType());
		if (customDecoder != null) {
			return customDecoder.createResult(thumbStore, request, sz,
					shouldCache, cancelFlag);
		} else {
			// A custom decoder overrides everything. Otherwise GROUP types need a custom source,
			// and an unknown type returns null.
			final MediaType type = MediaType.fromValue(request.getType());
			if (type != null) {
				if (type != MediaType.GROUP) {
					return thumbStore.createLoader(request, sz, shouldCache,
							cancelFlag);
				} else if (customSource != null) {
					return customSource.createResult(thumbStore, request, sz,
							shouldCache, cancelFlag);
				}
			}
		}

		return null;
	}

	private Bitmap resizeBitmap(Bitmap bmp, ThumbnailSize options,
			boolean crop) {
		final PixelSize actualSize = thumbStore.getPlaceholder(options);
		// Crop or scale follows shouldExtract for the target size, so extracted sizes fill the
		// placeholder exactly.
		if (crop) {
			return ImageUtils.crop(bmp, actualSize,false);
		} else {
			return ImageUtils.scaleToSize(bmp, actualSize,false);
		}
	}

	private Bitmap storeAndResize(ThumbnailRequest request,
			ThumbnailSize options, CachedBitmap result) {
		Bitmap bmp = result.getBitmap();
		final FileFingerprint signature = result.getFingerprint();
		final int type = request.getType();
		// Example with MEDIUM requested: SMALL is saved and recycled, MEDIUM is saved and kept,
		// BIG is saved from the original, which is then recycled, and the MEDIUM bitmap is
		// returned.
		if (loadMode == LoadMode.MASSIVE) {
			// Every size is resized from the original bitmap and saved;
			// only the requested one is kept
			Bitmap sizedBmp = resizeBitmap(bmp, ThumbnailSize.SMALL,
					shouldExtract(ThumbnailSize.SMALL, type));
			thumbStorage.save(request, signature, ThumbnailSize.SMALL, sizedBmp);
			if (options != ThumbnailSize.SMALL) {
				sizedBmp.recycle();
				sizedBmp = null;
			}
			final Bitmap mediumBmp = resizeBitmap(bmp, ThumbnailSize.MEDIUM,
					shouldExtract(ThumbnailSize.MEDIUM, type));
			thumbStorage.save(request, signature, ThumbnailSize.MEDIUM,
					mediumBmp);
			if (options == ThumbnailSize.MEDIUM) {
				sizedBmp = mediumBmp;
			} else {
				mediumBmp.recycle();
			}
			thumbStorage.save(request, signature, ThumbnailSize.BIG, bmp);
			if (options != ThumbnailSize.BIG) {
				bmp.recycle();
				bmp = sizedBmp;
			}
			// Null here only when options is none of SMALL, MEDIUM or BIG.
			if (bmp == null)
				throw new IllegalArgumentException("Invalid size type: "
						+ options);
		} else {
			thumbStorage.save(request, signature, options, bmp);
		}
		return bmp;
	}

	public boolean shouldExtract(ThumbnailSize options, int type) {
		if (extractMode == ExtractMode.NO_EXTRACT) {
			return false;
		}
		// NO_EXTRACT wins over both the size rule and the thumbnail-type rule.
		return shouldExtractSize(options) || this.isThumbnailType(type);
	}

	/**
	 * Example: EXTRACT_SMALL_AND_MEDIUM gives true for SMALL and MEDIUM and false for BIG.
	 * EXTRACT_THUMB_TYPE gives false for all sizes.
	 */
	public boolean shouldExtractSize(ThumbnailSize options) {
		switch (options) {
			case SMALL :
				return extractMode == ExtractMode.EXTRACT_SMALL
						|| extractMode == ExtractMode.EXTRACT_SMALL_AND_MEDIUM
						|| extractMode == ExtractMode.EXTRACT_ALL;
			case MEDIUM :
				return extractMode == ExtractMode.EXTRACT_SMALL_AND_MEDIUM
						|| extractMode == ExtractMode.EXTRACT_ALL;
			case BIG :
				return extractMode == ExtractMode.EXTRACT_ALL;
		}
		throw new IllegalArgumentException("Invalid size type: " + options);
	}

	Bitmap getThumbnail(ThumbnailRequest request, ThumbnailSize options,
			ToggleState cancelFlag) {
		Bitmap thb = null;
		final CachedBitmap result = decode(request, options, cancelFlag);
		if (result != null) {
			if (thumbStorage != null) {
				thb = storeAndResize(request, options, result);
			} else {
				// Without a store, the decoded bitmap is returned unsaved and unresized.
				if (loadMode == LoadMode.MASSIVE)
					LogUtil.logWtf(TAG,
							"Inappropriate use, you can not use the massive mode without thumbStorage!");
				return result.getBitmap();
			}
		}
		return thb;
	}

	public void setThumbnailId(int thumbnailId) {
		this.thumbnailId = thumbnailId;
		// Only requests of this type are extracted afterwards, because EXTRACT_THUMB_TYPE matches
		// no size in shouldExtractSize.
		this.extractMode = ExtractMode.EXTRACT_THUMB_TYPE;
	}

	public void setExtractSize(ThumbnailSize options) {
		switch (options) {
			case BIG :
				extractMode = ExtractMode.EXTRACT_ALL;
				break;
			case MEDIUM :
				extractMode = ExtractMode.EXTRACT_SMALL_AND_MEDIUM;
				break;
			case SMALL :
				extractMode = ExtractMode.EXTRACT_SMALL;
				break;
			default :
				throw new IllegalArgumentException("Invalid size type: "
						+ options);
		}
	}

	public ThumbnailHost getThumbnailStore() {
		return thumbStore;
	}

	public boolean isThumbnailType(int type) {
		return extractMode == ExtractMode.EXTRACT_THUMB_TYPE
				&& thumbnailId == type;
	}

	public void setDecoder(DecoderFactory decoder) {
		customDecoder = decoder;
	}

	public void setSource(SourceFactory decoder) {
		customSource = decoder;
	}

}
