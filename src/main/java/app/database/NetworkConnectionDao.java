/*
 * Persists network connections in the network_connection table: an auto-incremented id, the
 * ConnectionType code, a name, and the connection data as JSON. The data is written by toJson and
 * read back by NetworkConnectionData.parse for the row's type. Rows are listed per protocol and
 * updated or deleted by id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torvazo.fsexplorer.beans.NetworkConnection;
import com.torvazo.fsexplorer.beans.NetworkConnectionData;

import app.model.ConnectionType;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionDao extends BaseDao {

  private static final String[] COLUMNS = {"id", "type", "name", "data"};
  private static final String[] COLUMN_TYPES = {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "TEXT", "TEXT"};

  private static final NetworkConnectionDao INSTANCE = new NetworkConnectionDao();

  /**
   * Checks for a name clash without regard to case. An id of 0 checks every row; any other id
   * excludes that row, so editing connection 5 and keeping its name "Home" is no clash, while
   * another row named "home" is one.
   */
  public boolean exists(int id, String name) {
    String where;
    String[] args;
    if (id != 0) {
      where = COLUMNS[0] + "<>? and " + COLUMNS[2] + "=? COLLATE NOCASE";
      args = new String[]{"" + id, name};
    } else {
      where = COLUMNS[2] + "=? COLLATE NOCASE";
      args = new String[]{name};
    }
    Cursor c = database.query(true, "network_connection", null, where, args, null, null, null, null);
    if (c != null) {
      try {
        return c.moveToFirst();
      } finally {
        c.close();
      }
    }
    return false;
  }

  public List<NetworkConnection> listByProtocol(ConnectionType type) {
    List<NetworkConnection> list = new ArrayList<>();
    Cursor c = database.query(true, "network_connection", null, COLUMNS[1] + "=?", new String[]{"" + type.code}, null,
        null, null, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          do {
            int id = c.getInt(0);
            String name = c.getString(2);
            String data = c.getString(3);
            list.add(new NetworkConnection(id, type, name, NetworkConnectionData.parse(data, type)));
          } while (c.moveToNext());
        }
      } finally {
        c.close();
      }
    }
    return list;
  }

  /**
   * Leaves out the id so the autoincrement column assigns it, and returns that rowid cast to int,
   * or -1 when the insert fails.
   */
  public int insert(NetworkConnection item) {
    ContentValues values = new ContentValues();
    values.put(COLUMNS[1], item.getType().code);
    values.put(COLUMNS[2], item.getName());
    values.put(COLUMNS[3], item.getData().toJson());
    return (int) database.insert("network_connection", null, values);
  }

  /**
   * Rewrites the name and data of the row with the item's connection id, and leaves the stored
   * type column as it is.
   */
  public void update(NetworkConnection item) {
    ContentValues values = new ContentValues();
    values.put(COLUMNS[2], item.getName());
    values.put(COLUMNS[3], item.getData().toJson());
    database.update("network_connection", values, COLUMNS[0] + "=?", new String[]{"" + item.getConnectionId()});
  }

  private NetworkConnectionDao() {
  }

  public static NetworkConnectionDao getInstance() {
    return INSTANCE;
  }

  void createTable() {
    String sql = DbSchema.createTableSql("network_connection", COLUMNS, COLUMN_TYPES);
    database.execSQL(sql);
  }

  public void delete(int connectionId) {
    database.delete("network_connection", COLUMNS[0] + "=?", new String[]{"" + connectionId});
  }
}
