/*
 * Models the entries of a media browser read from the media store: an entry with no parent is the
 * root for one file type, its children are media groups, and each group's children are the media
 * files in it. listChildren calls collectChildren, which queries the store and builds each child
 * through fromMedia or fromFile; both create the child with the subclass's newInstance, link the
 * parent and then bind the query result. The listing loops stop early once the passed ToggleState
 * is enabled, so a caller can cancel a long listing by enabling it.
 */
package app.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.common.FileType;
import app.common.MediaType;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

public abstract class FileEntry extends BrowsableItem {
  /**
   * Null only for the root entry; collectChildren and exists2 branch on it.
   */
  protected FileEntry parent;
  protected StorageFile file;
  protected FileType source;
  protected long sourceId;
  protected String filePath;
  protected String label;
  protected String dateText;
  protected String detailText;
  /**
   * Set from the task's timestamp in bindFile and used by exists2 to look a file up by id.
   */
  protected long fileId;
  protected static DateFormat dateFormat = AppUtils.getDateTimeFormatMinutes();
  
  /**
   * Builds the root entry, a directory with an empty path; the label argument goes to baseName,
   * while the label field stays null until bindName fills it.
   */
  public FileEntry(Context context, FileType ft, String label) {
    super(context);
    source = ft;
    baseName = label;
    directory = true;
    path = "";
  }

  public FileType getFileType() {
    return source;
  }
  
  /**
   * Creates the child through the parent's own newInstance, so children keep the parent's concrete
   * type; the parent is linked before binding.
   */
  public static FileEntry fromMedia(FileEntry parent, DownloadTask task) {
    FileEntry fe = parent.newInstance();
    fe.parent = parent;
    fe.bindMedia(task);
    return fe;
  }
  
  public static FileEntry fromFile(FileEntry parent, ProgressInfo task) {
    FileEntry fe = parent.newInstance();
    fe.parent = parent;
    fe.bindFile(task);
    return fe;
  }
  
  @Override
  public void bindDate(TextView label) {
    label.setText(dateText);
    // Hides the date view when the date text is blank.
    label.setVisibility(AppUtils.isBlank(dateText) ? View.GONE : View.VISIBLE);
  }
  
  @Override
  public void bindName(TextView label) {
    // The label is computed once and kept, so later calls reuse it.
    if (this.label == null) {
      this.label = FileUtils.permissionString(file);
    }
    label.setText(this.label);
  }
  
  // Binds this entry to a media group; its file is the parent folder of the group's file.
  protected void bindMedia(DownloadTask task) { 
    sourceId = task.getId();
    filePath = task.getName();
    StorageFile mediaFile = task.getFile();
    StorageFile parent = mediaFile != null ? mediaFile.getParentFile() : null;
    file = parent;
    childCount = task.getProgress();
    baseName = filePath;
    // Path is the source, a colon, then the group name: if the source prints as X and the group is
    // Camera, the path is X:Camera.
    path = "" + source + ":" + filePath;
    directory = true;
    // The thumbnail is keyed by that path and made as PNG; its FileRef extra carries the media
    // file itself, not the folder.
    ThumbnailRequest req = new ThumbnailRequest(MediaType.GROUP.value, Bitmap.CompressFormat.PNG, path, new FileRef(source, filePath, mediaFile));
    info = req;
    
    // childCount comes from the task's progress value, so a value of 12 shows as "12 elt".
    detailText = childCount + " elt";
  }
  
  protected void bindFile(ProgressInfo task) {
    fileId = task.getTimestamp();
    file = task.getFile();
    // A remaining value of -1 or less selects the file size for the detail text; any other value
    // is shown as a duration.
    long remainPos = task.getRemaining();
    String name = file.getName();
    baseName = FileUtils.stripExtension(name);
    extension = FileUtils.extensionOf(name);
    path = file.getAbsolutePath();
    modified = file.lastModified();
    hidden = file.isHidden();
    length = file.length();
    // Type 0 is used when the file type maps to no media type.
    MediaType mt = MediaType.fromFileType(source);
    info = new ThumbnailRequest(mt != null ? mt.value : 0, ThumbnailRequest.formatForName(extension), path);
    directory = false;
    detailText = remainPos > -1 ? AppUtils.formatDurationDefault(remainPos) : FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
    dateText = FileUtils.formatDate(modified, dateFormat);
  }
  
  @Override
  public FileEntry[] listChildren(ToggleState cancel) {
    List<FileEntry> entries = new ArrayList();
    // Children are gathered into a list first and then copied into an array; a cancelled listing
    // returns what was gathered so far.
    collectChildren(context, entries, cancel);
    return entries.toArray(new FileEntry[0]);
  }
  
  // The root entry lists the media groups, a group entry lists its files.
  protected void collectChildren(Context context, List<FileEntry> entries, ToggleState cancel) {
    if (parent == null) {
      DownloadTask[] buckets = MediaStoreUtils.getBuckets(context.getContentResolver(), source, cancel);
      // A null query result leaves the list empty.
      if (buckets == null) return;
      for (DownloadTask bucket : buckets) {
        // Cancel is checked before each child, so a cancelled listing keeps the children already
        // added.
        if (cancel != null && cancel.isEnabled()) return;
        entries.add(FileEntry.fromMedia(this, bucket));
      }
    } else {
      // Group entries list the files of their folder, selected by the group name kept in filePath.
      ProgressInfo[] files = MediaStoreUtils.getMediaInFolder(context.getContentResolver(), source, filePath, cancel);
      if (files == null) return;
      for (ProgressInfo file : files) {
        if (cancel != null && cancel.isEnabled()) return;
        entries.add(FileEntry.fromFile(this, file));
      }
    }
  }
  
  @Override
  public boolean exists2() {
    // The root always exists.
    if (parent == null) return true;
    // Group entries have filePath set by bindMedia; file entries leave it null and are checked by
    // id instead.
    if (filePath != null) {
      return MediaStoreUtils.hasBucket(context.getContentResolver(), source, filePath);
    } else {
      return MediaStoreUtils.existsById(context.getContentResolver(), source, fileId);
    }
  }
  
  @Override
  public boolean isParentOf(BrowsableItem t) {
    // Tests containment, not a prefix: any item whose path contains this directory's path and is
    // not equal to it counts as a child, so the root's empty path makes the root a parent of every
    // item with a non-empty path.
    return directory && t.getPath().contains(path) && !t.getPath().equals(path);
  }
  
  @Override
  public FileEntry getParent2() {
    return parent;
  }
  
  @Override
  public boolean applyThumbnail(ImageView view) {
    return false;
  }
  
  @Override
  public boolean applyIcon(ImageView view) {
    return false;
  }
  
  @Override
  public void bindSize(TextView label) {
    label.setText(detailText);
  }
  
  /**
   * Must return a fresh entry of the concrete subclass; fromMedia and fromFile fill it.
   */
  protected abstract FileEntry newInstance();
  
  public StorageFile getFile() {
    return file;
  }
  public String getFilePath() {
    return filePath;
  }
  public FileType getSource() {
    return source;
  }
}
