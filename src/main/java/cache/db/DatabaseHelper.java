/*
 * Holds the open SQLiteDatabase for subclasses and feeds each handle through configure before any
 * table creation or upgrade work. Subclasses add tables in createTables, per-connection setup in
 * configure and migrations in upgradeTables. open() asks SQLiteOpenHelper for a writable database,
 * which may first trigger onCreate or onUpgrade; configure can therefore run twice for one open.
 */
package cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    protected Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Stores the handle before configure runs, so getDatabase already works inside configure and
     * the hooks that follow.
     */
    private void initDatabase(SQLiteDatabase database) {
        this.database = database;
        configure(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        initDatabase(database);
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder().append("Updating db '").append(db.getPath()).append("' from version ").append(oldVersion)
                .append(" to ").append(newVersion);
        initDatabase(db);
        upgradeTables(oldVersion, newVersion);
    }

    public void open(){
        // attempt to open the database. Execute creation if necessary (onCreate -> createTable)
        initDatabase(getWritableDatabase());
    }

    /**
     * Returns null until open(), onCreate or onUpgrade has stored a handle.
     */
    protected SQLiteDatabase getDatabase(){
        return this.database;
    }

    protected abstract void createTables();
    protected abstract void configure(SQLiteDatabase database);
    protected abstract void upgradeTables(int oldVersion, int newVersion);
}
