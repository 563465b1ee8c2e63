package app.files2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import app.browser.DownloadTask;
import app.browser.ProgressInfo;
import app.browser.PixelSize;
import app.browser.Thumbnail;
import app.browser.ToggleState;
import app.common.FileType;
import app.common.ThumbnailKind;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over the MediaStore provider. Provider failures are turned into null, -1 or false
 * instead of exceptions. A FileType that matches none of the handled values throws
 * IllegalArgumentException in most methods. A null type either causes an early return or is
 * treated as DOC, depending on the method.
 */
public abstract class MediaStoreUtils
{
    // URI to query album art for particular album
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    //
    // Buckets
    //

    // Get available media buckets for a media type
    public static DownloadTask[] getBuckets(ContentResolver resolver, FileType mediaType, ToggleState toggle)
    {
        // Returns null, not an empty array, for a null type or when the toggle is already enabled.
        // An empty array means the query found no rows or failed.
        if (mediaType == null || toggle != null && toggle.isEnabled()) return null;

        Uri queryUri;
        String bucketName;
        String bucketKey;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
            bucketKey = Images.Media._ID;
            bucketName = Images.Media.BUCKET_DISPLAY_NAME;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
            bucketKey = Video.Media._ID;
            bucketName = Video.Media.BUCKET_DISPLAY_NAME;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
            // Audio buckets are albums: the key is the album id and the name is the album title.
            bucketKey = Audio.Media.ALBUM_ID;
            bucketName = Audio.Media.ALBUM;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            bucketKey = Files.FileColumns._ID;
            // Documents are grouped by MIME type, so each MIME type forms one bucket.
            bucketName = Files.FileColumns.MIME_TYPE;
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        // The column order matters, because rows are read below through projection[0],
        // projection[1] and projection[2].
        String[] projection = new String[] { bucketKey, bucketName, MediaColumns.DATA };

        String selection = bucketName + " is not null ";
        if (mediaType == FileType.DOC) selection += " and " + FileUtils.nonMediaSelection();

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, null, null);

        List<DownloadTask> albumList = new ArrayList<>();
        Map<String, DownloadTask> albumMap = new HashMap<>();

        if (cursor != null)
        {
            try
            {
                // Group rows by bucket name, counting the items of each bucket
                while (cursor.moveToNext() && (toggle == null || !toggle.isEnabled()))
                {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    // Rows are grouped by display name alone, so separate buckets or albums that
                    // share a name are merged. The key and the first file come from the first row
                    // seen for that name.
                    DownloadTask album = albumMap.get(name);

                    if (album == null)
                    {
                        long key = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));

                        StorageFile first = null;
                        // If the path cannot be wrapped, the bucket is still listed, but with a
                        // null first file.
                        try { first = new StorageFile(path); }
                        catch (RuntimeException ex) { }

                        // The count starts at 1 for this first row and is stored as the task's
                        // progress. Later rows with the same name add one each.
                        DownloadTask bucket = new DownloadTask(key, name, 1, first);
                        albumMap.put(name, bucket);
                        albumList.add(bucket);
                    }
                    else
                    {
                        album.setProgress(album.getProgress() + 1);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return albumList.toArray(new DownloadTask[0]);
    }

    //
    // Thumbnails
    //

    // Get available thumbnails for a media type
    public static Thumbnail[] getThumbnails(Context context, FileType mediaType, ThumbnailKind tk, ToggleState toggle)
    {
        if (mediaType == null || toggle != null && toggle.isEnabled()) return null;

        Uri queryUri;
        String mediaKey;
        String dataKey;
        String kindKey;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Images.Thumbnails.IMAGE_ID;
            dataKey = Images.Thumbnails.DATA;
            kindKey = Images.Thumbnails.KIND;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Video.Thumbnails.VIDEO_ID;
            dataKey = Video.Thumbnails.DATA;
            kindKey = Video.Thumbnails.KIND;
        }
        else if (mediaType == FileType.AUDIO)
        {
            // Album art paths are resolved per album id
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
            mediaKey = Audio.Media.ALBUM_ID;
            dataKey = null;
            kindKey = null;
        }
        else
        {
            // Unsupported media type
            return null;
        }

        List<Thumbnail> thumbs = new ArrayList<>();
        Set<String> thumbFiles = new HashSet<>();

        // For audio, only the album id column is projected, so projection[1] and projection[2] are
        // read only when dataKey is set.
        String[] projection = dataKey != null ? new String[] { mediaKey, dataKey, kindKey } : new String[] { mediaKey };

        // The kind filter is applied only when a ThumbnailKind is given and the type has a kind
        // column; otherwise thumbnails of every kind are returned.
        String selection = tk != null && kindKey != null ? kindKey + "=?" : null;
        String[] selectionArgs = tk != null && kindKey != null ? new String[] { tk.getValue() + "" } : null;

        Cursor cursor = queryOrNull(context.getContentResolver(), queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext() && (toggle == null || !toggle.isEnabled()))
                {
                    long key = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                    String path;
                    int kind;

                    if (dataKey != null)
                    {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                        kind = cursor.getInt(cursor.getColumnIndexOrThrow(projection[2]));
                    }
                    else
                    {
                        // The audio table has one row per track, so this lookup runs again for
                        // every track of the same album.
                        path = UriPaths.resolvePath(context, ContentUris.withAppendedId(ALBUM_ART_URI, key));
                        // There is no kind for album art; -1 is what gets passed to
                        // ThumbnailKind.fromValue.
                        kind = -1;
                    }

                    // Ignore duplicate entries
                    if (path == null || thumbFiles.contains(path)) continue;

                    Thumbnail thumb = new Thumbnail(key, path, ThumbnailKind.fromValue(kind));
                    thumbs.add(thumb);
                    thumbFiles.add(path);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return thumbs.toArray(new Thumbnail[0]);
    }

    //
    // Delete, Insert functions
    //

    // Opens the system settings page of the media provider
    public static void clearMediaProviderData(Context context)
    {
        final String MEDIA_STORE_PROVIDER = "com.android.providers.media";
        AppUtils.openAppSettings(context, MEDIA_STORE_PROVIDER);
    }

    // Delete media entry by path or, if no path given, by id
    // If both id and path not supplied, returns false
    // If type not supplied assume a file
    private static boolean deleteMedia(ContentResolver resolver, FileType mediaType, long id, String path)
    {
        // -1 stands for "no id".
        if (id == -1 && path == null) return false;

        if (mediaType == null) mediaType = FileType.DOC;

        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        // When a path is given it takes precedence, and the id is ignored.
        String selection = (path != null ? MediaColumns.DATA : MediaColumns._ID) + "=?";
        String[] selectionArgs = new String[] { path == null ? id + "" : path };

        int count = deleteOrNull(resolver, queryUri, selection, selectionArgs);
        // deleteOrNull returns -1 on failure, so a failure counts as nothing deleted.
        return count > 0;
    }

    // Deletes the media store entry of a file; falls back to the files table
    // Returns false if no data is deleted or the path is an existing directory
    public static boolean deleteFileEntry(ContentResolver resolver, StorageFile file)
    {
        // If directory, will cause ignore
        if (file.exists() && !file.isFile()) return false;

        // The table is chosen from the file's MIME category. A null category falls back to the
        // files table inside deleteMedia.
        boolean deleted = deleteMedia(resolver, FileUtils.categoryOfMime(FileUtils.mimeTypeOfFile(file)), -1, file.getAbsolutePath());

        if (!deleted)
        {
            // If the typed table matched nothing, the path is tried once more against the files
            // table, which also covers rows of other types.
            Uri queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String selection = Files.FileColumns.DATA +"=?";
            String[] selectionArgs = new String[] { file.getAbsolutePath() };

            int count = deleteOrNull(resolver, queryUri, selection, selectionArgs);
            if (count > 0) deleted = true;
        }

        return deleted;
    }

    // Will only process if file doesn't exist (run this method after delete)
    // Returns false if no data is deleted
    public static boolean deleteByPath(ContentResolver resolver, StorageFile file)
    {
        // Returns false without touching the provider if the file is still present.
        if (FileUtils.isListedOrExists(file)) return false;

        Uri queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = Files.FileColumns.DATA +"=?";
        String[] selectionArgs = new String[] { file.getAbsolutePath() };

        int count = deleteOrNull(resolver, queryUri, selection, selectionArgs);

        return count > 0;
    }

    // Delete by path prefix (e.g. directory)
    // Returns false if no data is deleted
    public static boolean deleteByPathPrefix(ContentResolver resolver, StorageFile file)
    {
        // Rows are only removed once the directory is gone from storage.
        if (FileUtils.isListedOrExists(file)) return false;

        Uri queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

        String filePath = file.getAbsolutePath();
        String identifier = "%";

        // Escape the escape character and the LIKE wildcards so the path matches literally
        filePath = filePath.replace("\\", "\\\\");
        if (filePath.contains(identifier)) filePath = filePath.replace(identifier, "\\%");
        filePath = filePath.replace("_", "\\_");

        String selection = Files.FileColumns.DATA + "=? or " + Files.FileColumns.DATA +" like ? ESCAPE '\\'";
        // The row of the path itself is deleted, and the trailing /% matches every row whose DATA
        // column lies under the escaped path.
        String[] selectionArgs = new String[] { file.getAbsolutePath(), filePath + "/" + identifier };

        int count = deleteOrNull(resolver, queryUri, selection, selectionArgs);

        return count > 0;
    }

    // Content resolver will accept image, video and audio type only
    // Deletes the thumbnail entries that are associated with a media id and a particular thumbnail kind
    // If ThumbnailKind is null, thumbnails of all kinds are deleted for images and videos
    // For audio, the album art of the album id is deleted
    // Returns number of deletions, 0 for unsupported types, -1 on failure
    public static int deleteThumbnail(ContentResolver resolver, FileType mediaType, long id, ThumbnailKind tk)
    {
        // Returns 0, not -1, for a null type or a missing id. -1 is reserved for a provider
        // failure reported by deleteOrNull.
        if (mediaType == null || id == -1) return 0;

        String selection = null;
        String[] selectionArgs = null;
        String mediaKey = null;
        String kindKey = null;
        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Images.Thumbnails.IMAGE_ID;
            kindKey = tk != null ? Images.Thumbnails.KIND : null;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Video.Thumbnails.VIDEO_ID;
            kindKey = tk != null ? Video.Thumbnails.KIND : null;
        }
        else if (mediaType == FileType.AUDIO)
        {
            // AlbumArt thumbnails are identified by the content URI, they don't need another selection key
            queryUri = ContentUris.withAppendedId(ALBUM_ART_URI, id);
        }
        else
        {
            // Unsupported media type
            return 0;
        }

        // Select key-value and kind-value to query,
        // or nothing for album art (the id is part of the URI)
        if (mediaKey != null)
        {
            selection = mediaKey + "=?";
            selectionArgs = new String[] { id + "" };

            if (kindKey != null)
            {
                selection += " and " + kindKey + "=?";
                // The array is replaced so that it holds one argument for each of the two
                // placeholders.
                selectionArgs = new String[] { id + "", tk.getValue() + "" };
            }
        }

        return deleteOrNull(resolver, queryUri, selection, selectionArgs);
    }

    // Deletes the thumbnails of the media entry found by path
    public static int deleteThumbnailByPath(ContentResolver resolver, FileType mediaType, String path, ThumbnailKind tk)
    {
        // For audio, getMediaId returns the album id, which matches the album art URI used by
        // deleteThumbnail. An unknown path gives -1, so nothing is deleted and 0 is returned.
        long id = getMediaId(resolver, mediaType, path);
        return deleteThumbnail(resolver, mediaType, id, tk);
    }

    // Scan list of paths using media scanner
    // Paths interpreted as absolute path names
    public static void scanPaths(Context context, String... paths)
    {
        if (paths == null || paths.length == 0) return;
        // Passing null MIME types lets the scanner work out the type from each file name. The scan
        // is asynchronous, and completion is neither awaited nor reported.
        try { MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() { @Override public void onScanCompleted(String path, Uri uri) { } }); }
        catch (RuntimeException ex) { }
    }

    // Scan list of files
    public static void scanFiles(Context context, StorageFile... files)
    {
        if (files == null || files.length == 0) return;
        String[] paths = FileUtils.toAbsolutePaths(files);
        scanPaths(context, paths);
    }

    // Scans every file under a directory (hidden ones included), e.g. after it became visible
    public static void scanDirectory(Context context, StorageFile dir)
    {
        List<String> paths = new ArrayList<>();
        collectFilePaths(dir, paths);
        if (!paths.isEmpty()) scanPaths(context, paths.toArray(new String[0]));
    }

    private static void collectFilePaths(StorageFile dir, List<String> paths)
    {
        StorageFile[] children = dir.listFiles();
        if (children == null) return;
        for (StorageFile child : children)
        {
            if (child.isDirectory()) collectFilePaths(child, paths);
            else paths.add(child.getAbsolutePath());
        }
    }

    // Updates the album_id of a given data path (ignores negative albumId)
    // Entry must already exist in media store
    // Returns true if at least one entry was updated, false if entry not found or failed
    public static boolean setAlbumId(ContentResolver resolver, String path, long albumId)
    {
        // -1 means no album, so nothing is written.
        if (path == null || albumId == -1) return false;

        Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(Audio.Media.ALBUM_ID, albumId);

        String selection = MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { path };

        // updateOrNull returns -1 on failure, which the count check below treats as no update.
        int count = updateOrNull(resolver, queryUri, values, selection, selectionArgs);

        return count > 0;
    }

    // Hands a directory to StorageFileUtils.deleteTree, ignoring runtime errors
    // Paths that are not directories are ignored
    public static void deleteDirectoryQuietly(Context context, StorageFile targetDir)
    {
        if (!targetDir.isDirectory()) return;

        try { StorageFileUtils.deleteTree(context, targetDir); }
        catch (RuntimeException ex) { }
    }

    // Updates the media store after a file was moved from source to target, keeping the album id of audio
    public static void moveFile(Context context, StorageFile source, StorageFile target, FileType mediaType)
    {
        // Not a file: hand over to StorageFileUtils
        if (!target.isFile())
        {
            StorageFileUtils.moveTree(context, source, target);
            return;
        }

        // When no type is given, it is taken from the target file.
        if (mediaType == null) mediaType = FileType.fromFile(target);

        long sourceAlbumId = -1;

        // Cache album_id to reapply after updating audio media file entry
        if (mediaType == FileType.AUDIO)
        {
            // The album id must be read before the delete below, because that delete removes the
            // only row that holds it.
            sourceAlbumId = getAlbumIdByPath(context.getContentResolver(), source.getAbsolutePath());
        }

        // Delete old entry
        deleteFileEntry(context.getContentResolver(), source);

        // Insert entry for new path location
        insertMedia(context.getContentResolver(), mediaType, target.getAbsolutePath());

        // If album, update album_id of entry (using data key)
        if (sourceAlbumId != -1)
        {
            setAlbumId(context.getContentResolver(), target.getAbsolutePath(), sourceAlbumId);
        }

        // Scan the new location
        scanPaths(context, target.getAbsolutePath());
    }

    // Inserts a media entry for a path
    // If type not supplied assume a file
    // Returns content resolver entry id, or -1
    public static long insertMedia(ContentResolver resolver, FileType mediaType, String path)
    {
        if (path == null) return -1;

        if (mediaType == null) mediaType = FileType.DOC;

        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        ContentValues values = new ContentValues();
        values.put(MediaColumns.DATA, path);

        // Insertion into MediaStore.Audio includes additional values; mux audio type based on path
        if (mediaType == FileType.AUDIO)
        {
            // The system ringtone, alarm and notification folders are flagged as such; every other
            // audio path is flagged as music.
            if (path.startsWith("/system/media/audio/ringtones")) { values.put(Audio.Media.IS_RINGTONE, true); }
            else if (path.startsWith("/system/media/audio/alarms")) { values.put(Audio.Media.IS_ALARM, true); }
            else if (path.startsWith("/system/media/audio/notifications")) { values.put(Audio.Media.IS_NOTIFICATION, true); }
            // Other folders should be classified as musical content
            else { values.put(Audio.Media.IS_MUSIC, true); }
        }

        Uri itemUri = insertOrNull(resolver, queryUri, values);

        if (itemUri != null)
        {
            try
            {
                // The new row id is the last segment of the returned URI. For example,
                // .../images/media/42 gives 42.
                return Long.parseLong(itemUri.getLastPathSegment());
            }
            // Thrown by Long.parseLong
            catch (NumberFormatException ex)
            {
                return -1;
            }
        }

        return -1;
    }

    // Returns resolver id, or -1 if insertion failed
    public static long insertFileMedia(ContentResolver resolver, StorageFile file)
    {
        // If directory, will cause ignore
        if (!file.isFile()) return -1;

        FileType mediaType = FileType.fromFile(file);
        return insertMedia(resolver, mediaType, file.getAbsolutePath());
    }

    // Content resolver will accept image, video and audio type only
    // Inserts a thumbnail entry associated with a MediaStore id (album art for audio)
    // and writes the bitmap into it, compressed at quality 100
    // Returns the id of the new entry, or -1
    public static long insertThumbnail(ContentResolver resolver, FileType mediaType, long id, Bitmap thumb, ThumbnailKind tk, CompressFormat format)
    {
        // -1 is the "no entry" value that getMediaId returns, so a path without a media row ends
        // here.
        if (mediaType == null || id == -1) return -1;

        String mediaKey;
        String kindKey = null;
        String widthKey = null;
        String heightKey = null;
        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Images.Thumbnails.IMAGE_ID;
            kindKey = Images.Thumbnails.KIND;
            widthKey = Images.Thumbnails.WIDTH;
            heightKey = Images.Thumbnails.HEIGHT;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Video.Thumbnails.VIDEO_ID;
            kindKey = Video.Thumbnails.KIND;
            widthKey = Video.Thumbnails.WIDTH;
            heightKey = Video.Thumbnails.HEIGHT;
        }
        else if (mediaType == FileType.AUDIO)
        {
            // AlbumArt thumbnails are identified by the content URI, they don't need another selection key
            queryUri = ALBUM_ART_URI;
            // For audio, id is an album id and is written into the album_id column of the album
            // art table.
            mediaKey = Audio.Media.ALBUM_ID;
        }
        else
        {
            // Unsupported media type
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put(mediaKey, id);
        if (kindKey != null)
        {
            // tk must not be null for images and videos. Width and height are stored as 0 when no
            // bitmap is given.
            values.put(kindKey, tk.getValue());
            values.put(widthKey, thumb != null ? thumb.getWidth() : 0);
            values.put(heightKey, thumb != null ? thumb.getHeight() : 0);
        }

        Uri itemUri = insertOrNull(resolver, queryUri, values);

        // Entry inserted successfully, insert data for bitmap thumbnail
        if (itemUri != null)
        {
            if (thumb != null)
            {
                OutputStream stream = openOutputStream(resolver, itemUri);
                if (stream != null)
                {
                    // Write failures are ignored and the stream is always closed. The entry's id
                    // is still returned even if no bitmap data was written.
                    try { thumb.compress(format, 100, stream); } catch (Exception ex) { } finally { StreamUtils.closeQuietly(stream); }
                }
            }

            try
            {
                return Long.parseLong(itemUri.getLastPathSegment());
            }
            // Thrown by Long.parseLong
            catch (NumberFormatException ex)
            {
                return -1;
            }
        }

        return -1;
    }

    // Insert media thumbnail to MediaStore database by path
    // If no entry for the input path exists, returns -1 (reinsert path using insertMedia)
    public static long insertThumbnailByPath(ContentResolver resolver, FileType mediaType, String path, Bitmap thumb, ThumbnailKind tk, CompressFormat format)
    {
        long id = getMediaId(resolver, mediaType, path);
        return insertThumbnail(resolver, mediaType, id, thumb, tk, format);
    }

    //
    // Queries
    //

    public static long getAlbumIdByPath(ContentResolver resolver, String path)
    {
        if (path == null) return -1;

        long albumId = -1;

        Uri queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Media.ALBUM_ID };

        String selection = MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { path };

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    // Only the first matching row is used; -1 is returned if there is no row or
                    // the query failed.
                    albumId = cursor.getLong(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return albumId;
    }

    // Finds a media bucket by name
    // The item count of the result is the number of matching rows
    public static DownloadTask findBucket(ContentResolver resolver, FileType mediaType, String bucket)
    {
        if (mediaType == null || bucket == null) return null;

        Uri queryUri;
        String bucketName;
        String bucketKey;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
            bucketKey = Images.Media._ID;
            bucketName = Images.Media.BUCKET_DISPLAY_NAME;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
            bucketKey = Video.Media._ID;
            bucketName = Video.Media.BUCKET_DISPLAY_NAME;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
            bucketKey = Audio.Media.ALBUM_ID;
            bucketName = Audio.Media.ALBUM;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            bucketKey = Files.FileColumns._ID;
            bucketName = Files.FileColumns.MIME_TYPE;
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        String[] projection = new String[] { bucketKey, bucketName, MediaColumns.DATA };

        String selection = bucketName + "=? ";
        if (mediaType == FileType.DOC) selection += " and " + FileUtils.nonMediaSelection();

        DownloadTask album = null;

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, new String[] { bucket }, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    long key = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));
                    // The count is the number of all rows with this bucket name, while the key and
                    // the first file come from the first row. The name is echoed from the input.
                    int count = cursor.getCount();

                    StorageFile first = null;
                    try { first = new StorageFile(path); }
                    catch (RuntimeException ex) { }

                    album = new DownloadTask(key, bucket, count, first);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return album;
    }

    // Get media id of a given data path (album_id for audio)
    // Returns -1 if type null or entry not found
    public static long getMediaId(ContentResolver resolver, FileType mediaType, String path)
    {
        long id;

        // A null type gives -1, but any other type that is not handled throws.
        if (mediaType == null) id = -1;
        else if (mediaType == FileType.IMAGE || mediaType == FileType.VIDEO || mediaType == FileType.DOC )
        {
            id = getMediaIdByPath(resolver, mediaType, path);
        }
        else if (mediaType == FileType.AUDIO)
        {
            // For audio this is the album id, not the track's own id.
            id = getAlbumIdByPath(resolver, path);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        return id;
    }

    // Projection uses FileColumns names, which the media tables share
    private static ProgressInfo queryMediaItem(ContentResolver resolver, FileType mediaType, long mediaId, String path)
    {
        if (mediaId == -1 && path == null) return null;

        if (mediaType == null) mediaType = FileType.DOC;

        Uri queryUri;
        String extraKey = null;
        String extraKey2 = null;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
            extraKey2 = Images.Media.ORIENTATION;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
            extraKey = Video.Media.DURATION;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
            extraKey = Audio.Media.DURATION;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        // Indices 0 to 4 are fixed below. The optional duration column, then the orientation
        // column, follow from index 5.
        List<String> projectionList = ArrayUtils.asList(new String[] { Files.FileColumns._ID,
                Files.FileColumns.DATA, Files.FileColumns.SIZE, Files.FileColumns.DATE_MODIFIED, Files.FileColumns.DATE_ADDED });

        if (extraKey != null) projectionList.add(extraKey);
        if (extraKey2 != null) projectionList.add(extraKey2);

        String[] projection = projectionList.toArray(new String[0]);

        String selection = (path != null ? MediaColumns.DATA : MediaColumns._ID) + "=?";
        String[] selectionArgs = new String[] { path == null ? mediaId + "" : path };

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    long key = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                    String retrievedPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    long byteSize = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                    long dateModifiedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow(projection[3]));
                    long dateAddedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow(projection[4]));
                    long duration;
                    int orientation;

                    StorageFile storageFile;

                    try { storageFile = new StorageFile(retrievedPath); }
                    catch (RuntimeException ex)
                    {
                        return null;
                    }

                    // i advances only for columns that were actually added, so orientation is read
                    // from index 5 when there is no duration column.
                    int i = 5;

                    if (extraKey != null)
                    {
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[i++]));
                    }
                    else duration = -1;

                    if (extraKey2 != null)
                    {
                        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[i++]));
                    }
                    else orientation = -1;

                    // The provider stores dates in seconds, and ProgressInfo gets milliseconds;
                    // for example, 90 becomes 90000. Duration and orientation are -1 when the type
                    // has no such column.
                    return new ProgressInfo(key, storageFile, byteSize,
                            dateModifiedSeconds * 1000, dateAddedSeconds * 1000, duration, orientation);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    // Media type is taken from the path
    public static ProgressInfo getMediaItemByPath(ContentResolver resolver, String path)
    {
        // A null type from fromPath is treated as DOC in queryMediaItem.
        FileType mediaType = FileType.fromPath(path);
        return getMediaItemByPathOrNull(resolver, mediaType, path);
    }

    // Get media id of a given data path
    // If type not supplied assume a file
    // Returns -1 if entry not found
    public static long getMediaIdByPath(ContentResolver resolver, FileType mediaType, String path)
    {
        if (path == null) return -1;

        if (mediaType == null) mediaType = FileType.DOC;

        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.DOC)
        {
            // Columns _DATA, _ID shared by image, video, doc
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        String[] projection = new String[] { MediaColumns._ID };
        String selection = MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { path };

        long mediaId = -1;

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    mediaId = cursor.getLong(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return mediaId;
    }

    // Content resolver will accept image and video type only
    private static PixelSize queryImageSize(ContentResolver resolver, FileType mediaType, long id, String uriPath)
    {
        // && binds tighter than ||, so this returns null when the type is null, or when both the
        // id and the path are missing.
        if (mediaType == null || id == -1 && uriPath == null) return null;

        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else return null;

        String[] projection = new String[] { MediaColumns.WIDTH, MediaColumns.HEIGHT };
        String selection = (uriPath != null ? MediaColumns.DATA : MediaColumns._ID) + "=?";
        String[] selectionArgs = new String[] { uriPath == null ? id + "" : uriPath };

        PixelSize imageSize = null;
        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[1]));
                    imageSize = new PixelSize(width, height);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return imageSize;
    }

    // Get dimensions of local image or video
    public static PixelSize getImageSizeByPath(ContentResolver resolver, String uriPath)
    {
        FileType mediaType = FileType.fromPath(uriPath);
        return getImageSize(resolver, mediaType, uriPath);
    }

    // Content URI of the table of a media type
    public static Uri getContentUri(FileType mediaType)
    {
        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        return queryUri;
    }

    // Retrieve media thumbnail of a media id and thumbnail kind (album art for audio)
    // If downsampleScale is supplied, the bitmap is decoded with it
    public static Bitmap getThumbnail(ContentResolver resolver, FileType mediaType, long id, ThumbnailKind tk, PixelSize downsampleScale)
    {
        if (mediaType == null || id == -1) return null;

        Uri queryUri;
        String mediaKey;
        String dataKey;
        String kindKey;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Images.Thumbnails.IMAGE_ID;
            dataKey = Images.Thumbnails.DATA;
            kindKey = Images.Thumbnails.KIND;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
            mediaKey = Video.Thumbnails.VIDEO_ID;
            dataKey = Video.Thumbnails.DATA;
            kindKey = Video.Thumbnails.KIND;
        }
        else if (mediaType == FileType.AUDIO)
        {
            // AlbumArt thumbnails are identified by the content URI, they don't need another selection key
            queryUri = ContentUris.withAppendedId(ALBUM_ART_URI, id);
            dataKey = null;
            mediaKey = null;
            kindKey = null;
        }
        else
        {
            // Unsupported media type
            return null;
        }

        Bitmap thumb = null;

        // Thumbnail queried using path key, resolve OS path first then retrieve thumb bitmap
        if (mediaKey != null)
        {
            String selection = mediaKey + "=? and " + kindKey + "=?";
            // tk must not be null for images and videos.
            String[] selectionArgs = new String[] { id + "", tk.getValue() + "" };
            String[] projection = new String[] { dataKey };

            Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        String path = cursor.getString(0);
                        // Only the first matching row is decoded. A file that cannot be decoded
                        // yields a null bitmap.
                        thumb = downsampleScale != null ? ImageUtils.decodeFileReuse(path, downsampleScale) : BitmapFactory.decodeFile(path);
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        // Thumbnail determined by queryUri (e.g. album art), read directly to retrieve bitmap
        else
        {
            InputStream stream = openInputStream(resolver, queryUri);

            if (stream != null)
            {
                try
                {
                    byte[] thumbData = StreamUtils.readAll(stream, 2 * 1024, null);
                    thumb = downsampleScale != null ? ImageUtils.decodeByteArrayReuse(thumbData, downsampleScale) : BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                }
                catch (Exception ex) { }
            }
        }

        return thumb;
    }

    /**
     * Returns null when the type is null or when no media row is found for the path.
     */
    public static Bitmap getThumbnailByPath(ContentResolver resolver, FileType mediaType, String path, ThumbnailKind tk, PixelSize downsampleScale)
    {
        if (mediaType == null) return null;

        long mediaId = getMediaId(resolver, mediaType, path);
        return getThumbnail(resolver, mediaType, mediaId, tk, downsampleScale);
    }

    // Check if a path or id exists in the media provider
    // If type not supplied assume a file
    private static boolean existsInMedia(ContentResolver resolver, FileType mediaType, long mediaId, String path)
    {
        if (mediaId == -1 && path == null) return false;

        if (mediaType == null) mediaType = FileType.DOC;

        Uri queryUri;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        // When a path is given it takes precedence, and the id is ignored.
        String selection = (path != null ? MediaColumns.DATA : MediaColumns._ID) + "=?";
        String[] selectionArgs = new String[] { path == null ? mediaId + "" : path };

        Cursor cursor = queryOrNull(resolver, queryUri, new String[] { Files.FileColumns._ID }, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                // The result is true if at least one row matches.
                return cursor.moveToFirst();
            }
            finally
            {
                cursor.close();
            }
        }

        return false;
    }

    // Checks media store for an image thumbnail entry with this path
    public static boolean hasThumbnail(ContentResolver resolver, String path)
    {
        Uri queryUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;

        String selection = MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { path };

        String[] projection = new String[] { MediaColumns.DATA };

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                return cursor.moveToFirst();
            }
            finally
            {
                cursor.close();
            }
        }

        return false;
    }

    //
    // Buckets
    //

    // Retrieve info of most recently modified media in a media bucket
    // If limit is not set, retrieves all media items
    public static ProgressInfo[] getMediaInFolderLimited(ContentResolver resolver, FileType mediaType, String bucketName, int limit, ToggleState toggle)
    {
        // Returns null, not an empty array, for a missing type or bucket name, or when the toggle
        // is already enabled.
        if (mediaType == null || bucketName == null || toggle != null && toggle.isEnabled()) return null;

        Uri queryUri;
        String extraKey = null;
        String extraKey2 = null;
        String nameKey;

        if (mediaType == FileType.IMAGE)
        {
            queryUri = Images.Media.EXTERNAL_CONTENT_URI;
            nameKey = Images.Media.BUCKET_DISPLAY_NAME;
            extraKey2 = Images.Media.ORIENTATION;
        }
        else if (mediaType == FileType.VIDEO)
        {
            queryUri = Video.Media.EXTERNAL_CONTENT_URI;
            nameKey = Video.Media.BUCKET_DISPLAY_NAME;
            extraKey = Video.Media.DURATION;
        }
        else if (mediaType == FileType.AUDIO)
        {
            queryUri = Audio.Media.EXTERNAL_CONTENT_URI;
            nameKey = Audio.Media.ALBUM;
            extraKey = Audio.Media.DURATION;
        }
        else if (mediaType == FileType.DOC)
        {
            queryUri = Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            nameKey = Files.FileColumns.MIME_TYPE;
        }
        else throw new IllegalArgumentException("Unk. media type: " + mediaType);

        List<String> projectionList = ArrayUtils.asList(new String[] { Files.FileColumns._ID, Files.FileColumns.DATA, Files.FileColumns.SIZE, Files.FileColumns.DATE_MODIFIED, Files.FileColumns.DATE_ADDED });
        if (extraKey != null) projectionList.add(extraKey);
        if (extraKey2 != null) projectionList.add(extraKey2);

        String[] projection = projectionList.toArray(new String[0]);

        String selection = nameKey + "=?";
        String[] selectionArgs = new String[] { bucketName };
        // When limit is positive, the LIMIT clause is added to the sort order string because the
        // query call has no separate limit argument. For example, limit 20 gives "date_modified
        // DESC limit 20", which returns the 20 most recently modified rows. When limit is zero or
        // negative, no sort order is passed, so every row comes back in the provider's default
        // order.
        String sortOrder = limit > 0 ? MediaColumns.DATE_MODIFIED + " DESC limit " + limit : null;

        Cursor cursor = queryOrNull(resolver, queryUri, projection, selection, selectionArgs, sortOrder);

        List<ProgressInfo> mediaList = new ArrayList<>();

        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext() && (toggle == null || !toggle.isEnabled()))
                {
                    long key = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    long byteSize = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                    long dateModifiedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow(projection[3]));
                    long dateAddedSeconds = cursor.getLong(cursor.getColumnIndexOrThrow(projection[4]));
                    long duration;
                    int orientation;

                    StorageFile storageFile;

                    try { storageFile = new StorageFile(path); }
                    catch (RuntimeException ex)
                    {
                        // Rows whose path cannot be wrapped are skipped, so the result can be
                        // shorter than the number of rows.
                        continue;
                    }

                    int i = 5;

                    if (extraKey != null)
                    {
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[i++]));
                    }
                    else duration = -1;

                    if (extraKey2 != null)
                    {
                        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[i++]));
                    }
                    else orientation = -1;

                    mediaList.add(new ProgressInfo(key, storageFile, byteSize,
                            dateModifiedSeconds * 1000, dateAddedSeconds * 1000, duration, orientation));
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return mediaList.toArray(new ProgressInfo[0]);
    }


    // Retrieve info of all media in a media bucket
    public static ProgressInfo[] getMediaInFolder(ContentResolver resolver, FileType mediaType, String bucketName, ToggleState toggle)
    {
        // -1 means no limit and no sort order.
        return getMediaInFolderLimited(resolver, mediaType, bucketName, -1, toggle);
    }

    //
    // ContentResolver functions
    //

    public static InputStream openInputStream(ContentResolver resolver, Uri uri)
    {
        // Returns null when the URI cannot be opened, for example when no album art exists for an
        // id.
        try
        {
            return resolver.openInputStream(uri);
        }
        catch (FileNotFoundException | RuntimeException ex)
        {
        }
        return null;
    }

    public static OutputStream openOutputStream(ContentResolver resolver, Uri uri)
    {
        try
        {
            return resolver.openOutputStream(uri);
        }
        catch (FileNotFoundException | RuntimeException ex)
        {
        }
        return null;
    }

    /**
     * Returns null when the provider throws a runtime exception; the provider itself may also
     * return null.
     */
    public static Cursor queryOrNull(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        try
        {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        catch (RuntimeException ex)
        {
        }
        return null;
    }

    // Overloaded function for deleteMedia
    public static boolean deleteMediaById(ContentResolver resolver, FileType mediaType, long id)
    {
        return deleteMedia(resolver, mediaType, id, null);
    }

    // Update an existing entry in the content resolver
    // Returns the number of entries updated; -1 if failed
    public static int updateOrNull(ContentResolver resolver, Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        try
        {
            return resolver.update(uri, values, selection, selectionArgs);
        }
        catch (RuntimeException ex)
        {
        }
        return -1;
    }

    // Delete an existing entry in the content resolver
    // Returns the number of entries deleted; -1 if failed
    public static int deleteOrNull(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs)
    {
        try
        {
            return resolver.delete(uri, selection, selectionArgs);
        }
        catch (RuntimeException ex)
        {
        }
        return -1;
    }

    // Overloaded function for queryMediaItem
    public static ProgressInfo getMediaById(ContentResolver resolver, FileType mediaType, long mediaId)
    {
        return queryMediaItem(resolver, mediaType, mediaId, null);
    }

    // Overloaded function for queryMediaItem
    // Like getMediaItemByPath with an explicit media type
    public static ProgressInfo getMediaItemByPathOrNull (ContentResolver resolver, FileType mediaType, String path)
    {
        return queryMediaItem(resolver, mediaType, -1, path);
    }

    public static PixelSize getImageSize (ContentResolver resolver, FileType mediaType, String uriPath)
    {
        return queryImageSize(resolver, mediaType, -1, uriPath);
    }

    // Overloaded function for boolean type findBucket
    public static boolean hasBucket (ContentResolver resolver, FileType mediaType, String bucket)
    {
        return findBucket(resolver, mediaType, bucket) != null;
    }

    // Overloaded function for existsInMedia
    // Checks if the content associated with the id supplied already exists
    public static boolean existsById(ContentResolver resolver, FileType mediaType, long id)
    {
        return existsInMedia(resolver, mediaType, id, null);
    }

    // Overloaded function for existsInMedia
    // Checks if the content associated with the path supplied already exists
    public static boolean existsByPath(ContentResolver resolver, FileType mediaType, String path)
    {
        return existsInMedia(resolver, mediaType, -1, path);
    }

    /**
     * Returns null when the provider throws a runtime exception or rejects the insert.
     */
    public static Uri insertOrNull(ContentResolver resolver, Uri uri, ContentValues values)
    {
        try
        {
            return resolver.insert(uri, values);
        }
        catch (RuntimeException ex)
        {
        }
        return null;
    }
}
