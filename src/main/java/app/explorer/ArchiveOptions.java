/*
 * Holds the settings for building an archive from a source folder: format, compression method and
 * level, password, whether subfolders are included, and the archive name. The constructor sets ZIP
 * with DEFLATE at NORMAL level and includes subfolders, so callers change only what differs.
 * prepareOutputFile builds the output file once from the name, format and source path, so call it
 * after those are final. getOutputFile returns that stored file, or null until it is prepared or
 * set.
 */
package app.explorer;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import app.files2.StorageFile;
import app.model.ArchiveFormat;
import compression.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class ArchiveOptions {

	private String sourcePath;
	private String name;
	private String password;
	private boolean includeSubfolders;
	private CompressionLevel level;
	private StorageFile outputFile;
	private CompressionMethod method;
	private ArchiveFormat format;
	
	public ArchiveOptions(String sourcePath, String name) {
		this.format = ArchiveFormat.ZIP;
		this.method = CompressionMethod.DEFLATE;
		this.level = CompressionLevel.NORMAL;
		this.includeSubfolders = true;
		this.sourcePath = sourcePath;
		this.name = name;
	}

	/**
	 * Maps a level to its localized label. A constant outside the five cases throws, so a new
	 * level needs a case here, and a null level throws from the switch itself.
	 */
	public static String describeLevel(Context context, CompressionLevel level) {
		switch (level) {
	        case FASTEST:
				return context.getString(R.string.fastest);
	        case FAST:
				return context.getString(R.string.fast);
	        case NORMAL:
				return context.getString(R.string.normal);
	        case MAXIMUM:
				return context.getString(R.string.maximum);
	        case ULTRA:
				return context.getString(R.string.ultra);
			default:
				throw new IllegalArgumentException("Unk. compression level: " + level);
		}
	}

	/**
	 * Puts the archive inside sourcePath, named by name, a dot and the format's extension. For
	 * example, name "photos" and extension "zip" give sourcePath/photos.zip. Later setName or
	 * setFormat calls don't change an already prepared file.
	 */
	public void prepareOutputFile() {
		outputFile = new StorageFile(sourcePath, name + "." + format.getExtension());
	}

	public StorageFile getOutputFile() {
		return outputFile;
	}

	public CompressionLevel getLevel() {
		return level;
	}
	
	public CompressionMethod getMethod() {
		return method;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getSourcePath() {
		return sourcePath;
	}
	
	public ArchiveFormat getFormat() {
		return format;
	}
	
	public boolean isIncludeSubfolders() {
		return includeSubfolders;
	}
	
	public void setOutputFile(StorageFile value) {
		outputFile = value;
	}
	
	public void setIncludeSubfolders(boolean value) {
		includeSubfolders = value;
	}
	
	public void setLevel(CompressionLevel value) {
		level = value;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public void setPassword(String value) {
		password = value;
	}
	
	public void setSourcePath(String value) {
		sourcePath = value ;
	}
	
	public void setFormat(ArchiveFormat value) {
		format = value;
	}
	
}
