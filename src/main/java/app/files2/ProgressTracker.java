package app.files2;

import android.content.Context;

/**
 * Class used to track the progress of a long operation, providing estimations of remaining time and
 * transfer speed.
 */
public class ProgressTracker {

  private static final int delay = 500;

  private final ProgressTracker2 throttle = new ProgressTracker2();

  private int interval = delay;

  private long startTime;

  private long total;

  /**
   * done and total cover the whole operation. transferred and totalSize cover only the current
   * entry and are reset for each entry.
   */
  private long done;

  //Size of the filesystem entry being copied
  private long totalSize;

  private long transferred;

  /**
   * Returns a text with the estimated remaining time, or null if the sizes are not valid
   *
   * @param fileSize     total size to transfer
   * @param transferSize size transferred so far
   * @param startTime    start of the task in milliseconds
   * @return remaining time text
   */
  public static String remainingTimeText(Context context, long fileSize, long transferSize,
      long startTime) {
    String result = null;
    // Returns null when the total is unknown or already exceeded. Before the first byte arrives,
    // ".." is shown instead of a time.
    if (fileSize > 0 && transferSize <= fileSize) {
      result = context.getString(StringIds.remaining_time) + ": ..";
      if (transferSize > 0) {
        long time = estimateRemainingMillis(fileSize, transferSize, startTime);
        result = context.getString(StringIds.remaining_time) + ": " + AppUtils.formatDurationDefault(time);
      }
    }
    return result;
  }

  /**
   * Returns an estimation of the time remaining for an operation to finish in milliseconds
   *
   * @return estimated remaining time in milliseconds
   */
  public static long estimateRemainingMillis(long totalSize, long actualSize, long startOfTask) {
    if (actualSize <= 0 || actualSize > totalSize) {
      throw new IllegalArgumentException("Invalid lengths: " + actualSize + "/" + totalSize);
    }
    long now = System.currentTimeMillis();
    long execTime = now - startOfTask;
    //Fit and return y = ax form of time elapsed based on
    //relative values of processed content
    long estimatedTime = Math.round(((double) totalSize) / ((double) actualSize) * execTime);
    // Example: 16000 - 4000 leaves 12000 ms. The result is clamped at zero.
    return Math.max(estimatedTime - execTime, 0);
  }

  /** Returns the estimated data transfer speed in bytes per second since the start of the task */
  public static long bytesPerSecond(long transferSize, long startTime) {
    if (transferSize <= 0) {
      throw new IllegalArgumentException("Invalid length: " + transferSize);
    }
    long execTime = Math.max(System.currentTimeMillis() - startTime, 1);
    // Example: 5,000,000 bytes after 2000 ms gives 2,500,000 bytes per second.
    double estimatedSpeed = (double) transferSize / (execTime * 0.001);
    return Math.round(estimatedSpeed);
  }

  public static String speedText(Context context, long transferred, long startTime) {
    String result = null;
    if (transferred > 0) {
      long speed = bytesPerSecond(transferred, startTime);
      result = context.getString(StringIds.velocity) + ": " + FileUtils.formatSizeDefault(speed)
          + "/s";
    }
    return result;
  }

  public void start(long total) {
    startTime = System.currentTimeMillis();
    this.total = total;
    // start sets the overall total and start time. reset only starts a new entry.
    reset(total);
  }

  public void reset(long size) {
    throttle.reset(size);
    this.totalSize = size;
    this.transferred = 0;
  }

  public void addProgress(long length) {
    this.transferred += length;
    this.done += length;
  }

  public void addElapsed(long time) {
    // time is the moment a pause began. Moving startTime forward by the pause length (for example
    // 3000 ms) keeps paused time out of the speed and remaining-time figures.
    this.startTime += System.currentTimeMillis() - time;
  }

  public String formatTransferred() {
    return FileUtils.formatSizeIn(transferred, AppUtils.sharedTask, AppUtils.defaultColumnCount);
  }

  public String formatTotalSize() {
    return totalSize > 0 ? FileUtils.formatSizeIn(totalSize, AppUtils.sharedTask, AppUtils.defaultColumnCount) : "~";
  }

  public int getPercent() {
    return throttle.getPercent();
  }

  public String getRemainingText(Context context) {
    return remainingTimeText(context, total, done, startTime);
  }

  public long getTotal() {
    return total;
  }

  public long getDone() {
    return done;
  }

  public String formatDone() {
    return FileUtils.formatSizeIn(done, AppUtils.sharedTask, AppUtils.defaultColumnCount);
  }

  public String formatTotal() {
    return total > 0 ? FileUtils.formatSizeIn(total, AppUtils.sharedTask, AppUtils.defaultColumnCount) : "~";
  }

  public String getSpeedText(Context context) {
    return speedText(context, done, startTime);
  }

  public boolean isComplete() {
    return done == total;
  }

  public boolean hasExceeded() {
    // Compares only the current entry, not the whole operation.
    return transferred > totalSize;
  }

  /**
   * Both throttles decide from the current entry's bytes. The fast one is for the dialog and the
   * slow one is for the notification.
   */
  public boolean shouldNotify() {
    return throttle.shouldUpdateFast(transferred);
  }

  public boolean isThrottleDue() {
    return throttle.shouldUpdateSlow(transferred);
  }

  public boolean isOverTotal() {
    return done > total;
  }

}
