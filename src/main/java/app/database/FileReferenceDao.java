/*
 * Stores file references in the file_reference table, one row per category and path, with the
 * EntryFlag's flagBit as the category, a date in epoch milliseconds and an extra text column.
 * Lookups by exact path compare it without regard to case, while delete and updateDate match it
 * exactly. insert and updateDate key rows by the item's getName() and write getPath() into extra,
 * whereas find and listByCategory build items from the path column and extra. The hidden and
 * encrypted helpers wrap exists and existsWithPrefix for those flags.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.explorer.RecentItem;

import app.model.EntryFlag;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileReferenceDao extends BaseDao {

  private static final String[] COLUMNS = new String[]{"type", "path", "reference_date", "extra"};
  private static final String[] COLUMN_TYPES = {"INTEGER", "TEXT", "LONG", "TEXT"};
  private static final FileReferenceDao INSTANCE = new FileReferenceDao();

  /**
   * The builder call with false must leave the column list open, because the appended primary-key
   * clause supplies both closing parentheses. The composite key allows one row per type and path.
   */
  void createTable() {
    String sql = DbSchema.buildCreateSql("file_reference", COLUMNS, COLUMN_TYPES, false);
    sql = sql + ", PRIMARY KEY (" + COLUMNS[0] + ", " + COLUMNS[1] + "))";
    database.execSQL(sql);
  }

  public void delete(EntryFlag type, String path) {
    database.delete("file_reference", COLUMNS[0] + "=? and " + COLUMNS[1] + "=?",
        new String[]{String.valueOf(type.flagBit), path});
  }

  public boolean exists(EntryFlag type, String path) {
    Cursor c = database.query(true, "file_reference", null,
        COLUMNS[0] + "=? and " + COLUMNS[1] + "=? COLLATE NOCASE", new String[]{String.valueOf(type.flagBit), path},
        null, null, null, null);
    if (c != null) {
      try {
        return c.moveToFirst();
      } finally {
        c.close();
      }
    }
    return false;
  }

  public RecentItem find(EntryFlag type, String path) {
    Cursor c = database.query(true, "file_reference", null,
        COLUMNS[0] + "=? and " + COLUMNS[1] + "=? COLLATE NOCASE", new String[]{String.valueOf(type.flagBit), path},
        null, null, null, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          Date date = new Date(c.getLong(2));
          String extra = c.getString(3);
          return new RecentItem(type, path, date, extra);
        }
      } finally {
        c.close();
      }
    }
    return null;
  }

  /**
   * Returns rows newest first by reference_date, or an empty list when the category has no rows.
   */
  public List<RecentItem> listByCategory(EntryFlag type) {
    List<RecentItem> list = new ArrayList<>();
    Cursor c = database.query(true, "file_reference", null, COLUMNS[0] + "=?",
        new String[]{String.valueOf(type.flagBit)}, null, null, COLUMNS[2] + " desc", null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          do {
            String path = c.getString(1);
            Date date = new Date(c.getLong(2));
            String extra = c.getString(3);
            list.add(new RecentItem(type, path, date, extra));
          } while (c.moveToNext());
        }
      } finally {
        c.close();
      }
    }
    return list;
  }

  public int count2(EntryFlag type) {
    Cursor c = database.query(true, "file_reference", new String[]{"count(*)"}, COLUMNS[0] + "=?",
        new String[]{String.valueOf(type.flagBit)}, null, null, null, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          return c.getInt(0);
        }
      } finally {
        c.close();
      }
    }
    return 0;
  }

  /**
   * Tells whether any row of the type lies below path as a directory. LIKE wildcards and the
   * backslash are escaped so they match literally: "/data/my_dir" becomes the pattern
   * "/data/my\_dir/%", which matches "/data/my_dir/a" but not "/data/my_dirx". The <> test
   * excludes a row equal to path, which the pattern would match when path already ends in "/".
   */
  public boolean existsWithPrefix(EntryFlag type, String path) {
    String prefix = path.endsWith("/") ? path : path + "/";
    String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    Cursor c = database.query(true, "file_reference", null,
        COLUMNS[0] + "=? and " + COLUMNS[1] + " <> ? and " + COLUMNS[1] + " like ? COLLATE NOCASE ESCAPE '\\'",
        new String[]{String.valueOf(type.flagBit), path, pattern}, null, null, null, null);
    if (c != null) {
      try {
        return c.moveToFirst();
      } finally {
        c.close();
      }
    }
    return false;
  }

  /**
   * Returns the new rowid cast to int. SQLiteDatabase.insert returns -1 on failure, and a second
   * row with the same type and name fails under the primary key.
   */
  public int insert(RecentItem item) {
    ContentValues values = new ContentValues();
    values.put(COLUMNS[0], item.getType().flagBit);
    values.put(COLUMNS[1], item.getName());
    values.put(COLUMNS[2], item.getDate().getTime());
    values.put(COLUMNS[3], item.getPath());
    return (int) database.insert("file_reference", null, values);
  }

  public void updateDate(RecentItem item) {
    ContentValues values = new ContentValues();
    values.put(COLUMNS[2], item.getDate().getTime());
    values.put(COLUMNS[3], item.getPath());
    database.update("file_reference", values, COLUMNS[0] + "=? and " + COLUMNS[1] + "=?",
        new String[]{"" + item.getType().flagBit, item.getName()});
  }

  private FileReferenceDao() {
  }

  public static FileReferenceDao getInstance() {
    return INSTANCE;
  }

  public void delete(RecentItem item) {
    delete(item.getType(), item.getName());
  }

  /**
   * Removes every row of the type whose date equals that type's minimum, so several rows go when
   * they share the oldest date.
   */
  public void deleteOldest(EntryFlag type) {
    database.execSQL("delete from file_reference where " +
        COLUMNS[0] + " = " + type.flagBit + " and " + COLUMNS[2] + " = " +
        "(select min(" + COLUMNS[2] + ") from file_reference where " + COLUMNS[0] + " = " + type.flagBit + ")");
  }

  public boolean exists(RecentItem item) {
    return exists(item.getType(), item.getName());
  }

  public boolean hasHiddenChild(String path) {
    return existsWithPrefix(EntryFlag.HIDDEN, path);
  }

  public boolean hasEncrypted(String path) {
    return exists(EntryFlag.ENCRYPTED, path);
  }

  public boolean hasHidden(String path) {
    return exists(EntryFlag.HIDDEN, path);
  }
}
