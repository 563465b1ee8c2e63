/*
 * Computes storage reports for a storage-cleaning view: each AnalysisType passed to analyze goes
 * to one collector, which fills a SortableEntry with AppEntryBuilder children, a running size
 * total and sometimes an item count in its path. Collectors draw on MediaStore queries scoped by
 * rootPath and fileScope, on walks of the writable volumes, on installed-app and permission data
 * from PackageManager, and on the recycle and redundant-file tables. init must run first because
 * it loads the volumes, excluded paths, package manager and app list that collectors read. When
 * limitResults is set, child lists are capped at maxResults while totals still cover every match.
 * Every loop polls isCancelled, so a toggled cancel signal ends a scan early with partial results,
 * and a static map shared by all instances caches some full results by type.
 */
package app.analyzer;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;

import app.stats.PackageStatsCallback;

import app.browser.ObjectHolder;
import app.browser.ToggleState;
import app.common.FileSizeUnit;
import app.common.FileType;
import app.common.Predicate;
import app.database.RecycledFileManager;
import app.database.RedundantFileTable;
import app.explorer.AppEntryBuilder;
import app.explorer.AppIconInfo;
import app.explorer.AppStorageInfo;
import app.explorer.RecycledFileInfo;
import app.explorer.SortableEntry;
import app.explorer.SortableEntry2;
import app.explorer.StampedRef;
import app.files.AppUiHelper;
import app.files.ArchiveTypes;
import app.files.StoragePaths;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.Reflection;
import app.files2.Signal;
import app.files2.StorageFile;
import app.files2.StorageFileUtils;
import app.files2.StorageUtils;
import app.model.AnalysisType;
import app.model.LibraryType2;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageAnalyzer {
	
	/**
	 * Shared by every instance and keyed by analysis type; only collectMediaNotExisting and
	 * collectMediaNotRegistered store into it, and they store the untruncated copy.
	 */
	private static final Map resultCache = new HashMap();
	
	private final Context context;
	private final String rootPath;
	private final LibraryType2 fileScope;
	
	/**
	 * Age window in days for collectNewFiles, passed negated to AppUiHelper.getMidnightOffsetDate
	 * to get the cutoff.
	 */
	private int recentDays = 15;
	private long availableBytes;
	/**
	 * Byte threshold for collectLargeFiles, used both in the MediaStore query and in the on-disk
	 * recheck. Static fields are initialized before any instance exists, so reading largeSizeLimit
	 * here works even though it is declared further down.
	 */
	private long minLargeSize = largeSizeLimit;
	private long usedBytes;
	private long totalBytes;
	/**
	 * When true, child lists are capped at maxResults but sizes and counts still include every
	 * match; analyze also switches REDUNDANT_FILES and DANGEROUS_PERMISSIONS to their one-entry
	 * summary forms.
	 */
	private boolean limitResults;
	private int usedPercent;
	/**
	 * Polled by isCancelled; while it is null a scan can never be cancelled.
	 */
	private ToggleState cancelSignal;
	
	/**
	 * Absolute path prefixes that collectEmptyEntries skips; init fills it with the Android folder
	 * of each writable volume.
	 */
	private List excludedPaths;
	private List installedApps;
	private PackageManager packageManager;
	private StorageFile[] storageRoots;
	
	/**
	 * Cap on children per entry; groupDangerousPermissions and collectRedundantSummary apply it
	 * without checking limitResults.
	 */
	private int maxResults = 2;
	/**
	 * Set by init only on API 26 and later; queryStorageStats returns null while it is null.
	 */
	private StorageStatsManager statsManager;

	private static final long largeSizeLimit = 10 * FileSizeUnit.MB.bytes;

	/**
	 * Only stores its arguments, with the xtraInfo flag becoming limitResults; no volume or app
	 * data is loaded until init.
	 */
	public StorageAnalyzer( Context cxt, String rootPath, LibraryType2 fileScope, boolean xtraInfo, ToggleState cancelSignal ) {
		
		this.context = cxt;
		this.rootPath = rootPath;
		this.fileScope = fileScope;
		this.limitResults = xtraInfo;
		this.cancelSignal = cancelSignal;
	}
	
	/**
	 * Lists the cache size of each installed app that is neither a system app nor an updated
	 * system app. Apps whose stats cannot be read are left out instead of being counted as zero.
	 */
	private void collectAppCache( SortableEntry root ) {
		
		for ( Iterator it = installedApps.iterator(); it.hasNext(); ) {
			
			if ( isCancelled() ) return;
			
			ApplicationInfo ai = (ApplicationInfo)it.next();

			// Remove system apps
			if ( ( ai.flags & ApplicationInfo.FLAG_SYSTEM ) != 0 ) {
				
				continue;
			}
			
			// Remove updatable system apps
			if ( ( ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) != 0 ) {
								
				continue;
			}
			
			AppStorageInfo asi = getAppSize( ai );
			if ( asi == null ) continue;
			// The APK path serves as the entry's file, but the size recorded is the cache byte
			// count, not the APK length.
			StorageFile f = new StorageFile( ai.publicSourceDir );
			long size = asi.getCacheSize();
			
			AppIconInfo ii = buildAppItem( ai, context.getString( R.string.cache ) + ": " + FileUtils.formatSizeDefault( size ) );
			
			root.getChildren().add( new AppEntryBuilder( f, ai, size ).withIconInfo( ii ) );
			root.setSize( root.getSize() + size );
		}
		
		// Largest first; equal sizes compare as 0, and Collections.sort is stable, so ties keep
		// their insertion order.
		Collections.sort( root.getChildren(), new Comparator<AppEntryBuilder>() {
			@Override
			public int compare( AppEntryBuilder obj1, AppEntryBuilder obj2 ) {
				long s1 = obj1.getSize(); 
				long s2 = obj2.getSize();
				if ( s1 == s2 ) return 0;
				return s1 > s2 ? -1 : 1;
			}});
		
		// Trimming after the sort keeps the largest maxResults apps, while the root size set in
		// the loop still covers every app. subList is a view backed by the full list.
		if ( limitResults && root.getChildren().size() > maxResults ) {
			
			root.setChildren( root.getChildren().subList( 0, maxResults ) );
		}
	}
	
	/**
	 * Adds each top-level directory on a writable volume that findMatchingApplication ties to an
	 * installed app, measured recursively, then sorts and trims the same way collectAppCache does.
	 */
	private void collectAppFolders( SortableEntry root ) {
		
		for ( StorageFile vol : storageRoots ) {
			
			StorageFile[] fs = vol.listFiles();
			if ( fs == null ) continue;
			for ( StorageFile f : fs ) {
				
				if ( isCancelled() ) return;
				
				if ( f.isDirectory() ) {
					
					if ( AppUiHelper.findMatchingApplication( installedApps, f ) != null ) {
						
						long size = FileUtils.directorySize( f, cancelSignal );
						
						root.getChildren().add( new AppEntryBuilder( f, size ) );
						root.setSize( root.getSize() + size );
					}
				}
			}
		}
		
		Collections.sort( root.getChildren(), new Comparator<AppEntryBuilder>() {
			@Override
			public int compare( AppEntryBuilder obj1, AppEntryBuilder obj2 ) {
				long s1 = obj1.getSize(); 
				long s2 = obj2.getSize();
				if ( s1 == s2 ) return 0;
				return s1 > s2 ? -1 : 1;
			}});
		
		if ( limitResults && root.getChildren().size() > maxResults ) {
			
			root.setChildren( root.getChildren().subList( 0, maxResults ) );
		}
	}

	/**
	 * Full form: one SortableEntry per granted dangerous permission, in alphabetical order, whose
	 * children are the apps holding it. Sizes are APK byte lengths, so an app holding several
	 * permissions counts toward each of their entries.
	 */
	private void collectDangerousPermissions( List acc ) {
		
		Map permApps = collectPermissionPackages();
		List permissions = new ArrayList( permApps.keySet() );
		Collections.sort( permissions );
		
		for ( String permission : (List<String>)permissions ) {
			
			if ( isCancelled() ) return;
			
			List packages = (List)permApps.get( permission );
			if ( packages == null || packages.isEmpty() ) continue;
			
			SortableEntry e = new SortableEntry( AnalysisType.DANGEROUS_PERMISSIONS );
			
			for ( String packageName : (List<String>)packages ) {
				
				if ( isCancelled() ) return;
				
				// Packages that no longer resolve are skipped.
				ApplicationInfo ai = AppUtils.getApplicationInfoOrNull( packageManager, packageName );
				if ( ai == null )	continue;
				StorageFile f = new StorageFile( ai.publicSourceDir );
				
				long len = f.length();
				AppIconInfo ii = buildAppItem( ai, FileUtils.formatSizeIn( len, null, AppUtils.defaultSpanCount ) );
				
				e.getChildren().add( new AppEntryBuilder( f, ai, len ).withIconInfo( ii ) );
				e.setSize( e.getSize() + len );
			}
			
			// A permission whose packages all failed to resolve yields no entry.
			if ( !e.getChildren().isEmpty() ) {
				
				int iconRes = permissionIconRes( permission );
				e.setIcon( AppUtils.getDrawableCompat( getContext(), iconRes ) );
				e.setPayload( permission );
				acc.add( e );
			}
		}
	}
	
	/**
	 * Summary form: e's size becomes the number of permission-and-app pairs, and its path the
	 * number of permissions with apps. At most maxResults children are added, each when its icon
	 * category differs from the last added one or the permission is last in the list. Example with
	 * maxResults 2 and sorted permissions A (privacy, 3 apps), B (privacy, 2), C (battery, 1): A
	 * is added, B is skipped as the same category, and C is added; the size becomes 6 and the path
	 * "3 elt".
	 */
	private void groupDangerousPermissions( SortableEntry e ) {

		Map permApps = collectPermissionPackages();
		List permissions = new ArrayList( permApps.keySet() );
		Collections.sort( permissions );
		
		int prevIconRes = 0;
		int n = 0;
		
		for ( int i = 0; i < permissions.size(); ++i ) {
			
			if ( isCancelled() ) return;
			
			String permission = (String)permissions.get( i );
			
			List packages = (List)permApps.get( permission );
			if ( packages == null || packages.isEmpty() ) continue;
			
			if ( e.getChildren().size() < maxResults ) {
			
				// Children here stand for permissions, not files, so they point at the root path
				// and carry the app count as their size.
				StorageFile nilFile = new StorageFile( "/" );
				int iconRes = permissionIconRes( permission );
				
				// one entry per icon category, plus the last permission
				if ( iconRes != prevIconRes || i == permissions.size() - 1 ) {
						
					Drawable icon = AppUtils.getDrawableCompat( getContext(), iconRes );
					
					String txt = AppUtils.formatQuantity( context, packages.size(), R.string.application, R.string.applications );
					
					AppIconInfo ii = new AppIconInfo( icon, permission, txt );

					e.getChildren().add( new AppEntryBuilder( nilFile, ii, packages.size() ) );
					prevIconRes = iconRes;
				}
			}
			e.setSize( e.getSize() + packages.size() );
			n += 1;
		}
		
		e.setPath( n + " elt" );
	}
	
	/**
	 * Lists each direct entry of the downloads folder with its size, measuring directories
	 * recursively. Entries stay in listing order with no sort, so a capped view keeps whichever
	 * come first, while the root size sums all of them.
	 */
	private void collectDownloads( SortableEntry root ) {
		
		StorageFile dir = StoragePaths.getDownloadsDir();
		
		if ( dir.isDirectory() ) {
		
			StorageFile[] fs = dir.listFiles();
			if ( fs == null ) return;
			
			for ( StorageFile f : fs ) {
				
				if ( isCancelled() ) return;
				
				long l;
				if ( f.isDirectory() ) {
					
					l = FileUtils.directorySize( f, cancelSignal );
				} else {
					
					l = f.length();
				}
				
				if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {
				
					root.getChildren().add( new AppEntryBuilder( f, l ) );
				}
				root.setSize( root.getSize() + l );
			}
		}

	}
	
	private void collectEmptyFiles( SortableEntry root ) {
	 
		collectEmptyEntries( root, true );
	}

	private void collectEmptyFolders( SortableEntry root ) {
	 
		collectEmptyEntries( root, false );
	}

	/**
	 * Finds empty files (files true) or empty folders (files false) in scope. MediaStore supplies
	 * candidates whose size is 0 or unset, newest modified first, and each one is rechecked on
	 * disk because the index row need not match the file. A candidate must be of the right kind,
	 * not named .nomedia or .android_secure, outside the excluded paths, accepted by matchesFilter
	 * and actually empty. The count n includes matches beyond the cap and becomes the root path as
	 * "n elt".
	 */
	private void collectEmptyEntries( SortableEntry root, boolean files ) {
		
		Uri allUri = MediaStoreUtils.getContentUri( fileScope.getMediaType() );
		String[] projection = { MediaStore.MediaColumns.DATA };

		String selection = buildScopeSelection( "_size = 0 or _size is null" );

		int n = 0;
		
		// A null cursor leaves n at 0, so the path reads "0 elt".
		Cursor c = context.getContentResolver().query( allUri, projection, selection, null, "date_modified desc" );
		if ( c != null ) {
		
			try {
				
				// The label lets the excluded-path loop below skip the whole row rather than only
				// its own iteration.
				rows:
				while ( c.moveToNext() ) {
					
					// Returning here skips setting the path, so if the root has items, analyze
					// falls back to the formatted size text.
					if ( isCancelled() ) return;
					int dataColumnIndex = c.getColumnIndexOrThrow( projection[0] );
					String path = c.getString( dataColumnIndex );
					StorageFile f;
					try {
						f = new StorageFile( path );
					} catch ( RuntimeException x ) {
						new StringBuilder().append( "invalid path: " ).append( path );
						continue;
					}
					
					// Java precedence groups this as (files and not a file) or (folders and not a
					// directory).
					if ( files && !f.isFile() || !files && !f.isDirectory() ) continue;
					
					if ( AppUtils.containsExact( f.getName(), ".nomedia", ".android_secure" ) ) continue;
					
					for ( String ep : (List<String>)excludedPaths ) {
						
						if ( path.startsWith( ep ) ) continue rows;
					}
					
					if ( !matchesFilter( f, true ) ) continue;
					if ( files && f.length() > 0 ) continue;
					if ( !files ) {
						
						String[] ms = f.list();
						// A folder whose listing returns null is still counted as empty.
						if ( ms != null && ms.length > 0 ) continue;
					}

					if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {

						root.getChildren().add( new AppEntryBuilder( f, 0 ) );
					}
					n += 1;
				}
			} finally {
			
				c.close();
			}
		}
		
		root.setPath( n + " elt" );		
	}

	private void collectAllFiles( SortableEntry entry ) {
		
		
	}
	
	/**
	 * Walks every writable volume in turn with the same filter, adding matches to one root.
	 */
	private void scanWithFilter( SortableEntry root, Predicate filter ) {
		
		for ( StorageFile vol : storageRoots ) {
			
			scanFilesRecursive( root, vol, filter );
		}
	}

	/**
	 * Recurses into every directory and tests only non-directories against the filter. No
	 * exclusion list is applied, so everything listable under the volume is visited, and a
	 * directory whose listing is null is skipped.
	 */
	private void scanFilesRecursive( SortableEntry root, StorageFile f, Predicate filter ) {
		
		StorageFile[] fs = f.listFiles();
		if ( fs == null ) return;
		
		for ( StorageFile sf : fs ) {
			
			if ( isCancelled() ) return;
			if ( sf.isDirectory() ) {
				
				scanFilesRecursive( root, sf, filter );
			} else {
				
				if ( filter.test( sf ) ) {
					
					long size;
					if ( sf.isDirectory() ) {
						
						size = FileUtils.directorySize( sf, cancelSignal );
					} else {
						
						size = sf.length();
					}
					
					if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {
							
						root.getChildren().add( new AppEntryBuilder( sf, size ) );
					}
					root.setSize( root.getSize() + size );
				}
			}
		}
	}
	
	private void collectMemoryUsage( SortableEntry root ) {
		
		
	}
	
	private void collectCpuUsage( SortableEntry root ) {
		
		
	}
	
	/**
	 * Matches file names by suffix, ignoring case, anywhere on the writable volumes; app.LOG
	 * qualifies, app.log.bak does not.
	 */
	private void collectResidualData( SortableEntry root ) {
		
		Predicate filt = new Predicate() {

			public boolean test( StorageFile f ) {
				
				return AppUtils.endsWithAnyIgnoreCase( f.getName(), ".log", ".tmp", ".temp", ".cache" );
			}

			@Override
			public boolean test( Object o ) {
				
				return test( (StorageFile)o );
			}
		};

		scanWithFilter( root, filt );
	}
	
	/**
	 * MediaStore returns rows in scope whose indexed size is at least minLargeSize, largest first.
	 * Each path must still be a regular file that passes matchesFilter, and its current on-disk
	 * length must also reach the threshold, so a file that shrank since indexing is dropped.
	 */
	private void collectLargeFiles( SortableEntry root ) {
		
		Uri allUri = MediaStoreUtils.getContentUri( fileScope.getMediaType() );
		String[] projection = { MediaStore.MediaColumns.DATA };
		
		String selection = buildScopeSelection( "_size >= " + minLargeSize );

		Cursor c = context.getContentResolver().query( allUri, projection, selection, null, "_size desc" );
		if ( c != null ) {
		
			try {
				
				while ( c.moveToNext() ) {
					
					if ( isCancelled() ) return;
					int dataColumnIndex = c.getColumnIndexOrThrow( projection[0] );
					String path = c.getString( dataColumnIndex );
					StorageFile f;
					try {
						f = new StorageFile( path );
					} catch ( RuntimeException x ) {
						new StringBuilder().append( "invalid path: " ).append( path );
						continue;
					}
					
					if ( !f.isFile() ) continue;

					if ( !matchesFilter( f, true ) ) continue;
					
					long l;
					l = f.length();
					
					if ( l < minLargeSize ) continue;
					
					if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {
						
						root.getChildren().add( new AppEntryBuilder( f, l ) );
					}
					root.setSize( root.getSize() + l );
				}
			} finally {
			
				c.close();
			}
		}
	}
	
	/**
	 * Produces per-type totals as attachments rather than children. With fileScope ALL every
	 * content type is measured, otherwise only the matching one; APP sums the APK lengths of
	 * installed apps, and every other type asks MediaStore for a summed size.
	 */
	private void collectLibraries( SortableEntry root ) {
		
		for ( LibraryType2 vt : LibraryType2.getContentTypes() ) {
			
			if ( isCancelled() ) return;
			
			if ( fileScope != LibraryType2.ALL && fileScope != vt ) continue;
			
			long l;
			if ( vt == LibraryType2.APP ) {
				
				l = 0;
				for ( Object o : installedApps ) {
					
					if ( isCancelled() ) return;
					
					ApplicationInfo ai = (ApplicationInfo)o;
					l += new StorageFile( ai.publicSourceDir ).length();
				}
			} else {
			
				l = queryScopeSize( vt );
			}
			
			root.getAttachments().add( new StampedRef( vt, l ) );
			root.setSize( root.getSize() + l );
		}
	}
	
	/**
	 * Runs a SUM aggregate over the size column, so the cursor holds at most one row, whose value
	 * is returned directly; a null cursor or an empty one gives 0.
	 */
	private long queryScopeSize( LibraryType2 t ) {
		
		Uri allUri = MediaStoreUtils.getContentUri( t.getMediaType() );
		String[] projection = { "sum(" + MediaStore.MediaColumns.SIZE + ")" };
		
		// A null condition builds only the path prefix and type clauses.
		String selection = buildSelection( t, null );

		Cursor c = context.getContentResolver().query( allUri, projection, selection, null, null );
		if ( c != null ) {
		
			try {
				
				while ( c.moveToNext() ) {
				
					int ind = c.getColumnIndexOrThrow( projection[0] );
					
					return c.getLong( ind );
				}
			} finally {
			
				c.close();
			}
		}
		return 0l;
	}
	
	private String buildScopeSelection( String cond ) {
		
		return buildSelection( fileScope, cond );
	}

	/**
	 * Builds a SQL WHERE clause that limits the data column to paths starting with rootPath,
	 * compared without case, and adds a type clause for DOCUMENT or ARCHIVE scope. Example: cond
	 * "_size = 0" with rootPath /storage/x's produces "_size = 0 and _data like '/storage/x''s%'
	 * COLLATE NOCASE".
	 */
	private String buildSelection( LibraryType2 scope, String cond ) {
		
		// A null cond adds nothing; otherwise it is joined to the path test with "and".
		if ( cond == null ) cond = "";
		else cond += " and ";
		
		// quotes in the path are doubled so the SQL literal stays intact
		String s = cond + MediaStore.MediaColumns.DATA + " like '" + rootPath.replace( "'", "''" ) + "%' COLLATE NOCASE";
		
		if ( scope == LibraryType2.DOCUMENT ) {

			s += " and " + FileUtils.nonMediaSelection();
		} else if ( scope == LibraryType2.ARCHIVE ) {

			String subpred = ArchiveTypes.buildArchiveFilterQuery();
			s += " and (" + subpred + ")";
		}
		
		return s;
	}

	/**
	 * Lists MediaStore rows in scope whose file no longer exists, newest modified first. A row
	 * whose path cannot become a StorageFile gets a placeholder named "$nameless-" plus its id,
	 * for example "$nameless-42", with an icon info built from the row's size and date. The full
	 * list is cached before trimming, so getCachedResult later returns every row.
	 */
	private void collectMediaNotExisting( SortableEntry root ) {
		
		Uri allUri = MediaStoreUtils.getContentUri( fileScope.getMediaType() );
		String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED };
		
		String selection = buildScopeSelection( null );

		String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " " + "desc";

		int n = 0;
		
		Cursor c = context.getContentResolver().query( allUri, projection, selection, null, sortOrder );
		if ( c != null ) {
		
			try {
				
				while ( c.moveToNext() ) {
					
					if ( isCancelled() ) return;
					// Column indexes follow the projection order: id, path, size, modified date.
					long id = c.getLong( 0 );
					String path = c.getString( 1 );
					StorageFile f;
					AppIconInfo ii = null;
					try {
						f = new StorageFile( path );
					} catch ( RuntimeException x ) {
						new StringBuilder().append( "invalid path: " ).append( path );
						
						f = new StorageFile( "$nameless-" + id );
						
						long l = c.getLong( 2 );
						long d = c.getLong( 3 );
						
						String tag = FileUtils.formatSizeIn( l, null, AppUtils.defaultSpanCount );
						// DATE_MODIFIED holds seconds, so it is scaled to milliseconds before
						// formatting.
						String descr = FileUtils.formatDateMillis( d * 1000l );
						ii = new AppIconInfo( null, "nameless", tag, "---", descr );
					}
					
					if ( f.exists() ) continue;

					if ( !matchesFilter( f, true ) ) continue;
					
					// ii stays null for rows with a valid path.
					root.getChildren().add( new AppEntryBuilder( f, 0 ).withIconInfo( ii ) );
					n += 1;
				}
			} finally {
			
				c.close();
			}
		}
		
		root.setPath( n + " elt" );
		
		cacheResult( root.copy() );
		
		if ( limitResults && root.getChildren().size() > maxResults ) {
			
			root.setChildren( root.getChildren().subList( 0, maxResults ) );
		}
	}
	
	/**
	 * Walks each writable volume, skipping the directories collectExcludedDirs gathers for it,
	 * then walks the system audio folder with no exclusions. It collects the files that
	 * StorageFileUtils.filterFile accepts but that have no MediaStore id. Nothing is capped during
	 * the walk; after sorting newest first, the full result is cached and only then trimmed.
	 */
	private void collectMediaNotRegistered( SortableEntry root ) {
		
		for ( StorageFile d : storageRoots ) {
			
			if ( isCancelled() ) return;
			List excl = new ArrayList();
			StorageFileUtils.collectExcludedDirs( d, excl );
			
			scanMediaRecursive( root, d, excl );
		}
		
		StorageFile f = new StorageFile( "/system/media/audio" );
		scanMediaRecursive( root, f, null );
		
		Collections.sort( root.getChildren(), new Comparator<AppEntryBuilder>() {
			
			@Override
			public int compare( AppEntryBuilder obj1, AppEntryBuilder obj2 ) {
				
				long s1 = obj1.getPath().lastModified(); 
				long s2 = obj2.getPath().lastModified();
				if ( s1 == s2 ) return 0;
				return s1 < s2 ? 1 : -1;
			}
		});
		
		root.setPath( root.getChildren().size() + " elt" );
		
		cacheResult( root.copy() );
		
		if ( limitResults && root.getChildren().size() > maxResults ) {
			
			root.setChildren( root.getChildren().subList( 0, maxResults ) );
		}
	}
	
	/**
	 * A directory that filterDirectory maps to null is not descended. A file counts as
	 * unregistered when getMediaIdByPath returns -1, which costs one ContentResolver lookup per
	 * file.
	 */
	private void scanMediaRecursive( SortableEntry root, StorageFile f, List excl ) {
		
		StorageFile[] fs = f.listFiles();
		if ( fs == null ) return;
		
		for ( StorageFile sf : fs ) {
			
			if ( isCancelled() ) return;
			if ( sf.isDirectory() ) {
				
				sf = StorageFileUtils.filterDirectory( sf, null, excl );
				if ( sf == null ) continue;
				
				scanMediaRecursive( root, sf, excl );
			} else {
				
				sf = StorageFileUtils.filterFile( sf, null, null );
				if ( sf != null ) {
					
					long id = MediaStoreUtils.getMediaIdByPath( context.getContentResolver(), null, sf.getAbsolutePath() );
					if ( id == -1 ) {
						
						long size = sf.length();
						root.getChildren().add( new AppEntryBuilder( sf, size ) );
						root.setSize( root.getSize() + size );
					}
				}
			}
		}
	}
	
	/**
	 * Selects rows added on or after the date that getMidnightOffsetDate returns for -recentDays.
	 * DATE_ADDED holds seconds, so the cutoff is divided by 1000, and each row's value is
	 * multiplied by 1000 for withModified.
	 */
	private void collectNewFiles( SortableEntry root ) {
		
		Date td = AppUiHelper.getMidnightOffsetDate( -recentDays );
		
		Uri allUri = MediaStoreUtils.getContentUri( fileScope.getMediaType() );
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED };
		
		String selection = buildScopeSelection( MediaStore.MediaColumns.DATE_ADDED + " >= " + td.getTime() / 1000 );

		Cursor c = context.getContentResolver().query( allUri, projection, selection, null, MediaStore.MediaColumns.DATE_ADDED + " desc" );
		if ( c != null ) {
		
			try {
				
				while ( c.moveToNext() ) {
					
					if ( isCancelled() ) return;
					int dataColumnIndex = c.getColumnIndexOrThrow( projection[0] );
					String path = c.getString( dataColumnIndex );
					
					int dateColumnIndex = c.getColumnIndexOrThrow( projection[1] );
					long date = c.getLong( dateColumnIndex );
					StorageFile f;
					try {
						f = new StorageFile( path );
					} catch ( RuntimeException x ) {
						new StringBuilder().append( "invalid path: " ).append( path );
						continue;
					}
					
					// Only .nomedia is excluded by name here, and rows whose file is gone are
					// dropped.
					if ( f.getName().equals( ".nomedia" ) ) continue;
					if ( !f.exists() ) continue;

					if ( !matchesFilter( f, true ) ) continue;
					
					long l;
					if ( f.isDirectory() ) {
						
						l = FileUtils.directorySize( f, cancelSignal );
					} else {
						
						l = f.length();
					}
					
					if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {
						
						root.getChildren().add( new AppEntryBuilder( f, l ).withModified( date * 1000 ) );
					}
					root.setSize( root.getSize() + l );
				}
			} finally {
			
				c.close();
			}
		}
	}
	
	/**
	 * Lists recycled items that still exist under the bin directory, largest first. Each item's
	 * location is the bin directory joined with its stored original path, and a second StorageFile
	 * built from the stored name is passed to AppEntryBuilder with it. The comparator measures
	 * both items on every comparison, recursing into directories.
	 */
	private void collectRecycled( SortableEntry root ) {
		
		List refs = RecycledFileManager.getInstance().getAll();
		final StorageFile binDir = StoragePaths.ensureBinDir();
		
		Collections.sort( refs, new Comparator<RecycledFileInfo>() {
			
			@Override
			public int compare( RecycledFileInfo obj1, RecycledFileInfo obj2 ) {
				
				StorageFile f1 = new StorageFile( binDir, obj1.getOriginalPath() );
				StorageFile f2 = new StorageFile( binDir, obj2.getOriginalPath() );
				
				long s1 = f1.isDirectory() ? FileUtils.directorySize( f1, cancelSignal ) : f1.length(); 
				long s2 = f2.isDirectory() ? FileUtils.directorySize( f2, cancelSignal ) : f2.length();

				return Long.compare( s2, s1 );
			}
		});
		
		for ( Object o : refs ) {
			
			if ( isCancelled() ) return;
			RecycledFileInfo rf = (RecycledFileInfo)o;
			StorageFile o1 = new StorageFile( rf.getName() );
			StorageFile f = new StorageFile( binDir, rf.getOriginalPath() );
			if ( !f.exists() ) continue;
			
			// Passing false skips the isInStorageRoot test in matchesFilter for recycled items.
			if ( !matchesFilter( f, false ) ) continue;
			
			long size;
			
			if ( f.isDirectory() ) {

				size = FileUtils.directorySize( f, cancelSignal );
			} else {
				
				size = f.length();
			}
			
			if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {

				root.getChildren().add( new AppEntryBuilder( f, o1, size ) );
			}
			root.setSize( root.getSize() + size );
		}
	}
	
	/**
	 * Full form: one entry per redundant-file group from getGroupIds(0) that still has at least
	 * two regular files passing matchesFilter. Each child's size, and the group total, come from
	 * the row's getTimestamp() value.
	 */
	private void collectRedundantGroups( List acc ) {
		
		for ( int gi : (List<Integer>)RedundantFileTable.getInstance().getGroupIds( 0 ) ) {
			
			if ( isCancelled() ) return;
			List fs = RedundantFileTable.getInstance().getAllForGroup( gi );
			// Groups with fewer than two rows are dropped before any file is checked; the later
			// check applies the same rule after filtering.
			if ( fs.size() < 2 ) continue;
			
			List af = new ArrayList();
			for ( Iterator it = fs.iterator(); it.hasNext(); ) {
				
				SortableEntry2 fi = (SortableEntry2)it.next();
				StorageFile f = new StorageFile( fi.getLabel() );
				if ( f.isFile() && matchesFilter( f, true ) ) {
					
					af.add( fi );
				}
			}

			if ( af.size() < 2 ) continue;
			
			SortableEntry root = new SortableEntry( AnalysisType.REDUNDANT_FILES );
			
			for ( Iterator it = af.iterator(); it.hasNext(); ) {
				
				SortableEntry2 fi = (SortableEntry2)it.next();
				StorageFile f = new StorageFile( fi.getLabel() );

				root.getChildren().add( new AppEntryBuilder( f, fi.getTimestamp() ) );
				root.setSize( root.getSize() + fi.getTimestamp() );
			}
			
			// Oldest modified first, so the bookmark icon set next lands on the oldest file of the
			// group.
			Collections.sort( root.getChildren(), new Comparator<AppEntryBuilder>() {
				
				@Override
				public int compare( AppEntryBuilder obj1, AppEntryBuilder obj2 ) {
					
					long s1 = obj1.getPath().lastModified(); 
					long s2 = obj2.getPath().lastModified();
					if ( s1 == s2 ) return 0;
					return s1 < s2 ? -1 : 1;
				}
			});
			
			( (AppEntryBuilder)root.getChildren().get( 0 ) ).withIconRes( R.drawable.ic_bookmark );
			acc.add( root );
		}
	}
	
	/**
	 * Summary form of the redundant groups: the same group and filter rules apply, but all groups
	 * feed one root. Children stop at maxResults, while the size sums getTimestamp() over every
	 * kept file.
	 */
	private void collectRedundantSummary( SortableEntry root ) {
		
		for ( int gi : (List<Integer>)RedundantFileTable.getInstance().getGroupIds( 0 ) ) {

			if ( isCancelled() ) return;
			List fs = RedundantFileTable.getInstance().getAllForGroup( gi );
			if ( fs.size() < 2 ) continue;
			
			List af = new ArrayList();
			for ( Iterator it = fs.iterator(); it.hasNext(); ) {
				
				SortableEntry2 fi = (SortableEntry2)it.next();
				StorageFile f = new StorageFile( fi.getLabel() );
				if ( f.isFile() && matchesFilter( f, true ) ) {
					
					af.add( fi );
				}
			}

			if ( af.size() < 2 ) continue;
			
			for ( Iterator it = af.iterator(); it.hasNext(); ) {
				
				SortableEntry2 fi = (SortableEntry2)it.next();
				
				if ( root.getChildren().size() < maxResults ) {
					
					StorageFile f = new StorageFile( fi.getLabel() );
					root.getChildren().add( new AppEntryBuilder( f, fi.getTimestamp() ) );
				}
				root.setSize( root.getSize() + fi.getTimestamp() );
			}
		}
	}
	
	/**
	 * Finds files whose name ends in .apk, ignoring case, on every writable volume; no comparison
	 * with installed apps happens here.
	 */
	private void collectObsoleteApk( final SortableEntry root ) {
		
		Predicate filt = new Predicate() {
			
			public boolean test( StorageFile f ) {
				
				return AppUtils.endsWithAnyIgnoreCase( f.getName(), ".apk" );
			}

			@Override
			public boolean test( Object o ) {
				
				return test( (StorageFile)o );
			}
		};

		scanWithFilter( root, filt );
	}

	/**
	 * Adds f with its recursive size only when it is a directory that can be listed and has at
	 * least one entry.
	 */
	private void addNonEmptyFolder( SortableEntry root, StorageFile f ) {
		
		if ( !f.isDirectory() ) return;
		 
		String[] ls = f.list();
		if ( ls == null ) return;
		if ( ls.length == 0 ) return;
		
		long size = FileUtils.directorySize( f, cancelSignal );
		
		if ( !( limitResults && root.getChildren().size() >= maxResults ) ) {
		
			root.getChildren().add( new AppEntryBuilder( f, size ) );
		}
		root.setSize( root.getSize() + size );
	}

	/**
	 * Checks the DCIM/.thumbnails folder on each writable volume.
	 */
	private void collectThumbs( SortableEntry root ) {
		
		for ( StorageFile vol : storageRoots ) {
			
			addNonEmptyFolder( root, new StorageFile( vol, "DCIM/.thumbnails" ) );
		}
	}
	
	/**
	 * Accepts f only if its path starts with rootPath and it lies under one of the writable
	 * volumes; when hasPublic is true, StoragePaths.isInStorageRoot must also return false for it.
	 * Scope then decides: ALL accepts anything, IMAGE, VIDEO and AUDIO compare categoryOfFile,
	 * ARCHIVE uses isArchiveFile, DOCUMENT needs the DOC category without being an archive, and
	 * any other scope rejects.
	 */
	private boolean matchesFilter( StorageFile f, boolean hasPublic ) {
		
		// This prefix test is a plain, case-sensitive string comparison, unlike the COLLATE NOCASE
		// match in buildSelection.
		if ( !f.getAbsolutePath().startsWith( rootPath ) ) return false;
		
		boolean in = false;
		for ( StorageFile r : storageRoots ) {
			
			if ( FileUtils.isAncestorDir( r, f ) ) {
				
				in = true;
				break;
			}
		}
		
		if ( !in ) return false;
		
		if ( hasPublic ) {
			
			if ( StoragePaths.isInStorageRoot( f ) ) {
				
				return false;
			}
		}

		if ( fileScope == LibraryType2.ALL ) return true;
		
		switch ( fileScope ) {
		
			case IMAGE:
				
				return FileUtils.categoryOfFile( f ) == FileType.IMAGE;
			case VIDEO:
				
				return FileUtils.categoryOfFile( f ) == FileType.VIDEO;
			case AUDIO:
				
				return FileUtils.categoryOfFile( f ) == FileType.AUDIO;
			case ARCHIVE:
				
				return ArchiveTypes.isArchiveFile( f );
			case DOCUMENT:
				
				return FileUtils.categoryOfFile( f ) == FileType.DOC && !ArchiveTypes.isArchiveFile( f );
			default:
				
				return false;
		}
	}
	
	/**
	 * Opens the system usage access screen; FLAG_ACTIVITY_NEW_TASK lets a context that is not an
	 * activity start it. Returns false if startActivity throws a runtime exception, for example
	 * when no activity handles the intent.
	 */
	public static boolean openUsageAccessSettings( Context cxt ) {
		
		Intent i = new Intent( Settings.ACTION_USAGE_ACCESS_SETTINGS );
		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		boolean ok = false;
		try {
			
			cxt.startActivity( i );
			ok = true;
		} catch ( RuntimeException x ) {
			
		}
		
		return ok;
	}

	/**
	 * Reads the GET_USAGE_STATS app op for this app. In the default mode the answer falls back to
	 * whether PACKAGE_USAGE_STATS is granted; in any other mode only MODE_ALLOWED counts.
	 */
	public static boolean hasUsageAccess( Context cxt ) {
		
	    AppOpsManager appOps = (AppOpsManager)cxt.getSystemService( Context.APP_OPS_SERVICE );
	    int mode = appOps.checkOpNoThrow( AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), cxt.getPackageName() );
	    if ( mode == AppOpsManager.MODE_DEFAULT ) {
	        
	    	return ( cxt.checkCallingOrSelfPermission( Manifest.permission.PACKAGE_USAGE_STATS ) == PackageManager.PERMISSION_GRANTED );
	    } else {
	    	
	    	return ( mode == AppOpsManager.MODE_ALLOWED );
	    }
	}
	
	/**
	 * Returns code, data and cache sizes for one app, or null when they cannot be read. API 26 and
	 * later uses StorageStatsManager. Older releases call the hidden getPackageSizeInfo through
	 * reflection with a callback and block on a Signal until the callback fires or await(3000)
	 * returns.
	 */
	private AppStorageInfo getAppSize( ApplicationInfo ai ) {
		
		if ( Build.VERSION.SDK_INT >= 26 ) {
			
			return queryStorageStats( ai );
		}
		
		try {
		
			final Class tCls = PackageManager.class;
			
			final ObjectHolder h = new ObjectHolder();
			
			final Signal sig = new Signal();
			
			PackageStatsCallback.StatsObserver obs = new PackageStatsCallback.StatsObserver() {
				
				@Override
				public void onStatsCompleted( PackageStats pStats, boolean succ ) {
					
					if ( succ ) {
						
						// Failed stats leave the holder empty but still release the waiting
						// thread.
						h.setValue( pStats );
					}
					sig.signal();
				}
			};
			Reflection.invokeWithTypes( tCls, packageManager, "getPackageSizeInfo", new Class[] { String.class, PackageStatsCallback.class }, new Object[] { ai.packageName, obs } );
			
			sig.await( 3000 );
			// If no stats arrived, pStats is null, the field access below throws, and the catch
			// leads to a null result.
			PackageStats pStats = (PackageStats)h.getValue();
			// Each figure adds the internal and external parts; for example, cacheSize 40 plus
			// externalCacheSize 10 reports 50.
			return new AppStorageInfo( ai.packageName, pStats.codeSize + pStats.externalCodeSize, pStats.dataSize + pStats.externalDataSize,
					pStats.cacheSize + pStats.externalCacheSize );
		} catch ( Exception x ) {
			
			new StringBuilder().append( "getPackageSizeInfo failed: " ).append( ai.packageName );
		}
		
		return null;
	}
	
	/**
	 * Looks up stats by the app's storage volume UUID and uid; any exception gives null.
	 */
	private AppStorageInfo queryStorageStats( ApplicationInfo ai ) {
		
		if ( statsManager == null ) return null;
		
		StorageStats s = null;
		try {
			
			s = statsManager.queryStatsForUid( ai.storageUuid, ai.uid );
		} catch ( Exception e ) {
			
			new StringBuilder().append( "queryStatsForUid failed: " ).append( ai.packageName );
			return null;
		}
		
		return new AppStorageInfo( ai.packageName, s.getAppBytes(), s.getDataBytes(), s.getCacheBytes() );
	}

	/**
	 * Builds an icon info with the app label and the given description. When package info is
	 * found, the version name becomes the tag and the last update time, formatted as a date, goes
	 * into withPackageName.
	 */
	private AppIconInfo buildAppItem( ApplicationInfo ai, String descr ) {
		
		String name = ai.loadLabel( packageManager ).toString();
		AppIconInfo ii = new AppIconInfo( null, name, descr );
		PackageInfo pi = AppUtils.getPackageInfoOrNull( context, ai.packageName );
		if ( pi != null ) {

			ii.withTag( pi.versionName );
			ii.withPackageName( FileUtils.formatDateMillis( pi.lastUpdateTime ) );
		}

		return ii;
	}
	
	/**
	 * Maps each dangerous permission to the names of packages that have it granted, in first-seen
	 * order. The danger check runs once per permission: a dangerous one gets a list on first
	 * sight, and any other goes into removed so later packages skip it. Cancelling returns the map
	 * built so far.
	 */
	private Map collectPermissionPackages() {
		
		List<PackageInfo> packs = packageManager.getInstalledPackages( PackageManager.GET_PERMISSIONS );
		Map acc = new LinkedHashMap();
		Set removed = new HashSet();
		
		for ( PackageInfo pi : packs ) {
			
			if ( isCancelled() ) break;
			
			if ( pi.requestedPermissions == null ) {
				
				new StringBuilder().append( "No permissions: " ).append( pi.packageName );
				continue;
			}
			
			for ( int i = 0; i < pi.requestedPermissions.length; ++ i ) {
				
				if ( isCancelled() ) return acc;
				
				// requestedPermissionsFlags is indexed in parallel with requestedPermissions.
				if ( ( pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED ) != 0 ) {
					
					String perm = pi.requestedPermissions[i];
					
					if ( removed.contains( perm ) ) continue;
					
					List l = (List)acc.get( perm );
					if ( l == null ) {
						
						if ( isDangerousPermission( packageManager, perm ) ) {
					
							l = new ArrayList();
							acc.put( perm, l );
						} else {
							
							removed.add( perm );
						}
					}
					
					if ( l != null ) l.add( pi.packageName );
				}
			}
		}
		
		return acc;
	}
	
	/**
	 * Falls back to the permission name when the system does not know the permission; returns null
	 * when neither a localized nor a non-localized description exists.
	 */
	public static String getPermissionDescription( Context c, String perm ) {
		
		PackageManager pm = c.getPackageManager();
		try {
			
			PermissionInfo pi = pm.getPermissionInfo( perm, PackageManager.GET_META_DATA );
			
			return loadPermissionDescription( pm, pi );
		} catch ( NameNotFoundException x ) {
			
			new StringBuilder().append( "permission not found: " ).append( perm );
			return perm;
		}
	}
	
	/**
	 * Prefers the description loaded through the package manager, then the raw non-localized one;
	 * returns null when both are missing.
	 */
	public static String loadPermissionDescription( PackageManager pm, PermissionInfo pi ) {
		
		String res = null;
		CharSequence s = pi.loadDescription( pm );
		if ( s != null ) {
			
			res = s.toString();
		} else {
			
			s = pi.nonLocalizedDescription;
			if ( s != null ) {
				
				res = s.toString();
			}
		}
		
		return res;
	}
	
	/**
	 * Maps a permission name, with or without the android.permission. prefix, to one of five
	 * category drawables by exact name. Names in no list, custom permissions included, fall to the
	 * safety category; for example, android.permission.CAMERA becomes CAMERA and returns the
	 * privacy icon.
	 */
	public static int permissionIconRes( String name ) {
		
		name = name.replace( "android.permission.", "");
		
		if ( AppUtils.containsExact( name, 
				"FLASHLIGHT","BLUETOOTH_ADMIN", "NFC", "VIBRATE", "CHANGE_WIFI_MULTICAST_STATE", "CHANGE_WIFI_STATE", "CHANGE_NETWORK_STATE" ) ) {
			
			return R.drawable.sensitive_permissions_battery;
		}
		
		if ( AppUtils.containsExact( name, 
				"RECEIVE_BOOT_COMPLETED", "CALL_PHONE", "SEND_SMS" ) ) {
			
			return R.drawable.sensitive_permissions_critical;

		}
		
		if ( AppUtils.containsExact( name, 
				"SYSTEM_ALERT_WINDOW", "ADD_VOICEMAIL", "RECEIVE_WAP_PUSH" ) ) {
			
			return R.drawable.sensitive_permissions_harassment;

		}
		
		if ( AppUtils.containsExact( name, 
				"READ_CONTACTS", "GET_ACCOUNTS", "GET_ACCOUNTS_PRIVILEGED", "READ_SMS", "BODY_SENSORS", "READ_CALENDAR", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
				"PROCESS_OUTGOING_CALLS", "RECEIVE_SMS", "RECEIVE_MMS", "RECORD_AUDIO", "READ_CALL_LOG", "CAMERA", "READ_PHONE_STATE", "READ_PHONE_NUMBERS" ) ) {
			
			return R.drawable.sensitive_permissions_privacy;

		}
		
		return R.drawable.sensitive_permissions_safety;
	}

	/**
	 * Turns the category from permissionIconRes into its label string; permissionIconRes only
	 * returns the five drawables handled here.
	 */
	public static String getPermissionCategoryName( Context c, String perm ) {
				
		switch ( permissionIconRes( perm ) ) {
		
			case R.drawable.sensitive_permissions_battery:
				
				return c.getString( R.string.sensitive_permissions_battery );

			case R.drawable.sensitive_permissions_critical:
				
				return c.getString( R.string.sensitive_permissions_critical );

			case R.drawable.sensitive_permissions_harassment:
				
				return c.getString( R.string.sensitive_permissions_harassment );

			case R.drawable.sensitive_permissions_privacy:
				
				return c.getString( R.string.sensitive_permissions_privacy );

			case R.drawable.sensitive_permissions_safety:
				
				return c.getString( R.string.sensitive_permissions_safety );

			default:
				
				throw new IllegalArgumentException( "Unk. permission icon: " + perm );
		}
	}

	/**
	 * Same lookup as getPermissionDescription, but for the label, which is capitalized when it
	 * comes from loadLabel.
	 */
	public static String getPermissionLabel( Context c, String perm ) {
		
		PackageManager pm = c.getPackageManager();
		try {
			
			PermissionInfo pi = pm.getPermissionInfo( perm, PackageManager.GET_META_DATA );
			
			return loadPermissionLabel( pm, pi );
		} catch ( NameNotFoundException x ) {
			
			new StringBuilder().append( "permission not found: " ).append( perm );
			return perm;
		}
	}
	
	public static String loadPermissionLabel( PackageManager pm, PermissionInfo pi ) {
		
		String res = null;
		CharSequence s = pi.loadLabel( pm );
		if ( s != null ) {
			
			res = AppUtils.capitalize( s.toString() );
		} else {
			
			s = pi.nonLocalizedLabel;
			if ( s != null ) {
				
				res = s.toString();
			}
		}
		
		return res;
	}

	public static String getProtectionLevelName( Context c, PermissionInfo pi ) {
		
		// protectionLevel is compared as a whole value; a level that carries extra flag bits
		// matches no case and reads as dangerous when its base level is, else as unknown.
		switch ( pi.protectionLevel ) {
			
			case PermissionInfo.PROTECTION_NORMAL:
				
				return c.getString( R.string.normal );

			case PermissionInfo.PROTECTION_DANGEROUS:
				
				return c.getString( R.string.dangerous );

			case PermissionInfo.PROTECTION_SIGNATURE:
				
				return c.getString( R.string.signature );

			case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
				
				return c.getString( R.string.signature_or_system );

			case 16:
				
				return c.getString( R.string.system );

			default:
				
				if ( ( pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE ) == PermissionInfo.PROTECTION_DANGEROUS ) {
					
					return c.getString( R.string.dangerous );
				}
				return c.getString( R.string.unknown );
		}
	}
	
	/**
	 * Returns the unknown label when the permission cannot be found.
	 */
	public static String getPermissionProtectionName( Context c, String perm ) {
	
		PackageManager pm = c.getPackageManager();
		try {
			
			PermissionInfo pi = pm.getPermissionInfo( perm, PackageManager.GET_META_DATA );
			return getProtectionLevelName( c, pi );
		} catch ( NameNotFoundException x ) {
			
			new StringBuilder().append( "permission not found: " ).append( perm );
		}
		
		return c.getString( R.string.unknown );
	}
	
	/**
	 * Only names in the android.permission namespace can qualify. A permission counts when its
	 * base protection level is dangerous, or when permissionIconRes puts it in a category other
	 * than safety, so a permission listed under battery, such as VIBRATE, counts whatever its
	 * level. Unknown permissions count as not dangerous.
	 */
	private boolean isDangerousPermission( PackageManager pm, String perm ) {
		
		if ( perm.startsWith( "android.permission." ) ) {
			
			try {
				
				PermissionInfo pi = pm.getPermissionInfo( perm, PackageManager.GET_META_DATA );
				if ( ( pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE ) != PermissionInfo.PROTECTION_DANGEROUS ) {
					
					if ( permissionIconRes( perm ) == R.drawable.sensitive_permissions_safety ) {
						
						return false;
					}
				}
				
				return true;
			} catch ( NameNotFoundException x ) {
				
				new StringBuilder().append( "permission not found: " ).append( perm );
			}
		}
		
		return false;
	}
	
	/**
	 * Fills the volume list, the Android-folder exclusions, the package manager and the
	 * installed-app list, plus the stats manager on API 26 and later; a second call rebuilds them.
	 */
	public void init() {
		
		storageRoots = StorageUtils.getWritableVolumes( context );
		excludedPaths = new ArrayList();
		packageManager = context.getPackageManager();
		installedApps = AppUtils.getInstalledApps( packageManager );
		
		for ( StorageFile vol : storageRoots ) {
			
			StorageFile f = new StorageFile( vol, "Android" );
			excludedPaths.add( f.getAbsolutePath() );
		}
		
		if ( Build.VERSION.SDK_INT >= 26 ) {
		
			statsManager = (StorageStatsManager)context.getSystemService( Context.STORAGE_STATS_SERVICE );
		}		
	}
	
	/**
	 * Sums total and available bytes over all writable volumes, skipping any path StatFs rejects.
	 * Example: 64,000,000,000 total and 16,000,000,000 available give 48,000,000,000 used and
	 * round(48e9 / 6.4e8) = 75 percent. With no readable volume the division is 0 by 0, which
	 * gives NaN, and Math.round turns that into 0.
	 */
	public void computeStorageUsage() {
		
		totalBytes = 0;
		availableBytes  = 0;
		
		for ( StorageFile vol : storageRoots ) {
	
			StatFs stat = null;
			try {
				
				stat = new StatFs( vol.getPath() );
			} catch ( IllegalArgumentException x ) {
				
				new StringBuilder().append( "Invalid path: " ).append( vol );
				continue;
			}
			
			totalBytes += stat.getBlockCountLong() * stat.getBlockSizeLong();
			availableBytes += stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}

		usedBytes = totalBytes - availableBytes;
		usedPercent = (int)Math.round( (double)usedBytes / ( (double)totalBytes / 100.0 ) );
	}
	
	/**
	 * Runs one analysis and returns its entries. REDUNDANT_FILES and DANGEROUS_PERMISSIONS in full
	 * form add several entries straight to the list; every other case fills a single root that is
	 * added only when it has items. A root whose collector set no path gets its formatted total
	 * size as the path, so count-style collectors keep their "n elt" text.
	 */
	public List analyze( AnalysisType type ) {
		
		List acc = new ArrayList();
		
		SortableEntry root = new SortableEntry( type );
		
		switch ( type ) {
		
			case NEW_FILES:
				
				collectNewFiles( root );
				break;
				
			case REDUNDANT_FILES:
				
				if ( limitResults ) {
					
					collectRedundantSummary( root );
				} else {
					
					collectRedundantGroups( acc );
				}
				break;
				
			case LARGE_FILES:
				
				collectLargeFiles( root );
				break;
				
			case ALL_FILES:
				
				collectAllFiles( root );
				break;
				
			case THUMBS:
				
				collectThumbs( root );
				break;
				
			case DOWNLOADS:
				
				collectDownloads( root );
				break;
				
			case APP_CACHE:
				
				collectAppCache( root );
				break;
				
			case OBSOLETE_APK:
				
				collectObsoleteApk( root );
				break;
				
			case EMPTY_FILES:
				
				collectEmptyFiles( root );
				break;
				
			case EMPTY_FOLDERS:
				
				collectEmptyFolders( root );
				break;
				
			case APP_FOLDERS:
				
				collectAppFolders( root );
				break;
				
			case MEMORY_USAGE:
				
				collectMemoryUsage( root );
				break;
				
			case CPU_USAGE:
				
				collectCpuUsage( root );
				break;
				
			case RESIDUAL_DATA:
				
				collectResidualData( root );
				break;
				
			case DANGEROUS_PERMISSIONS:
				
				if ( limitResults ) {
					
					groupDangerousPermissions( root );
				} else {
					
					collectDangerousPermissions( acc );
				}
				break;
				
			case MEDIA_NOT_EXISTING:
				
				collectMediaNotExisting( root );
				break;
				
			case MEDIA_NOT_REGISTERED:
				
				collectMediaNotRegistered( root );
				break;
				
			case RECYCLED_FILES:
				
				collectRecycled( root );
				break;
				
			case LIBRARIES:
				
				collectLibraries( root );
				break;
				
			default:

				throw new IllegalArgumentException( "Unk./Invalid analysis type: " + this );
		}
		
		if ( root.hasItems() ) {
			
			if ( root.getPath() == null ) {
				
				String descr = FileUtils.formatSizeDefault( root.getSize() );
				root.setPath( descr );
			}
			
			acc.add( root );
		}
		
		return acc;
	}

	/**
	 * Prefers the shared cache; otherwise runs analyze and returns the first entry, or null if
	 * there is none. It does not store its own result, so the cache holds only what collectors put
	 * there.
	 */
	public SortableEntry getResult( AnalysisType type ) {
		
		SortableEntry se = getCachedResult( type );
		if ( se == null ) {
		
			List l = analyze( type );
			if ( l.size() > 0 ) {
				
				se = (SortableEntry)l.get( 0 );
			}
		}
		
		return se;
	}
	
	public static SortableEntry getCachedResult( AnalysisType type ) {
		
		return (SortableEntry)resultCache.get( type );
	}
	
	/**
	 * Stores the entry under its getSortOrder(); getCachedResult looks up by AnalysisType, so a
	 * hit needs those two keys to be equal.
	 */
	public static void cacheResult( SortableEntry e ) {
		
		resultCache.put( e.getSortOrder(), e );
	}
	
	/**
	 * After removal, the next getResult for this type runs a fresh analysis.
	 */
	public static void clearResult( AnalysisType type ) {
		
		resultCache.remove( type );
	}
	
	/**
	 * Replaces the toggle that running loops poll, so a scan can be cancelled through a toggle
	 * other than the one given to the constructor.
	 */
	public void setCancelSignal( ToggleState toggle ) {
		
		cancelSignal = toggle;
	}
	
	public Context getContext() {
		
		return context;
	}
	
	public int getUsedPercent() {
	
		return usedPercent;
	}
	
	public long getTotalBytes() {
		
		return totalBytes;
	}
	
	public long getUsedBytes() {
		
		return usedBytes;
	}

	public boolean isCancelled() {
		
		return cancelSignal != null && cancelSignal.isEnabled();
	}
}
