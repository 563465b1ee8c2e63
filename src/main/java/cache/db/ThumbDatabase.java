/*
 * Caches ImageVariants rows in a SQLite "thumbs" table, one row per file_id, with serialized file
 * info and one path column for each thumbnail size. Reads turn cursor rows into ImageVariants and
 * FileFingerprint objects, and the has* queries only test whether a matching row exists. saveThumb
 * inserts a full row for an unknown name and otherwise updates the single column for the given
 * size. Like ConfigDatabase, it needs the database handle set by DatabaseHelper before any query
 * runs.
 */
package cache.db;

import static cache.db.DbSchema.THUMB_COLUMNS;
import static cache.db.DbSchema.getSizeColumn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.browser.FileFingerprint;
import app.browser.ImageVariants;
import app.browser.ToggleState;
import app.common.ThumbnailSize;
import app.files2.StorageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache api for loading/storing {@link ImageVariants}.
 */
public abstract class ThumbDatabase extends DatabaseHelper {
    public ThumbDatabase(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Creates the thumbs table before the parent creation flow calls configure and createTables.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        DbSchema.createThumbsTable(database);
        super.onCreate(database);
    }

    /**
     * Reads only file_id and file_info. The loop stops at the first row where the toggler is
     * non-null and enabled, so rows read before that point are still returned.
     */
    public List<ImageVariants> getThumbs(ToggleState toggler) {
        Cursor cursor = getDatabase().query(true, "thumbs", new String[]{THUMB_COLUMNS[0], THUMB_COLUMNS[1]}, null, null, null, null, null, null);
        try {
            List<ImageVariants> all = new ArrayList<>();
            while (cursor.moveToNext()) {
                if (toggler == null || !toggler.isEnabled()) {
                    all.add(new ImageVariants(cursor.getString(0), new FileFingerprint(cursor.getString(1))));
                } else {
                    break;
                }
            }
            return all;
        } finally {
            cursor.close();
        }
    }

    public ImageVariants getThumb(String fileName) {
        return getThumbOfSize(fileName, null);
    }

    /**
     * With a size, the query asks for three columns and the size path is read at index 2. Without
     * one, it asks for all columns, whose schema order puts small, medium and big at indexes 2, 3
     * and 4.
     */
    public ImageVariants getThumbOfSize(String fileName, ThumbnailSize size) {
        String[] columns;
        if (size != null) {
            columns = new String[]{THUMB_COLUMNS[0], THUMB_COLUMNS[1], getSizeColumn(size)};
        } else {
            // return ALL columns. See below.
            columns = null;
        }
        Cursor cursor = getDatabase().query(true, "thumbs",
                columns,
                THUMB_COLUMNS[0] + "=?", new String[]{fileName},
                null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                ImageVariants image = new ImageVariants(cursor.getString(0), new FileFingerprint(cursor.getString(1)));
                if (size != null) {
                    image.setSize(size, cursor.getString(2));
                } else {
                    // all sizes retrieved by query shortcut call with no size specified
                    image.setSmall(cursor.getString(2));
                    image.setMedium(cursor.getString(3));
                    image.setBig(cursor.getString(4));
                }
                return image;
            } else {
                // No row carries this file_id.
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null both when no row exists and when the size column is NULL; callers cannot tell
     * the two apart.
     */
    public String getThumbPath(String fileName, ThumbnailSize size) {
        Cursor cursor = getDatabase().query(true, "thumbs",
                new String[]{getSizeColumn(size)},
                THUMB_COLUMNS[0] + "=?", new String[]{fileName},
                null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public boolean hasThumb(String fileName) {
        return hasThumbOfSize(fileName, null);
    }

    /**
     * With a size, the row only counts when that size column is filled. For example, a row with
     * only small_thumb set matches SMALL but not BIG.
     */
    public boolean hasThumbOfSize(String fileName, ThumbnailSize size) {
        String selection = THUMB_COLUMNS[0] + "=?";
        if (size != null) {
            selection += " and " + getSizeColumn(size) + " is not null";
        }
        Cursor cursor = getDatabase().query(true, "thumbs",
                new String[]{THUMB_COLUMNS[0]},
                selection, new String[]{fileName},
                null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Compares the given string with the three size path columns, not with file_id, so it matches
     * rows whose stored thumbnail path equals that value.
     */
    public boolean hasAnyThumb(String fileName) {
        String selection = THUMB_COLUMNS[2] + "=? or "
                + THUMB_COLUMNS[3] + "=? or "
                + THUMB_COLUMNS[4] + "=?";
        Cursor cursor = getDatabase().query(true, "thumbs",
                new String[]{THUMB_COLUMNS[0]},
                selection, new String[]{fileName, fileName, fileName},
                null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes all five columns at once; getInfo().toJson() fills file_info, which the schema
     * declares NOT NULL.
     */
    int insertThumb(ImageVariants thumb) {
        ContentValues values = new ContentValues();
        values.put(THUMB_COLUMNS[0], thumb.getName());
        values.put(THUMB_COLUMNS[1], thumb.getInfo().toJson());
        values.put(THUMB_COLUMNS[2], thumb.getSmall());
        values.put(THUMB_COLUMNS[3], thumb.getMedium());
        values.put(THUMB_COLUMNS[4], thumb.getBig());
        return (int) getDatabase().insert("thumbs", null, values);
    }

    /**
     * The update branch passes size to getSizeColumn, so size must be non-null when a row for this
     * name already exists. Only that one column changes; the other sizes and file_info keep their
     * stored values.
     */
    public void saveThumb(ImageVariants thumb, ThumbnailSize size) {
        if (!hasThumb(thumb.getName())) {
            insertThumb(thumb);
        } else {
            ContentValues values = new ContentValues();
            values.put(getSizeColumn(size), thumb.getSize(size));
            getDatabase().update("thumbs", values, THUMB_COLUMNS[0] + "=?",
                    new String[]{thumb.getName()});
        }
    }

    public void deleteThumb(String fileName) {
        getDatabase().delete("thumbs", THUMB_COLUMNS[0] + "=?", new String[]{fileName});
    }


    public abstract StorageFile getDataSource();
}
