package com.torvazo.fsexplorer;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/**
 * Stands in for Android's media provider (authority "media", which Robolectric lacks): one files
 * table, as MediaProvider keeps it, seen whole through MediaStore.Files and by media type through
 * Images/Video/Audio.Media. Like MediaProvider, an insert fills the derived columns (media type
 * from the MIME type, display name, bucket and album from the parent folder, dates). Thumbnail and
 * album-art tables are empty.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Joined into the CREATE TABLE statement after the _id key; the defaults give 0 to media_type,
     * orientation and each flag column when an insert leaves them out.
     */
    private static final String[] COLUMNS = {
            "_data TEXT", "mime_type TEXT", "_size INTEGER", "media_type INTEGER DEFAULT 0", "title TEXT",
            "_display_name TEXT", "bucket_id INTEGER", "bucket_display_name TEXT", "date_added INTEGER",
            "date_modified INTEGER", "datetaken INTEGER", "album TEXT", "album_id INTEGER", "artist TEXT",
            "duration INTEGER", "width INTEGER", "height INTEGER", "orientation INTEGER DEFAULT 0",
            "parent INTEGER", "relative_path TEXT", "volume_name TEXT", "format INTEGER",
            "is_music INTEGER DEFAULT 0", "is_ringtone INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
            "is_notification INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0",
            "is_pending INTEGER DEFAULT 0", "is_trashed INTEGER DEFAULT 0"};

    /**
     * In-memory database from onCreate; each provider instance has its own store, which ends with
     * the instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider for this test's application. */
    public static MediaStoreProvider install() {
        // Robolectric creates the provider, calls onCreate and registers it for the media
        // authority, returning the instance.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Registers a file in the media store, as the media scanner does after a file is written; a
     * folder has size 0, as the scanner gives folders.
     */
    public static Uri register(Context context, File file, String mime) {
        // Only path, MIME type and size are given; insert derives display name, title, bucket,
        // album and dates from the path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // For a file that does not exist, File.length gives 0 too.
        values.put(MediaStore.MediaColumns.SIZE, file.isDirectory() ? 0 : file.length());
        // The Files URI gives media type -1 in mediaTypeOf, so insert picks the type from the
        // MIME; for example "image/png" becomes 1.
        return context.getContentResolver().insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open a private in-memory database.
        db = SQLiteDatabase.create(null);
        // Gives, for example, "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data
        // TEXT, mime_type TEXT, ...)".
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", COLUMNS) + ")");
        return true;
    }

    /** The media type a path of the media URIs stands for: -1 for all files, null for none. */
    private static Integer mediaTypeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) return null;
        switch (segments.get(1)) {
            case "file":
                return -1;
            case "images":
                // The MediaStore constants are 1 for images, 2 for audio and 3 for video, the same
                // numbers insert uses when it reads a MIME type.
                return "media".equals(segments.get(2)) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : null;
            case "video":
                return "media".equals(segments.get(2)) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : null;
            case "audio":
                return "media".equals(segments.get(2)) ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : null;
            default:
                return null;
        }
    }

    /**
     * Parts are joined with AND and the selection is wrapped in parentheses so its ORs stay inside
     * it; for example images/media/7 with "a OR b" gives "media_type=1 AND _id=7 AND (a OR b)".
     * Null means no filter, so every row matches.
     */
    private static String where(Uri uri, Integer mediaType, String selection) {
        StringBuilder sb = new StringBuilder();
        if (mediaType != -1) sb.append("media_type=").append(mediaType);
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment adds an id filter; collection URIs end in "file" or
        // "media" and add none.
        if (last != null && last.matches("\\d+")) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append("_id=").append(last);
        }
        if (selection != null && !selection.isEmpty()) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append("(").append(selection).append(")");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Integer mediaType = mediaTypeOf(uri);
        if (mediaType == null) {
            // An unmatched URI, such as the thumbnail and album-art ones, gets an empty cursor
            // with the asked-for columns, or just _id, rather than null.
            return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }
        String limit = null;
        // A trailing limit is split off for SQLiteQueryBuilder: "date_modified DESC limit 20"
        // becomes sort "date_modified DESC" and limit "20"; seven is the length of " limit ".
        if (sortOrder != null && sortOrder.toLowerCase().contains(" limit ")) {
            int at = sortOrder.toLowerCase().lastIndexOf(" limit ");
            limit = sortOrder.substring(at + 7).trim();
            sortOrder = sortOrder.substring(0, at);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        Cursor c = builder.query(db, projection, where(uri, mediaType, selection), selectionArgs,
                null, null, sortOrder, limit);
        // The cursor watches the queried URI, so later changes that notify a matching URI can
        // reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Bundle arguments as MediaProvider takes them, QUERY_ARG_LIMIT included. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        // Missing arguments count as an empty bundle, which gives no selection, sort or limit.
        queryArgs = queryArgs != null ? queryArgs : Bundle.EMPTY;
        String sortClause = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (sortClause == null && queryArgs.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
            // getInt gives 0 for a missing direction, which is ascending; with columns
            // {"_display_name"} and descending the clause is "_display_name DESC".
            String direction = queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION)
                    == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING ? " DESC" : " ASC";
            sortClause = String.join(", ", queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)) + direction;
        }
        if (queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            // The limit goes into the sort string for the other overload to split again; with no
            // sort, "_id" is put first because the split looks for " limit " with a leading space,
            // giving "_id limit 10".
            sortClause = (sortClause != null ? sortClause : "_id") + " limit " + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        // Both query overloads end here, so sort, limit and selection handling are shared.
        return query(uri, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sortClause);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Integer mediaType = mediaTypeOf(uri);
        if (mediaType == null) return null;
        // The derived columns go into a copy, so the caller's values are left as they were.
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        // Only the Files URI derives the type: "image/" gives 1, "audio/" 2, "video/" 3, and any
        // other MIME or a null one 0; a typed URI keeps its own type whatever the MIME.
        if (mediaType == -1) {
            mediaType = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                    : mime.startsWith("video/") ? 3 : 0;
        }
        row.put("media_type", mediaType);
        // Seconds, matching the units of the MediaStore date columns.
        long now = System.currentTimeMillis() / 1000;
        if (path != null) {
            File file = new File(path);
            File parent = file.getParentFile();
            String name = file.getName();
            // putIfAbsent keeps anything the caller supplied; derived values fill only the gaps.
            putIfAbsent(row, "_display_name", name);
            // The title drops the last extension: "song.live.mp3" gives "song.live", "README"
            // stays as it is, and ".hidden" gives an empty title.
            putIfAbsent(row, "title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (parent != null) {
                putIfAbsent(row, "bucket_display_name", parent.getName());
                // bucket_id hashes the lower-cased parent path and may be negative; album_id
                // hashes the path as given and masks off the sign bit, so a hash of -5 becomes
                // 2147483643.
                if (!row.containsKey("bucket_id")) row.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
                // Album columns are filled only for audio, type 2.
                if (mediaType == 2) {
                    putIfAbsent(row, "album", parent.getName());
                    if (!row.containsKey("album_id")) row.put("album_id", parent.getAbsolutePath().hashCode() & 0x7fffffff);
                }
            }
            // Size is read from disk only when the caller gave none; register always gives one, so
            // a folder keeps its 0.
            if (!row.containsKey("_size") && file.exists()) row.put("_size", file.length());
            if (!row.containsKey("date_modified")) {
                // The file's modification time in seconds, or the current time when no file is at
                // that path.
                row.put("date_modified", file.exists() ? file.lastModified() / 1000 : now);
            }
        }
        if (!row.containsKey("date_added")) row.put("date_added", now);
        // SQLiteDatabase.insert gives -1 on failure, which becomes a null result.
        long id = db.insert("files", null, row);
        if (id < 0) return null;
        // The new id goes on the insert URI, such as external/file/12, which where later reads
        // back as _id=12.
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) row.put(key, value);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Integer mediaType = mediaTypeOf(uri);
        if (mediaType == null) return 0;
        // The same where as query, so an id URI deletes one row and a typed URI only rows of its
        // media type.
        int count = db.delete("files", where(uri, mediaType, selection), selectionArgs);
        // Observers are notified only when rows actually changed; update below follows the same
        // rule.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Integer mediaType = mediaTypeOf(uri);
        if (mediaType == null) return 0;
        int count = db.update("files", values, where(uri, mediaType, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
