/*
 * Singleton thumbnail database built on ThumbDatabase under the file name "thumbnail.db", version
 * 1. Opening first moves thumbnails out of the internal thumbs directory when external storage is
 * mounted. Creating tables deletes "thumb.db" and moves thumbnails from the thumbs directory into
 * the internal one.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import app.files.AppStartup;
import app.files.StoragePaths;
import app.files2.StorageFile;

import cache.db.ThumbDatabase;

import com.torvazo.fsexplorer.MyApp;

public final class ThumbnailDatabase
	extends ThumbDatabase {
	
	private static final ThumbnailDatabase instance;
	
	static {
		instance = new ThumbnailDatabase();
	}
	
	private ThumbnailDatabase() {
		super(MyApp.getContext(), "thumbnail.db", 1);
		// The constructor opens at once, so the storage check and thumbnail move in open run when
		// the class is first loaded.
		open();
	}
	
	@Override
	public void open() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (StoragePaths.getInternalThumbsDir().exists()) {
				AppStartup.moveThumbs(StoragePaths.getInternalThumbsDir());
			}
		}
		super.open();
	}

	@Override
	protected void createTables() {
		context.deleteDatabase("thumb.db");
		AppStartup.moveThumbs(
				StoragePaths.getThumbsDir(),
				StoragePaths.getInternalThumbsDir());
	}
	
	public static ThumbnailDatabase getInstance() {
		return instance;
	}

	@Override
	public StorageFile getDataSource() {
		return StoragePaths.getMountedThumbsDir();
	}

	@Override
	protected void configure(SQLiteDatabase db) {
	}

	@Override
	protected void upgradeTables(int oldVersion, int newVersion) {
	}
	

}
