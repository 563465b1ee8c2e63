/*
 * Records files grouped by a numeric group id in the "redundant_file" table, each row with a path
 * and a size. A SortableEntry2 carries one row: its rank is stored as group_id, its label as path
 * and its timestamp as size, and reads rebuild it in that order. Callers list groups through
 * getGroupIds, then read or remove a whole group by its id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.explorer.SortableEntry2;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.List;

public class RedundantFileTable
	extends BaseDao {

	private static final RedundantFileTable instance;
	static {
		instance = new RedundantFileTable();
	}

	private static final String[] columns;
	private static final String[] columnTypes;
	static {
		columns = new String[] {
				"group_id",
				"path",
				"size"
		};
		columnTypes = new String[] {
				"INTEGER",
				"TEXT",
				"LONG"
		};
	}

	private RedundantFileTable() {

	}

	public static RedundantFileTable getInstance() {
		return instance;
	}

	void createTable() {
		String sql = DbSchema.createTableSql(
				"redundant_file", columns, columnTypes);
		database.execSQL(sql);
	}

	/**
	 * The path comparison ignores ASCII case; when several rows match, getEntry returns whichever
	 * row the cursor yields first.
	 */
	public boolean containsPath(String path) {

		Cursor cursor = database.query(
				true,
				"redundant_file",
				null,
				columns[1] + "=? COLLATE NOCASE",
				new String[] { path},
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

	public SortableEntry2 getEntry(String path) {

		Cursor cursor = database.query(
				true,
				"redundant_file",
				null,
				columns[1] + "=?  COLLATE NOCASE",
				new String[] { path},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int group_id = cursor.getInt(0);
					long size = cursor.getLong(2);
					SortableEntry2 entry = new SortableEntry2(
							group_id, path, size);
					return entry;
				}
			}
			finally {
				cursor.close();
			}
		}
		return null;		
	}

	/**
	 * group_id is bound as a string; the INTEGER affinity of the column makes "7" compare equal to
	 * a stored 7.
	 */
	public List getAllForGroup(int group_id) {
		List ret = new ArrayList();
		
		Cursor cursor = database.query(
				true,
				"redundant_file",
				null,
				columns[0] + "=?",
				new String[] { String.valueOf(group_id)},
				null, 
				null,
				null,
				null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(1);
						long size = cursor.getLong(2);
						SortableEntry2 e = new SortableEntry2(
								group_id, 
								path, 
								size);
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

	/**
	 * Returns distinct group ids ordered by the size column, with limit capping the count. For a
	 * limit of 5 the query gets LIMIT 5, while 0 or less passes null, so every id is returned.
	 */
	public List getGroupIds(int limit) {
		List ret = new ArrayList();

		Cursor cursor = database.query(
				true,
				"redundant_file",
				new String[] {columns[0]},
				null,
				null,
				null,
				null, 
				(columns[2] + " desc"),
				(limit > 0)? "" + limit : null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						int group_id = cursor.getInt(0);
						// Each int is autoboxed into an Integer in the raw list.
						ret.add(group_id);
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

	public int insert(SortableEntry2 entry) {
		ContentValues values = new ContentValues();
		values.put(columns[0], entry.getRank());
		values.put(columns[1], entry.getLabel());
		// The timestamp getter fills the size column, which getEntry and getAllForGroup read back
		// as the third constructor argument.
		values.put(columns[2], entry.getTimestamp());
		long ret = database.insert("redundant_file", null, values);
		return (int) ret;
	}

	public void deleteGroup(int group_id) {
		database.delete(
				"redundant_file",
				columns[0] + "=?" , 
				new String[] { String.valueOf(group_id)}
		);
	}
	
}
