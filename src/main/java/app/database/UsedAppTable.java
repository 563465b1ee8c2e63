/*
 * Remembers which app component handles an intent action for a MIME type, in the "used_app" table
 * keyed by favorite type, action code and MIME type. Each row carries a package, an activity class
 * and a registration time in epoch milliseconds. The ComponentPreferences methods map an action
 * string to an IntentAction and pick PERMANENT for the default choice or PREFERRED for the last
 * choice. They then go through findEntry, deleteEntry and insert, and an unrecognized action makes
 * each of them do nothing or return null.
 */
package app.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;

import app.common.ComponentPreferences;

import app.explorer.FileInfo;

import app.model.FavoriteType;
import app.model.IntentAction;

import cache.db.DbSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsedAppTable
	extends BaseDao 
	implements ComponentPreferences {
	
	private static final UsedAppTable instance;
	static {
		instance = new UsedAppTable();
	}
	
	private static final String[] columns;
	private static final String[] columnTypes;
	static {
		columns = new String[] {
				"type",
				"goal",
				"mime_type",
				"package_name",
				"activity_name",
				"registration_date"
			};
		columnTypes = new String[] {
				"INTEGER",
				"INTEGER",
				"TEXT",
				"TEXT",
				"TEXT",
				"LONG"
			};
	}
	
	private UsedAppTable() {
		
	}
	
	public static UsedAppTable getInstance() {
		return instance;
	}
	
	void createTable() {
		String sql = DbSchema.buildCreateSql(
				"used_app", columns, columnTypes, false);
		// The composite key on type, goal and mime_type allows one row per favorite type, action
		// and MIME type, which is why setDefault and setLast delete before inserting.
		sql += ", PRIMARY KEY (" + 
				columns[0] + ", " + 
				columns[1] + ", " + 
				columns[2] + "))";
		database.execSQL(sql);
	}
	
	public FileInfo findEntry(
			FavoriteType source,
			IntentAction provider,
			String mimeType) {
		// COLLATE NOCASE binds only to the mime_type comparison, and the two codes are bound as
		// strings against INTEGER columns; deleteEntry has no NOCASE, so a row found here with
		// other case is not removed there.
		Cursor cursor = database.query(
				true,
				"used_app",
				null,
				columns[0] + "=? and " + columns[1] + "=? " +
						"and " + columns[2] + "=? COLLATE NOCASE",
				new String[] { 
						String.valueOf(source.code),
						String.valueOf(provider.code),
						mimeType},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String packageName = cursor.getString(3);
					String cn = cursor.getString(4);
					Date regDate = new Date(cursor.getLong(5));

					// insert writes getName, getMimeType and getExtension to the mime_type,
					// package_name and activity_name columns, the same slots filled here from the
					// third, fourth and fifth arguments.
					FileInfo info = new FileInfo(
							source, 
							provider, 
							mimeType, 
							packageName, 
							cn, 
							regDate);
					return info;
					}
			}
			finally {
				cursor.close();
			}
		}
		return null;
	}
	
	public List getAll(FavoriteType type) {
		List ret = new ArrayList();
		Cursor cursor = database.query(
				true,
				"used_app",
				null,
				columns[0] + "=?",
				new String[] { String.valueOf(type.code)},
				null, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						// The goal column holds IntentAction codes, written by insert from
						// getProvider().code.
						IntentAction provider = IntentAction.fromCode(
								cursor.getInt(1));
						String mimeType = cursor.getString(2);
						String packageName = cursor.getString(3);
						String cn = cursor.getString(4);
						Date regDate = new Date(cursor.getLong(5));

						FileInfo info = new FileInfo(
								type, 
								provider, 
								mimeType, 
								packageName, 
								cn, 
								regDate);
						ret.add(info);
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
	
	public int insert(FileInfo info) {
		ContentValues values = new ContentValues();
		values.put(columns[0], info.getSource().code);
		values.put(columns[1], info.getProvider().code);
		values.put(columns[2], info.getName());
		values.put(columns[3], info.getMimeType());
		values.put(columns[4], info.getExtension());
		// The registration time is stored as epoch milliseconds and read back as a Date by
		// findEntry and getAll.
		values.put(columns[5], info.getModified().getTime());
		// Gives -1 if a row with the same type, goal and mime_type exists, so callers wanting a
		// replacement delete first.
		long ret = database.insert("used_app", null, values);
		return (int)ret;
	}
	
	/**
	 * Deletes by the entry's key and takes getName as the MIME type, the same value insert writes
	 * to mime_type.
	 */
	public void delete(FileInfo info) {
		deleteEntry(
				info.getSource(), 
				info.getProvider(), 
				info.getName());
	}
	
	public void deleteEntry(
			FavoriteType source,
			IntentAction provider,
			String mimeType) {
		database.delete(
				"used_app",
				columns[0] + "=? and " +
				columns[1] + "=? and " +
				columns[2] + "=?" , 
				new String[] {
					String.valueOf(source.code),
					String.valueOf(provider.code),
					mimeType}
				);
	}
	
	/**
	 * Removes every row of one favorite type, for example all PREFERRED entries.
	 */
	public void deleteByType(FavoriteType type) {
		database.delete(
				"used_app",
				columns[0] + "=?" , 
				new String[] {String.valueOf(type.code)}
				);
	}
	
	@Override
	public void clearEntry(String action, String mimeType) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return;
		}
		FavoriteType type = FavoriteType.PERMANENT;
		deleteEntry(type, intentAction, mimeType);
	}

	@Override
	public ComponentName getDefault(
			String action, String mimeType) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return null;
		}
		FavoriteType type = FavoriteType.PERMANENT;
		FileInfo info = findEntry(type, intentAction, mimeType);
		if (info == null) {
			return null;
		}
		// The ComponentName is built from the package_name and activity_name slots, read through
		// getMimeType and getExtension.
		ComponentName ret = new ComponentName(
				info.getMimeType(), 
				info.getExtension());
		return ret;
	}

	@Override
	public ComponentName getLast(
			String action, String mimeType) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return null;
		}
		FavoriteType type = FavoriteType.PREFERRED;
		FileInfo info = findEntry(type, intentAction, mimeType);
		if (info == null) {
			return null;
		}
		ComponentName ret = new ComponentName(
				info.getMimeType(), 
				info.getExtension());
		return ret;
	}

	@Override
	public void removeEntry(String action, String mimeType) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return;
		}
		FavoriteType type = FavoriteType.PREFERRED;
		deleteEntry(type, intentAction, mimeType);
	}

	@Override
	public void setDefault(
			String action, 
			String mimeType, 
			ComponentName app) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return;
		}
		FavoriteType type = FavoriteType.PERMANENT;
		FileInfo info = new FileInfo(type, intentAction, mimeType, 
				app.getPackageName(), 
				app.getClassName(),
				new Date());
		// Deleting first keeps the insert from failing on the composite key, so a new choice
		// replaces the old one and its date is refreshed.
		delete(info);
		insert(info);
	}

	@Override
	public void setLast(
			String action, 
			String mimeType, 
			ComponentName app) {
		IntentAction intentAction = IntentAction.fromIntentAction(action);
		if (intentAction == null) {
			return;
		}
		FavoriteType type = FavoriteType.PREFERRED;
		FileInfo info = new FileInfo(type, intentAction, mimeType, 
				app.getPackageName(),
				app.getClassName(),
				new Date());
		// Does the same replace-by-delete as setDefault, under PREFERRED.
		delete(info);
		insert(info);
	}
	
}
