/*
 * Builds and maintains the main app database through one eagerly created instance whose
 * constructor gives the base class the file name "app.db" and schema version 4, then opens it.
 * configure passes the open SQLiteDatabase to six table singletons, so they all run their SQL on
 * the same handle. createTables builds those six tables and seeds quick-access entries for the
 * writable storage volumes, while upgradeTables adds the tables that older versions lack.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.explorer.QuickAccessEntry;

import app.files2.StorageFile;
import app.files2.StorageUtils;

import app.model.LocationType;

import cache.db.ConfigDatabase;

import com.torvazo.fsexplorer.MyApp;

public final class AppDatabase extends ConfigDatabase {

  private static final AppDatabase INSTANCE;

  static {
    INSTANCE = new AppDatabase();
  }

  private AppDatabase() {
    super(MyApp.getContext(), "app.db", 4);
    open();
  }

  private void createTables2() {
    QuickAccessTable.getInstance().createTable();
    FileReferenceDao.getInstance().createTable();
    RedundantFileTable.getInstance().createTable();
    NetworkConnectionDao.getInstance().createTable();
    UsedAppTable.getInstance().createTable();
    RecycledFileTable.getInstance().createTable();
  }

  /**
   * Adds one LOCAL quick-access entry per writable volume. The first volume is named
   * "internal_storage" and skips the existence test, while later volumes use their file name and
   * are skipped when missing. With check true, a volume whose path or name is already stored is
   * also skipped.
   */
  private void addStorageRoots(boolean check) {
    StorageFile[] roots = StorageUtils.getWritableVolumes(context);

    for (int i = 0; i < roots.length; i++) {
      StorageFile f = roots[i];
      String path = f.getAbsolutePath();
      String name = i == 0 ? "internal_storage" : f.getName();
      if (i > 0 && !f.exists()) {
        continue;
      }
      if (check && QuickAccessTable.getInstance().containsPathOrName(LocationType.LOCAL, path, name)) {
        continue;
      }
      QuickAccessTable.getInstance().insert(new QuickAccessEntry(LocationType.LOCAL, path, name, null));
    }
  }

  @Override
  protected void createTables() {
    // delete the "fsdb" database
    context.deleteDatabase("fsdb");

    // create tables and add roots
    createTables2();
    addDefaultRoots();
  }

  @Override
  protected void configure(SQLiteDatabase sqLiteDatabase) {
    QuickAccessTable.getInstance().setDatabase(sqLiteDatabase);
    FileReferenceDao.getInstance().setDatabase(sqLiteDatabase);
    RedundantFileTable.getInstance().setDatabase(sqLiteDatabase);
    NetworkConnectionDao.getInstance().setDatabase(sqLiteDatabase);
    UsedAppTable.getInstance().setDatabase(sqLiteDatabase);
    RecycledFileTable.getInstance().setDatabase(sqLiteDatabase);
  }

  @Override
  protected void upgradeTables(int oldVersion, int newVersion) {
    getDatabase().execSQL("DROP TABLE IF EXISTS 'thumbs'");
    // The thumbs table is dropped on every upgrade. An oldVersion of 2 creates the four tables
    // below plus the recycled-file table, while an oldVersion of 3 creates only the recycled-file
    // table.
    if (oldVersion < 3) {
      FileReferenceDao.getInstance().createTable();
      RedundantFileTable.getInstance().createTable();
      NetworkConnectionDao.getInstance().createTable();
      UsedAppTable.getInstance().createTable();
    }
    if (oldVersion < 4) {
      RecycledFileTable.getInstance().createTable();
    }
  }

  public static AppDatabase getInstance() {
    return INSTANCE;
  }

  private void addDefaultRoots() {
    addStorageRoots(false);
  }
}
