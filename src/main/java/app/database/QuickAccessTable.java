/*
 * Stores quick-access entries in the "quick_access" SQLite table, one row per location type and
 * path, with a display name and a free-form data string. Lookups build WHERE clauses from the
 * shared columns array, bind the location type's id as a string, and turn cursor rows back into
 * QuickAccessEntry objects. Every cursor is closed in a finally block. The single instance is
 * reached through getInstance and uses the inherited database field for all SQL.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.explorer.QuickAccessEntry;

import app.model.LocationType;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.List;

public class QuickAccessTable 
	extends BaseDao {
	
	private static final QuickAccessTable instance;
	static {
		instance = new QuickAccessTable();
	}
	
	/**
	 * The column order fixes the cursor indexes read below: 0 type, 1 path, 2 name, 3 data.
	 */
	private static final String[] columns;
	private static final String[] columnTypes;
	static {
		columns = new String[] {
				"type",
				"path",
				"name",
				"data"
				};
		columnTypes = new String[] {
				"INTEGER", 
				"TEXT",
				"TEXT",
				"TEXT"
				};
	}
	
	private QuickAccessTable() {
		
	}
	
	public static QuickAccessTable getInstance() {
		return instance;
	}
	
	void createTable() {
		String sql = DbSchema.buildCreateSql(
				"quick_access", columns, columnTypes, false);
		// Appends the composite key on type and path plus the closing parenthesis, so a given type
		// and path can be stored only once.
		sql += ", PRIMARY KEY (" + columns[0] + ", " + columns[1] + "))";
		database.execSQL(sql);
	}
	
	public boolean containsPath(
			LocationType locationType, String path) {
		// COLLATE NOCASE applies only to the path comparison, so "/Sdcard" matches a stored
		// "/sdcard"; moveToFirst returns true when at least one row matched.
		Cursor cursor = database.query(
				true,
				"quick_access",
				null,
				columns[0] + "=? and " + columns[1] + "=? COLLATE NOCASE",
				new String[] { "" + locationType.id, path},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst();
			}
			finally {
				cursor.close();
			}
		}
		return false;
	}
	
	public boolean containsName(
			LocationType locationType, String name) {
		Cursor cursor = database.query(
				true,
				"quick_access",
				null,
				columns[0] + "=? and " + columns[2] + "=? COLLATE NOCASE",
				new String[] { "" + locationType.id, name},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst();
			}
			finally {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Checks both kinds of clash in one query: a row of the same type whose path or whose name
	 * matches, each ignoring ASCII case.
	 */
	public boolean containsPathOrName(
			LocationType locationType, 
			String path, String name) {
		Cursor cursor = database.query(
				true,
				"quick_access",
				null,
				columns[0] + "=? and (" + columns[1] + "=? COLLATE NOCASE or " + columns[2] + "=? COLLATE NOCASE)",
				new String[] { "" + locationType.id, path, name},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst();
			}
			finally {
				cursor.close();
			}
		}
		return false;
	}
	
	public QuickAccessEntry getEntry(
			LocationType locationType, 
			String path) {
		// This match has no COLLATE NOCASE and so compares the path with case as stored; a path
		// that containsPath reports may still give null here.
		Cursor cursor = database.query(
				true,
				"quick_access",
				null,
				columns[0] + "=? and " + columns[1] + "=?",
				new String[] { "" + locationType.id, path},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String name = cursor.getString(2);
					String data = cursor.getString(3);					
					return new QuickAccessEntry(
							locationType, path, name, data);
				}
			}
			finally {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * No ORDER BY is given, so rows come back in SQLite's own order; a type with no rows gives an
	 * empty list, not null.
	 */
	public List getAll(LocationType locationType) {
		List ret = new ArrayList();
		Cursor cursor = database.query(
						true,
						"quick_access",
						null,
						columns[0] + "=?",
						new String[] { "" + locationType.id },
						null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(1);
						String name = cursor.getString(2);
						String data = cursor.getString(3);
						QuickAccessEntry e = new QuickAccessEntry(
								locationType, path, name, data);
						ret.add(e);
					}
					while(cursor.moveToNext());
				}
			}
			finally {
				cursor.close();
			}
		}
		return ret;
	}
	
	public int insert(QuickAccessEntry e) {
		ContentValues values = new ContentValues();
		values.put(columns[0], e.getLocationType().id);
		values.put(columns[1], e.getPath());
		values.put(columns[2], e.getName());
		values.put(columns[3], e.getData());
		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate type and path; the long
		// row id is narrowed to int.
		long ret = database.insert("quick_access", null, values);
		return (int)ret;
	}
	
	public void update(QuickAccessEntry e) {
		ContentValues values = new ContentValues();
		// Only the name is rewritten; type and path select the row, and the data column keeps its
		// value.
		values.put(columns[2], e.getName());
		database.update(
				"quick_access", 
				values, 
				columns[0] + "=? and " + columns[1] + "=?", 
				new String[] {
						"" + e.getLocationType().id, 
						e.getPath()}
				);
	}
	
	public void delete(LocationType locationType, String path) {
		database.delete(
				"quick_access",
				columns[0] + "=? and " + columns[1] + "=?" , 
				new String[] { "" + locationType.id, path}
				);
	}
	
}
