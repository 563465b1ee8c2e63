/*
 * Static helpers for file operations. The check methods each show a long toast naming the file and
 * return false when their condition fails, so callers can chain them with &&. canMoveTo rejects
 * moving a directory into itself. countFiles walks a tree with shared counters and writes the
 * totals into two action items. openWith picks an opener, and shareFiles sends files through
 * FileProvider URIs.
 */
package app.files2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.browser.ActionItem;
import app.browser.ScanCounters;
import app.browser.ToggleState;
import app.common.Action;

import com.torvazo.common.MyFileProvider;

import java.io.IOException;
import java.util.ArrayList;

public abstract class FileActions {

  /** Returns true if file is not an existing file */
  public static boolean checkNotExisting(Context context, StorageFile file) {
    if (FileUtils.isListedOrExists(file)) {
      AppUtils.showLongToast(context, context.getString(StringIds.exists_file_with_same_name) + ":\n" + file);
      return false;
    }
    return true;
  }

  /** Returns true if file is not a symbolic link */
  public static boolean checkNotSymlink(Context context, StorageFile file) {
    if (FileUtils.isSymlink(file)) {
      AppUtils.showLongToast(context, context.getString(StringIds.operation_incompatible_with_symlink) + ":\n" + file);
      return false;
    }
    return true;
  }

  /** Returns true if can read file */
  public static boolean checkReadable(Context context, StorageFile file) {
    if (!file.canRead()) {
      AppUtils.showLongToast(context,
          context.getString(StringIds.not_have_reading_permission) + ":\n" + file);
      return false;
    }
    return true;
  }

  /** Returns true if file exists */
  public static boolean checkExists(Context context, StorageFile file) {
    if (!file.exists()) {
      AppUtils.showLongToast(context, context.getString(StringIds.file_not_found) + ":\n" + file);
      return false;
    }
    return true;
  }

  /** Returns true if it is a valid file name */
  public static boolean checkValidName(Context context, String fileName) {
    if (!FileUtils.isValidFileName(fileName)) {
      AppUtils.showLongToast(context, context.getString(StringIds.invalid_file_name_avoids_these_chars)
          + ":\n\t " + FileUtils.illegalCharsText());
      return false;
    }
    return true;
  }

  /** Returns true if can write to file */
  public static boolean checkWritable(Context context, StorageFile file) {
    if (!file.canWrite()) {
      AppUtils.showLongToast(context,
          context.getString(StringIds.not_have_writing_permission) + ":\n" + file);
      return false;
    }
    return true;
  }

  /**
   * Returns false only when dest is a directory that equals src or for which
   * FileUtils.isChildOf(dest, src) holds. A non-directory dest always gives true, and existence is
   * not checked here.
   */
  public static boolean canMoveTo(StorageFile src, StorageFile dest) throws IOException {
    if (dest.isDirectory() && (dest.equals(src) || FileUtils.isChildOf(dest, src))) {
      return false;
    }
    return true;
  }

  /**
   * One ScanCounters instance is shared by both actions. The first walks the tree and fills it,
   * watching the cancel flag. The second reads the totals and writes them into the size and files
   * items.
   */
  public static void countFiles(final Context context, final StorageFile file, final ActionItem size,
      final ActionItem files, final ToggleState cancel) {
    final ScanCounters counters = new ScanCounters();
    AppUtils.runTaskWithPolling(context, cancel, new Action() {
      @Override
      public void execute() {
        FileUtils.walkDirectory(counters, file, cancel);
      }
    }, new Action() {
      @Override
      public void execute() {
        String sizeSubtitle = formatSize();
        String filesSubtitle = formatCounts();
        size.setSubtitle(sizeSubtitle);
        files.setSubtitle(filesSubtitle);
        // Only the files item is refreshed after both subtitles are set.
        files.refresh();
      }

      private String formatSize() {
        // Bytes are formatted through formatSizeIn with a null second argument and the shared
        // span-count setting.
        return FileUtils.formatSizeIn(counters.getTotalBytes(), null,
            AppUtils.defaultSpanCount);
      }

      private String formatCounts() {
        return context.getString(StringIds.files)
            + ": " + counters.getFileCount()
            + "\n" + context.getString(StringIds.folders)
            + ": " + counters.getSkippedCount()
            + "\n" + context.getString(StringIds.links)
            + ": " + counters.getFolderCount();
      }
    });
  }

  /**
   * fallback picks openFileFallback; otherwise openFileAuto chooses the handler.
   */
  public static void openWith(Context context, StorageFile file, Bundle dimens, boolean fallback) {
    if (fallback) {
      FileOpener.openFileFallback(context, file, dimens);
    } else {
      FileOpener.openFileAuto(context, file, dimens);
    }
  }

  /**
   * A null or empty argument does nothing. One file is sent with ACTION_SEND and a single stream
   * extra. Several files are sent with ACTION_SEND_MULTIPLE and a list of URIs.
   */
  public static void shareFiles(Context context, StorageFile... files) {
    if (files == null || files.length == 0) {
      return;
    }
    Intent shareIntent = new Intent();
    if (files.length == 1) {
      StorageFile file = files[0];
      if (!checkExists(context, file)) {
        return;
      }
      Uri uri = MyFileProvider.getUriForFile(context, file);
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    } else {
      ArrayList<Uri> fileUris = new ArrayList<Uri>();
      for (StorageFile file : files) {
        // The first missing file shows its toast and cancels the whole share, so no file is sent.
        if (!checkExists(context, file)) {
          return;
        }
        Uri uri = MyFileProvider.getUriForFile(context, file);
        fileUris.add(uri);
      }
      shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
      shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
    }
    // The same MIME type is set for both the single and the multiple intent before the chooser is
    // shown.
    shareIntent.setType("file/*");
    AppUtils.shareWithChooser(context, context.getString(StringIds.share_via), shareIntent);
  }

}
