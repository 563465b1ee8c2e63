/*
 * Maps RecycledFileInfo records to the "recycled_file" table, keyed by the unique_name text
 * column, with a path and a recycling time in epoch milliseconds. A primary and a secondary
 * instance exist, and both run the same SQL against this table name. Reads rebuild records from
 * the columns in order, and insert writes them back in the same slots.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.explorer.RecycledFileInfo;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecycledFileTable extends BaseDao {

	private static final String[] columns = {
		"unique_name", 
		"path", 
		"recycling_date"
		};
	private static final String[] columnTypes = {
			"TEXT PRIMARY KEY",
			"TEXT",
			"LONG"
		};
	private static final RecycledFileTable instance = new RecycledFileTable();
	private static final RecycledFileTable secondaryInstance = new RecycledFileTable();
	
	private RecycledFileTable() {
		
	}
	
	static RecycledFileTable getSecondaryInstance() {
		return secondaryInstance;
	}
	
	static RecycledFileTable getInstance() {
		return instance;
	}
	
	void createTable() {
		String sql = DbSchema.createTableSql(
				"recycled_file", columns, columnTypes);
		database.execSQL(sql);
	}

	/**
	 * The match ignores ASCII case, so "A.txt" and "a.txt" count as the same key, whereas delete
	 * below compares exactly.
	 */
	public boolean containsName(String name) {

		Cursor cursor = database.query(
				true,
				"recycled_file",
				null,
				columns[0] + "=? COLLATE NOCASE",
				new String[] { name},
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

	public RecycledFileInfo getEntry(String name) {

		Cursor cursor = database.query(
				true,
				"recycled_file",
				null,
				columns[0] + "=? COLLATE NOCASE",
				new String[] { name},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(1);
					// The stored long is read back as milliseconds since the epoch, matching what
					// insert writes with getTime.
					Date deletionDate = new Date(cursor.getLong(2));
					RecycledFileInfo entry = new RecycledFileInfo(
							name, path, deletionDate);
					return entry;
				}
			}
			finally {
				cursor.close();
			}
		}
		return null;
	}

	public void delete(String name) {
		database.delete(
				"recycled_file",
				columns[0] + "=?" , 
				new String[] { name}
		);
	}
	
	public List getAll() {
		List ret = new ArrayList();
		
		Cursor cursor = database.query(
				true,
				"recycled_file",
					null,
					null,
					null,
					null,
					null, 
					null,
					null
					);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String name = cursor.getString(0);
						String path = cursor.getString(1);
						Date deletionDate = new Date(cursor.getLong(2));
						RecycledFileInfo e = new RecycledFileInfo(
								name, path, deletionDate);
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
	
	public int getCount() {
		
		// count(*) always yields one row, so the 0 fallback is reached only when the cursor is
		// null.
		Cursor cursor = database.rawQuery(
		"select count(*) from recycled_file",
		null
		);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			}
			finally {
				cursor.close();
			}
		}		
		return 0;
	}
	
	public int insert(RecycledFileInfo info) {
		ContentValues values = new ContentValues();
		// unique_name is filled from getOriginalPath, the same value RecycledFileManager.sync
		// checks with containsName before copying a record.
		values.put(columns[0], info.getOriginalPath());
		values.put(columns[1], info.getName());
		values.put(columns[2], info.getDeletedDate().getTime());
		// Returns -1 on failure, for example when the unique_name already exists under the primary
		// key.
		long ret = database.insert("recycled_file", null, values);
		return (int)ret;
		
	}
	
}
