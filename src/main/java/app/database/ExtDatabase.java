/*
 * Keeps a second SQLite database in the file "app.ext.db" under the directory from
 * StoragePaths.ensureRootDir(), holding only the secondary RecycledFileTable instance. init builds
 * and opens a new instance when none exists or that file is missing. configure hands the handle to
 * the table, and createTables builds it.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.files.StoragePaths;

import app.files2.StorageFile;

import cache.db.ConfigDatabase;

import com.torvazo.fsexplorer.MyApp;

public class ExtDatabase extends ConfigDatabase {

  private static ExtDatabase INSTANCE;
  private static final StorageFile EXT_FILE = new StorageFile(StoragePaths.ensureRootDir(), "app.ext.db");

  public static void init() {
    if (INSTANCE == null || !EXT_FILE.exists()) {
      INSTANCE = new ExtDatabase();
      INSTANCE.open();
    }
  }

  @Override
  protected void createTables() {
    createTables3();
    seedDefaults();
  }

  private ExtDatabase() {
    super(MyApp.getContext(), EXT_FILE.getAbsolutePath(), 1);
  }

  private void createTables3() {
    RecycledFileTable.getSecondaryInstance().createTable();
  }

  private void seedDefaults() {
  }

  @Override
  protected void configure(SQLiteDatabase sqLiteDatabase) {
    RecycledFileTable.getSecondaryInstance().setDatabase(sqLiteDatabase);
  }

  @Override
  protected void upgradeTables(int oldVersion, int newVersion) {
  }

}
