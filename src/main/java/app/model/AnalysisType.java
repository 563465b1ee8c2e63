/*
 * Lists the checks an analysis run can perform, each owning one bit so that a set of checks
 * travels as a single int mask. Masks are built by combine, either from a fixed default or media
 * set or from the library being analysed, and are tested by containsFlag, where a mask of 0
 * selects every check. Each check also has a label, and the two media checks map to a MediaAction.
 */
package app.model;

import android.content.Context;

import com.torvazo.fsexplorer.R;

public enum AnalysisType {
	
	/**
	 * ALL carries no bit; it stands for the mask 0, which containsFlag treats as every check.
	 */
	ALL(0),
	
	/**
	 * Each other constant owns one distinct bit, 1 << 0 up to 1 << 18, so OR-ing flags never loses
	 * information.
	 */
	LIBRARIES(1),
	NEW_FILES(1 << 1),
	LARGE_FILES(1 << 2),
	REDUNDANT_FILES(1 << 3),
	RECYCLED_FILES(1 << 4),
	EMPTY_FILES(1 << 5),
	EMPTY_FOLDERS(1 << 6),
	APP_FOLDERS(1 << 7),
	ALL_FILES(1 << 8),
	DANGEROUS_PERMISSIONS(1 << 9),
	APP_CACHE(1 << 10),
	MEMORY_USAGE(1 << 11),
	CPU_USAGE(1 << 12),
	RESIDUAL_DATA(1 << 13),
	OBSOLETE_APK(1 << 14),
	DOWNLOADS(1 << 15),
	THUMBS(1 << 16),
	MEDIA_NOT_EXISTING(1 << 17),
	MEDIA_NOT_REGISTERED(1 << 18),
	;
	
	public final int flag;
	
	private AnalysisType(int _flag){
		this.flag = _flag;
	}
		
	static public int getDefaultFlags(){
		// Worked value: 16 | 32 | 64 | 8192 | 16384 | 32768 | 65536 = 122992.
		return combine(RECYCLED_FILES, EMPTY_FILES, EMPTY_FOLDERS, RESIDUAL_DATA, OBSOLETE_APK, DOWNLOADS, THUMBS);
	}
	
	/**
	 * ORs the flags together, so duplicates and ALL add nothing, and an empty argument list yields
	 * 0, which containsFlag reads as all checks.
	 */
	public static int combine(AnalysisType... types){
		int flag = 0;
		for(AnalysisType at : types){
			flag |= at.flag;
		}
		
		return flag;
	}
	
	/**
	 * The ALL library gets eight file checks and APP gets four app checks; any other value, null
	 * included, gets the six-check file set.
	 */
	public static int flagsFor(LibraryType2 analysisLibraries){
		
		AnalysisType[] types;
		if(analysisLibraries == LibraryType2.ALL)
			types = new AnalysisType[]{ LIBRARIES, NEW_FILES, LARGE_FILES, REDUNDANT_FILES, RECYCLED_FILES, EMPTY_FILES, EMPTY_FOLDERS, APP_FOLDERS };
		else if(analysisLibraries == LibraryType2.APP)
			types = new AnalysisType[]{ LIBRARIES, DANGEROUS_PERMISSIONS, APP_FOLDERS, APP_CACHE };
		else
			types = new AnalysisType[]{ LIBRARIES, NEW_FILES, LARGE_FILES, REDUNDANT_FILES, RECYCLED_FILES, EMPTY_FILES };
		
		return combine(types);
		
	}
	
	static public int getMediaFlags(){
		return combine(MEDIA_NOT_EXISTING, MEDIA_NOT_REGISTERED);
	}
	
	/**
	 * Only the two media checks have an action; any other constant throws.
	 */
	public MediaAction getMediaAction(){
		if(this == MEDIA_NOT_EXISTING)
			return MediaAction.REMOVE_FROM_MEDIA;
		
		if(this == AnalysisType.MEDIA_NOT_REGISTERED)
			return MediaAction.ADD_TO_MEDIA;

		throw new IllegalStateException("Invalid analysis type: " + this);
			
	}
	
	public String getLabel(Context context){
		
		switch (this) {
		
		case LIBRARIES:
			return context.getString(R.string.libraries);
			
		case NEW_FILES:
			return context.getString(R.string.new_files);

		case LARGE_FILES:
			return context.getString(R.string.large_files);
			
		case REDUNDANT_FILES:
			return context.getString(R.string.redundant_files);
			
		case RECYCLED_FILES:
			return context.getString(R.string.recycled_files);
			
		case EMPTY_FILES:
			return context.getString(R.string.empty_files);
			
		case EMPTY_FOLDERS:
			return context.getString(R.string.empty_folders);
			
		case APP_FOLDERS:
			return context.getString(R.string.application_folders);
			
		case ALL_FILES:
			return context.getString(R.string.all_files);
			
		case DANGEROUS_PERMISSIONS:
			return context.getString(R.string.dangerous_permissions);
			
		case APP_CACHE:
			return context.getString(R.string.applications_cache);
			
		case MEMORY_USAGE:
			return context.getString(R.string.memory_usage);
			
		case CPU_USAGE:
			return context.getString(R.string.cpu_usage);
			
		case OBSOLETE_APK:
			return context.getString(R.string.obsolete_applications);
			
		case DOWNLOADS:
			return context.getString(R.string.downloads);
			
		case RESIDUAL_DATA:
			return context.getString(R.string.residual_data);
			
		case THUMBS:
			return context.getString(R.string.thumbnails);
			
		case MEDIA_NOT_EXISTING:
			return context.getString(R.string.files_not_existing_on_device);
			
		case MEDIA_NOT_REGISTERED:
			return context.getString(R.string.files_not_registered_in_media_storage);
			
		// Only ALL lacks a case, so only ALL reaches this throw.
		default:
			throw new IllegalArgumentException("Unk./Invalid analysis type: " + this);
		}
	
		
	}
	
	/**
	 * A mask of 0 matches everything; otherwise every bit of the check must be set, e.g. flags 48
	 * with EMPTY_FILES (32) gives 48 & 32 = 32, so true. ALL, whose flag is 0, always matches.
	 */
	static public boolean containsFlag(int flags, AnalysisType at){

		if(flags == 0)
			return true;

		int atFlag = at.flag;
		return (flags & atFlag) == atFlag;
		
	}
	
}
