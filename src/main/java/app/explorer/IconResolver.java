/*
 * Chooses the drawable resource for a file's icon. An extension table maps each group of
 * extensions (archives, markup, code, text, office formats, PDF, Photoshop, Illustrator) to one
 * icon, with fallbacks by media type when no extension matches. The constructor sets the themed
 * folder icons, the icons shown while media loads, and the overlays, then loads the file-style
 * set; loadMediaIcons registers media-style drawables for the same groups. A lookup goes
 * resolveIconForFile, then getExtensionIcon, then getUnknownIcon by media type.
 */
package app.explorer;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import app.browser.FileRef;
import app.browser.IconSet;
import app.browser.ThumbnailRequest;
import app.common.MediaType;
import app.files.AppPrefs;
import app.files.ArchiveTypes;
import app.files2.FileUtils;
import app.files2.StorageFile;

public class IconResolver extends IconSet {

	/**
	 * Read once when the class loads, so later changes to ArchiveTypes' collection don't reach the
	 * table.
	 */
	private static final String archiveExtensions[] = (String[]) ArchiveTypes.archiveExtensions.toArray(new String[0]);
	private static final String textExtensions[] = new String[] {
    	"txt", "asc"
    };
    private static final String markupExtensions[] = new String[] {
    	"xml", "xps", "html", "htm", "jsp", "jspx"
    };
    private static final String codeExtensions[] = new String[] {
    	"js", "java", "class", "c", "cpp", "h", "cs",
    	"sh", "bat", "php", "py", "cgi", "pl",
    	"swift",
    	"vb",
    	"json"
    };
    private static final String documentExtensions[] = new String[] {
    	"doc", "docx", "dot", "wbk", "docm", "dotx", "dotm", "docb"
    };
    private static final String spreadsheetExtensions[] = new String[] {
    	"xls", "xlt", "xlm", "xlsx", "xlsm", "xlsb", "xltx", "xltm", "cvs", "xla", "xlam", "xll", "xlw"
    };
    private static final String presentationExtensions[] = new String[] {
    	"ppt", "pptx", "pptm", "potx", "potm", "pot", "ppsx", "ppsm", "pps", "ppam", "ppa", "sldx", "sldm"
    };
    private static final String pdfExtensions[] = new String[] {
    	"pdf"
    };
    private static final String photoshopExtensions[] = new String[] {
    	"psd"
    };
    private static final String illustratorExtensions[] = new String[] {
    	"ai"
    };
    
	
	public IconResolver(Context context) {
		super(context);
		
		refreshThemeIcons();

		setGroupIcon(0);
		setBackIcon(0);
		setFrontIcon(0);

		setImageIcon(R.drawable.loading_image);
		setVideoIcon(R.drawable.loading_video);
		setAudioIcon(R.drawable.loading_audio);
		setAppIcon(R.drawable.loading_app);
		setVideoOverlayIcon(R.drawable.ic_video_overlap);
		setGifIcon(R.drawable.ic_gif_overlap);
		setSymlinkIcon(R.drawable.ic_symlink_arrow);
		setBrokenSymlinkIcon(R.drawable.ic_symlink_arrow_broken);
		
		loadFileIcons();
	}

	/**
	 * Example: "report.docx" gets the document icon from the table, while a file whose extension
	 * maps to nothing gets the unknown icon for its MediaType.
	 */
	public int resolveIconForFile(StorageFile file) {
		int iconId = getExtensionIcon(FileUtils.extensionOfFile(file));
		if (iconId == 0) {
			iconId = getUnknownIcon(MediaType.fromFile(file));
		}
		
		return iconId;
	}

	/**
	 * Registers the same extension groups as loadMediaIcons, so a group added to one loader needs
	 * adding to the other.
	 */
	public void loadFileIcons() {
		setUnknownFileIcon(R.drawable.ic_file_unk);
		setUnknownImageIcon(R.drawable.ic_file_image);
		setUnknownVideoIcon(R.drawable.ic_file_video);
		setUnknownAudioIcon(R.drawable.ic_file_audio);
		setAndroidIcon(R.drawable.ic_file_app);
		
		addExtensionIcons(R.drawable.ic_file_zip, archiveExtensions);
		addExtensionIcons(R.drawable.ic_file_xml, markupExtensions);
		addExtensionIcons(R.drawable.ic_file_code, codeExtensions);
		addExtensionIcons(R.drawable.ic_file_txt, textExtensions);
		addExtensionIcons(R.drawable.ic_file_doc, documentExtensions);
		addExtensionIcons(R.drawable.ic_file_xls, spreadsheetExtensions);
		addExtensionIcons(R.drawable.ic_file_ppt, presentationExtensions);
		addExtensionIcons(R.drawable.ic_file_pdf, pdfExtensions);
		addExtensionIcons(R.drawable.ic_file_ps, photoshopExtensions);
		addExtensionIcons(R.drawable.ic_file_ai, illustratorExtensions);
	}

	public void loadMediaIcons() {
		setUnknownFileIcon(R.drawable.ic_media_unk);
		setUnknownImageIcon(R.drawable.ic_media_image);
		setUnknownVideoIcon(R.drawable.ic_media_video);
		setUnknownAudioIcon(R.drawable.ic_media_audio);
		setAndroidIcon(R.drawable.ic_media_app);

		addExtensionIcons(R.drawable.ic_media_zip, archiveExtensions);
		addExtensionIcons(R.drawable.ic_media_xml, markupExtensions);
		addExtensionIcons(R.drawable.ic_media_code, codeExtensions);
		addExtensionIcons(R.drawable.ic_media_txt, textExtensions);
		addExtensionIcons(R.drawable.ic_media_doc, documentExtensions);
		addExtensionIcons(R.drawable.ic_media_xls, spreadsheetExtensions);
		addExtensionIcons(R.drawable.ic_media_ppt, presentationExtensions);
		addExtensionIcons(R.drawable.ic_media_pdf, pdfExtensions);
		addExtensionIcons(R.drawable.ic_media_ps, photoshopExtensions);
		addExtensionIcons(R.drawable.ic_media_ai, illustratorExtensions);
	}
	
	/**
	 * Reads the folder icon theme from preferences and reports whether its open-folder icon
	 * differs from the one held before. The comparison must come before the setters, or it would
	 * always be false. The constructor ignores the result.
	 */
	public boolean refreshThemeIcons() {
		var currentTheme = AppPrefs.getInstance().getFolderIcon();
		var invalidate = currentTheme.getIconRes(true) != openDirectoryIcon;
		
		setDirectoryIcon(currentTheme.getIconRes(false));
		setOpenDirectoryIcon(currentTheme.getIconRes(true));
		
		return invalidate;
	}

	/**
	 * For GROUP requests, the extra must be a FileRef and the icon follows its entry kind; a kind
	 * other than audio, image, video or doc throws. A null request and other types go to IconSet.
	 */
	public int getItemIcon(ThumbnailRequest request) {
		if (request != null && request.getType() == MediaType.GROUP.value) {
			var fileRef = (FileRef)request.getExtra();
			switch (fileRef.getEntry()) {
				case AUDIO:
					return R.drawable.loading_audio;
				case IMAGE:
					return R.drawable.loading_image;
				case VIDEO:
					return R.drawable.loading_video;
				case DOC:
					return R.drawable.loading_doc;
			}

			throw new IllegalArgumentException("Unk. media type: " + fileRef.getEntry());
		}
		
		return super.getItemIcon(request);
	}
	
	// Falls back to the text icon for extensions with a text/* mime type
	public int getExtensionIcon(String extension) {
		var iconId = super.getExtensionIcon(extension);
		if (iconId == 0) {
			var type = FileUtils.mimeTypeOfName(extension);
			if (type != null && type.startsWith("text/")) {
				iconId = super.getExtensionIcon("txt");
			}
		}
		
		return iconId;
	}

	/**
	 * For GROUP requests, the FileRef's file extension is tried first, so a grouped document still
	 * gets its format icon. Without a file or a match, IconSet's fallback decides.
	 */
	public int getUnknownIcon(ThumbnailRequest request) {
		if (request != null && request.getType() == MediaType.GROUP.value) {
			var fileRef = (FileRef)request.getExtra();
			var path = fileRef.getFile();
			
			if (path != null) {
				var extension = FileUtils.extensionOfFile(path);
				var iconId = getExtensionIcon(extension);
				if (iconId != 0) {
					return iconId;
				}
			}
		}
		
		return super.getUnknownIcon(request);
	}
	
}
