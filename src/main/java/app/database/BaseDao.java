/*
 * Holds the SQLiteDatabase handle on which each subclass DAO runs its SQL.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

  protected SQLiteDatabase database;

  void setDatabase(SQLiteDatabase database) {
    this.database = database;
  }
}
