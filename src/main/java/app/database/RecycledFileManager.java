/*
 * Keeps recycled-file records in two RecycledFileTable instances. The main table is always written
 * first, and the secondary one, reached after ExtDatabase.init, mirrors adds and removes on a
 * best-effort basis, with its runtime exceptions swallowed. sync copies back secondary records
 * whose key is missing from the main table, and all reads go to the main table only.
 */
package app.database;

import app.explorer.RecycledFileInfo;

import java.util.Iterator;
import java.util.List;

public class RecycledFileManager {

	private final RecycledFileTable table  = RecycledFileTable.getInstance();
	private final RecycledFileTable secondaryTable  = RecycledFileTable.getSecondaryInstance();
	private static final RecycledFileManager instance;

	static {
		instance = new RecycledFileManager();
	}
	
	private RecycledFileManager() {
		
	}
	
	public void remove(String name) {
		table.delete(name);
		try {
			ExtDatabase.init();
			secondaryTable.delete(name);
		}
		catch(RuntimeException e) {
			//TODO: log exception here
		}
	}

	public int add(RecycledFileInfo info) {
		int ret = table.insert(info);
		// A row id below 1, such as the -1 insert failure, returns here so the secondary table
		// never gets a record that the main one lacks.
		if (ret < 1) {
			return ret;
		}
		try {
			ExtDatabase.init();
			secondaryTable.insert(info);
		}
		catch(RuntimeException e) {
			//TODO: log exception here
		}
		return ret;
	}
	
	// copies entries that exist only in the secondary table into the main one
	public void sync() {
		List items;
		try {
			ExtDatabase.init();
			items = secondaryTable.getAll();
		}
		catch(RuntimeException e) {
			return;
		}
		Iterator i = items.iterator();
		while(i.hasNext()) {
			RecycledFileInfo item = (RecycledFileInfo)i.next();
			if (!table.containsName(item.getOriginalPath())) {
				table.insert(item);
			}
		}		
	}
	
	public static RecycledFileManager getInstance() {
		return instance;
	}

	public RecycledFileInfo get(String name) {
		return table.getEntry(name);
	}

	public List getAll() {
		return table.getAll();
	}

	public int count() {
		return table.getCount();
	}

}
