/*
 * Enumerates every navigation entry the app can show, from menu commands to storage sources, media
 * libraries, cloud and network services and tools, each with a stable integer code. Codes group
 * entries by hundreds: menu commands below 101, super-categories 101 to 106, local sources 2xx,
 * media 3xx, cloud 4xx, network 5xx and tools 6xx, with EXPERIMENTAL at 1000 and WIFI_DIRECT at
 * 1001. Static arrays define the fixed groups and list methods wrap them for the drawer and home
 * screen. The instance methods answer icon, label, media kind and visibility questions by switch
 * or by list membership.
 */
package app.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.FileType;
import app.files2.AppUtils;

import com.torvazo.fsexplorer.R;

public enum LibraryType {

	/**
	 * NONE has code 0 but no case in the icon or label switches, so those methods throw
	 * IllegalArgumentException for it.
	 */
	NONE(0),

	/**
	 * Menu items
	 */
	HOME(1),
	CONFIG(2),
	ABOUT(3),
	SHARE(4),
	PREMIUM_SUBSCRIPTION(5),
	EXIT(99),
	UPDATE(100),
	
	/** 
	 * Super-categories 
	 */
	LOCAL(101),
	LIBRARY(102),
	CLOUD(103),
	NETWORK(104),
	TOOL(105),
	ANALYZER(106),
	
	EXPERIMENTAL(1000),

	/**
	 * Local libraries
	 */
	ROOT(201),
	LOCAL_ACCESS(202),
	DOWNLOAD(203),
	RECENT(204),
	ARCHIVE_VIEWER(205),
	RECYCLE_BIN(206),
	HIDDEN(207),
	ENCRYPTED(208),
	ANALYSIS(209),
	ANALYSIS_GROUP(210),
	
	/**
	 * Media libraries
	 */
	IMAGE(301),
	VIDEO(302),
	AUDIO(303),
	DOCUMENT(304),
	ARCHIVE(305),
	APP(306),

	/**
	 * Cloud libraries
	 */
	GOOGLE_DRIVE(401),
	ONE_DRIVE(402),
	DROP_BOX(403),
	
	/**
	 * Network libraries
	 */
	FTP_SERVER(501),
	FTP_CLIENT(502),
	LAN_CLIENT(503),
	USB_OTG(504),
	
	/**
	 * Tools
	 */
	TEXT_EDITOR(601),
	GALLERY(602),
	CLEANER(603),
	MEDIA_REPAIRER(604),
	
	WIFI_DIRECT(1001),	
	;
	
	/**
	 * Stable identifier; every constant's code is distinct.
	 */
	public final int code;

	LibraryType(int _code) {
		this.code = _code;
	}

	/**
	 * Each group method builds a new array on every call, so a caller may change the result
	 * without affecting later calls.
	 */
	public static LibraryType[] cloudTypes() {
		return new LibraryType[] { GOOGLE_DRIVE, ONE_DRIVE, };
	}
	
	public static LibraryType[] wifiTypes() {
		return new LibraryType[] { WIFI_DIRECT, };
	}

	/**
	 * Mixes media and system entries with the CLOUD and NETWORK super-categories, FTP_SERVER, the
	 * three tools and EXPERIMENTAL, ending with ROOT and LOCAL_ACCESS; getAll keeps this order.
	 */
	public static LibraryType[] browsableTypes() {
		return new LibraryType[] { IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE, APP, DOWNLOAD, 
				RECYCLE_BIN, HIDDEN, ENCRYPTED, CLOUD, NETWORK, FTP_SERVER, CLEANER, MEDIA_REPAIRER, TEXT_EDITOR, EXPERIMENTAL, ROOT, LOCAL_ACCESS};
	}

	public static LibraryType[] mediaTypes() {
		return new LibraryType[] { IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE, APP };
	}

	public static LibraryType[] systemTypes() {
		return new LibraryType[] { ROOT, LOCAL_ACCESS, DOWNLOAD, RECYCLE_BIN, HIDDEN, ENCRYPTED };
	}

	public static LibraryType[] networkServerTypes() {
		return new LibraryType[] { FTP_SERVER, FTP_CLIENT, LAN_CLIENT };
	}

	public static LibraryType[] toolTypes() {
		return new LibraryType[] { CLEANER, MEDIA_REPAIRER, TEXT_EDITOR };
	}

	/**
	 * The groups the navigation drawer lists under each super-category, as new lists built from
	 * the arrays above: local (systemTypes, with the recent files after the downloads), library
	 * (mediaTypes), cloud, network (networkServerTypes), tools and experimental (wifiTypes).
	 */
	public static List<LibraryType> getLocalTypes() {
		// The copy into an ArrayList is needed because the list from Arrays.asList is fixed-size,
		// and the add below would throw UnsupportedOperationException.
		List<LibraryType> types = new ArrayList<>(Arrays.asList(systemTypes()));
		// DOWNLOAD sits at index 2, so RECENT goes in at 3, giving ROOT, LOCAL_ACCESS, DOWNLOAD,
		// RECENT, RECYCLE_BIN, HIDDEN, ENCRYPTED.
		types.add(types.indexOf(DOWNLOAD) + 1, RECENT);
		return types;
	}

	public static List<LibraryType> getLibraryTypes() {
		return new ArrayList<>(Arrays.asList(mediaTypes()));
	}

	public static List<LibraryType> getCloudTypes() {
		return new ArrayList<>(Arrays.asList(cloudTypes()));
	}

	public static List<LibraryType> getNetworkTypes() {
		return new ArrayList<>(Arrays.asList(networkServerTypes()));
	}

	public static List<LibraryType> getToolTypes() {
		return new ArrayList<>(Arrays.asList(toolTypes()));
	}

	public static List<LibraryType> getExperimentalTypes() {
		return new ArrayList<>(Arrays.asList(wifiTypes()));
	}

	/**
	 * Every entry the home screen offers as an option (browsableTypes).
	 */
	public static List<LibraryType> getAll() {
		return new ArrayList<>(Arrays.asList(browsableTypes()));
	}
	
	
	/**
	 * Passes this constant and a fixed list to AppUtils.containsEnum; the list leaves out NONE,
	 * HOME, SHARE, PREMIUM_SUBSCRIPTION, EXIT, UPDATE, LOCAL, LIBRARY, TOOL, EXPERIMENTAL and
	 * WIFI_DIRECT.
	 */
	public boolean isShownInMenu() {
		return AppUtils.containsEnum(this, new LibraryType[] { CONFIG, ABOUT, ROOT, LOCAL_ACCESS, IMAGE, VIDEO, AUDIO, DOCUMENT, APP,
				DOWNLOAD, RECENT, ARCHIVE, ARCHIVE_VIEWER, RECYCLE_BIN, HIDDEN, ENCRYPTED, CLOUD,
				GOOGLE_DRIVE, ONE_DRIVE, DROP_BOX, NETWORK, FTP_SERVER, FTP_CLIENT, LAN_CLIENT, USB_OTG,
				TEXT_EDITOR, GALLERY, CLEANER, MEDIA_REPAIRER, ANALYZER, ANALYSIS, ANALYSIS_GROUP });
	}

	/**
	 * Returns the larger library drawable for media, storage, cloud, network and tool entries, and
	 * 0 for entries without one, such as ROOT or the menu commands. NONE is the only constant
	 * without a case, so it alone throws.
	 */
	public int getLibraryIcon(){

		switch (this) {
		case IMAGE:
			return R.drawable.library_image;
		case VIDEO:
			return R.drawable.library_video;
		case AUDIO:
			return R.drawable.library_audio;
		case DOCUMENT:
			return R.drawable.library_doc;
		case GOOGLE_DRIVE:
			return R.drawable.google_drive_icon;
		case ONE_DRIVE:
			return R.drawable.one_drive_icon;
		case DROP_BOX:
			return R.drawable.drop_box_icon;
		case ARCHIVE:
			return R.drawable.library_archive;
		case APP:
			return R.drawable.library_app;
		case RECYCLE_BIN:
			return R.drawable.library_recycle_bin;
		case HIDDEN:
			return R.drawable.library_hidden;
		case ENCRYPTED:
			return R.drawable.library_encrypted;
		case NETWORK:
			return R.drawable.library_network;
		case CLOUD:
			return R.drawable.library_cloud;
		case FTP_SERVER:
			return R.drawable.library_ftp_server;
		case DOWNLOAD:
			return R.drawable.library_download;
		case TEXT_EDITOR:
			return R.drawable.library_text_editor;
		case CLEANER:
			return R.drawable.library_cleaner;
		case MEDIA_REPAIRER:
			return R.drawable.library_media_manager;
		case EXPERIMENTAL:
			return R.drawable.library_experimental;
		case WIFI_DIRECT:
			return R.drawable.library_wifi_direct;
		case ROOT:
		case HOME:
		case CONFIG:
		case ABOUT:
		case SHARE:
		case PREMIUM_SUBSCRIPTION:
		case EXIT:
		case UPDATE:
		case LOCAL:
		case LIBRARY:
		case TOOL:
		case RECENT:
		case ARCHIVE_VIEWER:
		case FTP_CLIENT:
		case LAN_CLIENT:
		case USB_OTG:
		case GALLERY:
		case ANALYZER:
		case ANALYSIS:
		case ANALYSIS_GROUP:
		case LOCAL_ACCESS:
			return 0;
		default:
			throw new IllegalArgumentException("Unk./Invalid view type: " + this);
		}
	}

	/**
	 * Only the four media libraries with a file kind map to FileType; ARCHIVE, APP and every other
	 * entry give null, so callers must check.
	 */
	public FileType getMediaType(){
		switch (this) {
		case IMAGE:
			return FileType.IMAGE;
		case VIDEO:
			return FileType.VIDEO;
		case AUDIO:
			return FileType.AUDIO;
		case DOCUMENT:
			return FileType.DOC;
			default:
				return null;
		}
	}
	
	/**
	 * Returns the small drawable for each entry. It gives 0 for the super-categories, the analysis
	 * entries, ARCHIVE_VIEWER and EXPERIMENTAL, and NONE alone throws.
	 */
	public int getIcon() {
		
		switch (this) {
		case IMAGE:
			return R.drawable.ic_image;
		case VIDEO:
			return R.drawable.ic_movie;
		case AUDIO:
			return R.drawable.ic_music_note;
		case DOCUMENT:
			return R.drawable.ic_file;
		case GOOGLE_DRIVE:
			return R.drawable.ic_google_drive;
		case ONE_DRIVE:
			return R.drawable.ic_one_drive;
		case DROP_BOX:
			return R.drawable.ic_drop_box;
		case DOWNLOAD:
			return R.drawable.ic_file_download;
		case ARCHIVE:
			return R.drawable.ic_compress;
		case APP:
			return R.drawable.ic_android;
		case RECYCLE_BIN:
			return R.drawable.ic_delete;
		case HIDDEN:
			return R.drawable.ic_hide;
		case ENCRYPTED:
			return R.drawable.ic_lock;
		case FTP_SERVER:
			return R.drawable.ic_ftp_server;
		case FTP_CLIENT:
			return R.drawable.ic_ftp_client;
		case LAN_CLIENT:
			return R.drawable.ic_lan_client;
		case USB_OTG:
			return R.drawable.ic_usb;
		case TEXT_EDITOR:
			return R.drawable.ic_text_editor;
		case HOME:
			return R.drawable.ic_home;
		case CONFIG:
			return R.drawable.ic_config;
		case ABOUT:
			return R.drawable.ic_info;
		case SHARE:
			return R.drawable.ic_share;
		case PREMIUM_SUBSCRIPTION:
			return R.drawable.ic_premium_tie;
		case EXIT:
			return R.drawable.ic_exit;
		case UPDATE:
			return R.drawable.ic_update;
		case RECENT:
			return R.drawable.ic_time;
		case LOCAL_ACCESS:
			return R.drawable.ic_link;
		case ROOT:
			return R.drawable.ic_slash;
		case GALLERY:
			return R.drawable.ic_perm_media;
		case CLEANER:
			return R.drawable.ic_clean;
		case MEDIA_REPAIRER:
			return R.drawable.ic_media_manager;
		case LOCAL:
		case LIBRARY:
		case CLOUD:
		case NETWORK:
		case TOOL:
		case ARCHIVE_VIEWER:
		case ANALYZER:
		case ANALYSIS:
		case ANALYSIS_GROUP:
		case EXPERIMENTAL:
			return 0;
		case WIFI_DIRECT:
			return R.drawable.ic_wifi_direct;
		default:
			throw new IllegalArgumentException("Unk./Invalid view type: " + this);
		}
	}
	

	/**
	 * Resolves a localized label from string resources; NONE alone throws.
	 */
	public String getDisplayName(Context context) {
		
		switch (this) {
		case IMAGE:
			return context.getString(R.string.images);
		case VIDEO:
			return context.getString(R.string.videos);
		case AUDIO:
			return context.getString(R.string.audio);
		case DOCUMENT:
			return context.getString(R.string.documents);
		case GOOGLE_DRIVE:
			return context.getString(R.string.google_drive);
		case ONE_DRIVE:
			return context.getString(R.string.one_drive);
		case DROP_BOX:
			return context.getString(R.string.drop_box);
		case DOWNLOAD:
			return context.getString(R.string.download);
		case ARCHIVE:
			return context.getString(R.string.compressed);
		case APP:
			return context.getString(R.string.apps);
		case ARCHIVE_VIEWER:
			return context.getString(R.string.zip_viewer);
		case RECYCLE_BIN:
			return context.getString(R.string.recycle_bin);
		case HIDDEN:
			return context.getString(R.string.hidden_by_user);
		case ENCRYPTED:
			return context.getString(R.string.encrypted_files);
		case FTP_SERVER:
			return context.getString(R.string.ftp_server);
		case FTP_CLIENT:
			return context.getString(R.string.ftp_client);
		case LAN_CLIENT:
			return context.getString(R.string.lan_client);
		case USB_OTG:
			return context.getString(R.string.usb_otg);
		case TEXT_EDITOR:
			return context.getString(R.string.text_editor);
		case HOME:
			return context.getString(R.string.home);
		case CONFIG:
			return context.getString(R.string.config);
		case ABOUT:
			return context.getString(R.string.about);
		case SHARE:
			return context.getString(R.string.share_app);
		case PREMIUM_SUBSCRIPTION:
			return context.getString(R.string.premium_subscription);
		case EXIT:
			return context.getString(R.string.exit);
		case UPDATE:
			return context.getString(R.string.update);
		case RECENT:
			return context.getString(R.string.recent);
		case ROOT:
			return context.getString(R.string.root);
		case NETWORK:
			return context.getString(R.string.network);
		case CLOUD:
			return context.getString(R.string.cloud);
		case LOCAL:
			return context.getString(R.string.local);
		case LIBRARY:
			return context.getString(R.string.library);
		case TOOL:
			return context.getString(R.string.tools);
		case GALLERY:
			return context.getString(R.string.gallery);
		case CLEANER:
			return context.getString(R.string.cleaner);
		case MEDIA_REPAIRER:
			return context.getString(R.string.media_repairer);
		case ANALYZER:
			return context.getString(R.string.analyzer);
		case ANALYSIS:
		// Both analysis entries share one label.
		case ANALYSIS_GROUP:
			return context.getString(R.string.analysis);
		case EXPERIMENTAL:
			return context.getString(R.string.experimental);
		case LOCAL_ACCESS:
			// LOCAL_ACCESS has no label and returns null, so any caller that renders the name must
			// handle null.
			return null;
		case WIFI_DIRECT:
			return context.getString(R.string.wifi_direct);
		default:
			throw new IllegalArgumentException("Unk./Invalid view type: " + this);
		}
	}
	
	/**
	 * Passes this constant and the sidebar list to AppUtils.containsEnum; the list holds storage,
	 * cloud, client and analysis entries but no media library or tool.
	 */
	public boolean isShownInSidebar() {
		return AppUtils.containsEnum(this, new LibraryType[] { ROOT, LOCAL_ACCESS, DOWNLOAD, RECENT, ARCHIVE_VIEWER, GOOGLE_DRIVE,
				ONE_DRIVE, DROP_BOX, FTP_CLIENT, LAN_CLIENT, USB_OTG, ANALYSIS, ANALYSIS_GROUP });
	}

	
}
