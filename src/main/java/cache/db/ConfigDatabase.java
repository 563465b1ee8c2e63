/*
 * Stores integer-keyed configuration strings in a SQLite table named "config", on top of the
 * shared database lifecycle in DatabaseHelper. Each public read, save or delete runs directly
 * against the database handle that DatabaseHelper keeps, so open() or the creation callback must
 * have run first. saveConfig chooses between insert and update by first checking for a row with
 * hasConfig.
 */
package cache.db;

import static cache.db.DbSchema.CONFIG_COLUMNS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.browser.ConfigValue;

public abstract class ConfigDatabase extends DatabaseHelper {
    public ConfigDatabase(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Creates the config table before super.onCreate runs configure and createTables, so subclass
     * setup can already rely on that table.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        DbSchema.createConfigTable(database);
        super.onCreate(database);
    }

    public ConfigValue getConfig(final int code) {
        // With null columns the cursor holds every table column in schema order, so index 1 is the
        // "value" column.
        Cursor cursor = getDatabase().query(true, "config", null, CONFIG_COLUMNS[0] + "=" + code, null, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new ConfigValue(code, cursor.getString(1));
            } else {
                // value is null when not set
                return new ConfigValue(code, null);
            }
        } finally {
            cursor.close();
        }
    }

    public boolean hasConfig(final int code) {
        Cursor cursor = getDatabase().query(true, "config", null, CONFIG_COLUMNS[0] + "=" + code, null, null, null, null, null);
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
     * Returns the new row id cast to int; SQLiteDatabase.insert reports a failure as -1.
     */
    int insertConfig(ConfigValue value) {
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMNS[0], value.getCode());
        values.put(CONFIG_COLUMNS[1], value.getString(null));
        return (int) getDatabase().insert("config", null, values);
    }

    /**
     * Updates only the value column of an existing row and leaves the id key as it is.
     */
    public void saveConfig(ConfigValue value) {
        if (!hasConfig(value.getCode())) {
            insertConfig(value);
        } else {
            ContentValues values = new ContentValues();
            values.put(CONFIG_COLUMNS[1], value.getString(null));
            getDatabase().update("config", values, CONFIG_COLUMNS[0] + "=" + value.getCode(), null);
        }
    }

    public void deleteConfig(int code){
        getDatabase().delete("config", CONFIG_COLUMNS[0] + "=" + code, null);
    }
}
