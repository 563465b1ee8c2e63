package app.browser;

/**
 * Running totals for a scan: files, skipped items, folders and bytes. Each add method adds its
 * argument, so one call can count a single item or a batch; the int counters wrap past
 * Integer.MAX_VALUE.
 */
public class ScanCounters {
  private int fileCount;
  private int skippedCount;
  private long totalBytes;
  private int folderCount;

  public int getSkippedCount() {
    return skippedCount;
  }
  public int getFileCount() {
    return fileCount;
  }
  public long getTotalBytes() {
    return totalBytes;
  }

  public int getFolderCount() {
    return folderCount;
  }

  public void addSkipped(int count) {
    skippedCount += count;
  }

  public void addFile(int count) {
    fileCount += count;
  }
  public void addBytes(long count) {
    totalBytes += count;
  }

  public void addFolder(int count) {
    folderCount += count;
  }
}
