/*
 * Turns content, document and file Uris into filesystem paths by trying several ways in order: the
 * Uri's own path as an existing file, then per-authority rules for document Uris, then a _data
 * column query for content Uris with file-provider and path-stripping fallbacks, and finally the
 * path of file Uris. It returns null when nothing matches, and runtime exceptions along the way
 * are caught and also give null.
 */
package app.files2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.torvazo.common.MyFileProvider;

public abstract class UriPaths {
    /**
     * Returns the _data value of the first row, or null when the query gives no cursor or no rows;
     * the cursor is closed on every path. A missing column throws IllegalArgumentException, which
     * resolvePath uses to move to the file-provider fallback.
     */
    public static String queryDataPath(Context c, Uri uri, String selection, String[] selectionArgs) {
        final String column = "_data";
        Cursor cursor = null;
        try {
            final String[] projection = {column};
            cursor = c.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A document id such as "image:42" or plain "42" gives the number 42, which is looked up in
     * the external files table; a non-numeric id throws, and resolvePath's catch turns that into
     * null.
     */
    private static String getDocumentPath(Context context, Uri contentUri) {
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        Long id;
        if (wholeID.contains(":")) {
            // Split at colon, use second item in the array
            String id2 = wholeID.split(":")[1];
            id = Long.valueOf(id2);
        } else {
            id = Long.valueOf(wholeID);
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = "_id=?";
        String[] selectionArgs = new String[]{"" + id};
        return queryDataPath(context, uri, selection, selectionArgs);
    }

    public static StorageFile toFile(Context c, Uri uri) {
        String path = resolvePath(c, uri);
        return path != null ? new StorageFile(path) : null;
    }

    public static String resolvePath(Context c, Uri ui) {
        try {
            //check if the uri path is an existing file
            if (ui.getPath() != null) {
                // Checked first, so any Uri whose path already names an existing file resolves
                // directly, whatever its scheme.
                try {
                    StorageFile f = new StorageFile(ui.getPath());
                    if (f.exists()) {
                        return f.getAbsolutePath();
                    }
                } catch (RuntimeException e) {
                    new StringBuilder().append("uri is not file: ").append(ui);
                }
            }
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(c, ui)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(ui)) {
                    final String docID = DocumentsContract.getDocumentId(ui);
                    final String[] split = docID.split(":");
                    final String type = split[0];
                    // For example "primary:Download/a.txt" becomes the external storage root plus
                    // "Download/a.txt"; an id without a colon throws on split[1] and ends in the
                    // outer catch.
                    if ("primary".equalsIgnoreCase(type)) {
                        return new StorageFile(StorageUtils.getExternalStorage().getPath(), split[1]).getAbsolutePath();
                    }

                    StorageFile file;
                    // Other volumes: the same relative path is tried under each removable volume,
                    // and a candidate counts only when its modification time equals the
                    // document's, which tells apart equal paths on different volumes.
                    androidx.documentfile.provider.DocumentFile dirFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(c, ui);
                    for (StorageFile dir : StorageUtils.getRemovableVolumes(c)) {
                        file = new StorageFile(dir, split[1]);
                        if (file.exists()) {
                            if (file.lastModified() == dirFile.lastModified()) {
                                return file.getAbsolutePath();
                            }
                        }
                    }
                    return null;
                }
                // DownloadsProvider
                else if (isDownloadsDocument(ui)) {

                    // Downloads document ids must be numeric; they are appended to the public
                    // downloads Uri and queried for _data.
                    final String id = DocumentsContract.getDocumentId(ui);
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return queryDataPath(c, contentUri, null, null);
                }
                // MediaProvider
                else if (isMediaDocument(ui)) {
                    final String docId = DocumentsContract.getDocumentId(ui);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    // The part before the colon picks the media table, and the part after it is
                    // the row id.
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};
                    return queryDataPath(c, contentUri, selection, selectionArgs);
                }
                // Document Uris from any other authority go through the generic files lookup.
                return getDocumentPath(c, ui);
            }
            // MediaStore (and general)
            else if ("content".equalsIgnoreCase(ui.getScheme())) {
                try {
                    return queryDataPath(c, ui, null, null);
                } catch (IllegalArgumentException e) {
                    return resolveFileProviderPath(c, ui);
                }
            }
            // File
            else if ("file".equalsIgnoreCase(ui.getScheme())) {
                return ui.getPath();
            }
        } catch (RuntimeException e) {
            new StringBuilder().append("uri to file path failed: ").append(ui);
        }
        return null;
    }


    /**
     * First asks the app's file provider to map the Uri. If that fails, leading path segments are
     * removed one at a time and the rest is tried under each storage volume: for "/x/DCIM/a.jpg",
     * "x/DCIM/a.jpg" is tried, then "DCIM/a.jpg", which may exist under a volume root. It gives
     * null once no slash is left.
     */
    private static String resolveFileProviderPath(Context c, Uri ui) {
        String root = ui.getPath();
        if (root == null) {
            return null;
        }
        StorageFile vf = null;

        try {
            vf = MyFileProvider.getFileForUri(c, ui);
        } catch (RuntimeException e) {
            new StringBuilder().append("failed getFileForUri from MyFileProvider: ").append(e.getMessage());
        }
        if (vf != null) {
            return vf.getAbsolutePath();
        }

        StorageFile[] vols = StorageUtils.getVolumePaths(c);

        String sec = root;

        int i;
        StorageFile f;
        int sepIndex;
        String stripped;
        // strip leading path segments one by one until the rest exists on a volume
        while (true) {
            sepIndex = sec.indexOf("/");
            if (sepIndex == -1) {
                return null;
            }
            try {
                stripped = sec.substring(sepIndex + 1);
            } catch (StringIndexOutOfBoundsException e1) {
                return null;
            }
            sec = stripped;
            for (i = 0; i < vols.length; i++) {
                f = new StorageFile(vols[i], sec);
                if (f.exists()) {
                    return f.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Each of these matches the Uri authority exactly; a Uri with no authority matches none.
     */
    public static boolean isDownloadsDocument(Uri ui) {
        return "com.android.providers.downloads.documents".equals(ui.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri ui) {
        return "com.android.externalstorage.documents".equals(ui.getAuthority());
    }

    public static boolean isMediaDocument(Uri ui) {
        return "com.android.providers.media.documents".equals(ui.getAuthority());
    }

    /**
     * Returns null instead of throwing when the string cannot be parsed, including a null string.
     */
    public static Uri parseUri(String url) {
        Uri r = null;
        try {
            r = Uri.parse(url);
        } catch (Exception e) {
        }
        return r;
    }
}
