/*
 * Describes one thumbnail to produce: a media type code, the output compress format, a file id
 * string naming the source, an optional extra object and a pinned flag. Equality and hashing use
 * only the file id, so two requests for the same id count as equal even with a different type,
 * format or extra.
 */
package app.browser;

import android.graphics.Bitmap;

import app.files2.FileUtils;
import app.files2.StorageFile;

public class ThumbnailRequest {
  private final int type;
  private final String fileId;
  /**
   * The only mutable field; it takes no part in equality.
   */
  private boolean pinned;
  private final Bitmap.CompressFormat format;
  private final Object extra;
  public static Bitmap.CompressFormat formatForName(String name) {
    // PNG for the names png, gif and apk in any case, JPEG for every other name, null included.
    return "png".equalsIgnoreCase(name) || "gif".equalsIgnoreCase(name) || "apk".equalsIgnoreCase(name) ?  Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
  }
  
  public static Bitmap.CompressFormat formatForFile(StorageFile file) {
    return formatForName(FileUtils.extensionOfFile(file));
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ThumbnailRequest)) return false;
    // The file id must not be null, since equals and hashCode call methods on it.
    return fileId.equals(((ThumbnailRequest)o).fileId);
  }
  public ThumbnailRequest(int type, Bitmap.CompressFormat format, String fileId) {
    this(type, format, fileId, null);
  }
  
  public ThumbnailRequest(int type, Bitmap.CompressFormat format, String fileId, Object extra) {
    this.type = type;
    this.format = format;
    this.fileId = fileId;
    this.extra = extra;
  }
  
  public Object getExtra() {
    return extra;
  }
  
  public String getFileId() {
    return fileId;
  }
  
  public Bitmap.CompressFormat getFormat() {
    return format;
  }
  
  public int getType() {
    return type;
  }
  
  public boolean isPinned() {
    return pinned;
  }
  
  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }
  
  @Override
  public int hashCode() {
    return fileId.hashCode();
  }
  
  @Override
  public String toString() {
    return "{" +
        "type=" + type +
        ", fileId='" + fileId + '\'' +
        ", extra=" + extra +
        '}';
  }
}
