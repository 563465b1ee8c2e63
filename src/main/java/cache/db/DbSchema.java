/*
 * Holds the column names and SQL types of the "thumbs" and "config" tables, and builds their
 * CREATE TABLE statements from parallel name and type arrays. The column order in these arrays is
 * the order that index-based cursor reads in ConfigDatabase and ThumbDatabase depend on.
 */
package cache.db;

import android.database.sqlite.SQLiteDatabase;

import app.common.ThumbnailSize;

public abstract class DbSchema {
    public static final String[] THUMB_COLUMNS = {"file_id", "file_info", "small_thumb", "medium_thumb", "big_thumb"};
    public static final String[] CONFIG_COLUMNS = {"id", "value"};
    /**
     * Each type pairs with the THUMB_COLUMNS name at the same index; for example file_id is the
     * TEXT primary key.
     */
    public static final String[] THUMB_COLUMN_TYPES = {"TEXT PRIMARY KEY", "TEXT NOT NULL", "TEXT", "TEXT", "TEXT"};
    public static final String[] CONFIG_COLUMN_TYPES = { "INTEGER PRIMARY KEY", "TEXT"};

    /**
     * Maps SMALL, MEDIUM and BIG to columns 2, 3 and 4. A null size fails in the switch itself
     * with a NullPointerException.
     */
    public static String getSizeColumn(ThumbnailSize size) {
        switch (size) {
            case SMALL:
                return THUMB_COLUMNS[2];
            case MEDIUM:
                return THUMB_COLUMNS[3];
            case BIG:
                return THUMB_COLUMNS[4];
        }
        throw new IllegalArgumentException("Invalid size type: " + size);
    }


    /**
     * The types array needs at least as many entries as columns. The closing parenthesis is only
     * appended when onLine is true. Example: "config" gives "CREATE TABLE config (id INTEGER
     * PRIMARY KEY, value TEXT)".
     */
    public static String buildCreateSql(String table, String[] columns, String[] types, boolean onLine) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        sql.append(table);
        sql.append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]);
            sql.append(" ");
            sql.append(types[i]);
            if (i < (columns.length - 1)) {
                sql.append(", ");
            }
        }
        if (onLine) {
            sql.append(")");
        }
        return sql.toString();
    }

    public static void createConfigTable(SQLiteDatabase database) {
        database.execSQL(createTableSql("config", CONFIG_COLUMNS, CONFIG_COLUMN_TYPES));
    }
    public static void createThumbsTable(SQLiteDatabase database) {
        database.execSQL(createTableSql("thumbs", THUMB_COLUMNS, THUMB_COLUMN_TYPES));
    }

    public static String createTableSql(String table, String[] columns, String[] types){
        return buildCreateSql(table, columns, types, true);
    }
}
