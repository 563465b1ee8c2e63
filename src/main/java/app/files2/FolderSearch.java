package app.files2;

import android.content.ContentResolver;

import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.FileRef;
import app.browser.NamedCache;
import app.browser.ProgressInfo;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.FileType;
import app.common.MediaType;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderSearch extends ThumbGroup {

	/**
	 * True only when the JSON in the fingerprint's extra holds a path that the current media query
	 * no longer returns. Returns false when there is no media, the extra is blank or is not valid
	 * JSON, or state becomes enabled before a mismatch is found.
	 */
	public static boolean hasUnindexedItems(ContentResolver cr, ThumbnailRequest req, FileFingerprint fp, ToggleState state) {
		FileRef fileRef = (FileRef) req.getExtra();
		FileType dir = fileRef.getEntry();
		String id = fileRef.getName();
		ProgressInfo[] children = MediaStoreUtils.getMediaInFolderLimited(cr, dir, id, 1, null);
		if (children != null && children.length != 0) {
			List<String> paths = new ArrayList<>();
			for (ProgressInfo child : children) {
				paths.add(child.getFile().getAbsolutePath());
			}
			String checksum = fp.getExtra();
			if (!AppUtils.isBlank(checksum)) {
				try {
					// true as soon as a path recorded in the fingerprint is not among the current media
					JSONObject jo = new JSONObject(checksum);
					for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
						if (state != null && state.isEnabled()) {
							break;
						}
						if (!paths.contains(it.next())) {
							return true;
						}
					}
				} catch (JSONException ignored) {
				}
			}
		}
        return false;
	}

    @Override
	public NamedCache[] loadThumbs(ThumbnailHost host, Object path, ThumbnailSize thumbSize, boolean async, ToggleState state) {
		FileRef fileRef = (FileRef) path;
		FileType dir = fileRef.getEntry();
		String id = fileRef.getName();
		ContentResolver cr = host.getContext().getContentResolver();
		ProgressInfo[] children = MediaStoreUtils.getMediaInFolderLimited(cr, dir, id, 1, state);
        List<NamedCache> loads = new ArrayList<>();
		if (children != null) {
			for (ProgressInfo child : children) {
				if (state != null && state.isEnabled()) {
					break;
				}
				// Depends only on dir. If it is null, no child gets a request and the result is
				// empty.
				MediaType mediaType = MediaType.fromFileType(dir);
				if (mediaType != null) {
					StorageFile file = child.getFile();
					ThumbnailRequest req = new ThumbnailRequest(mediaType.value, ThumbnailRequest.formatForFile(file), file.getAbsolutePath());
					CachedBitmap bitmap = host.createLoader(req, thumbSize, async, state);
					if (bitmap != null) {
						loads.add(new NamedCache(file.getAbsolutePath(), bitmap));
					}
				}
			}
		}
        return loads.toArray(new NamedCache[0]);
	}

}
