/*
 * Runs a storage analysis as a background thread. For each AnalysisType flagged in itemLoadType
 * except ALL, it posts a toggle item to the listener and later starts one LoadTask thread that
 * calls StorageAnalyzer.analyze for that type. Tasks add their results to the shared libraries and
 * entries lists while holding each list's lock. When the last task finishes, onTaskFinished strips
 * nulls, sorts the entries and posts onLoaded once. The Handler is bound to the thread that builds
 * the loader, so every listener call runs on that thread.
 */
package app.analyzer;

import android.content.Context;
import android.os.Handler;

import app.browser.ToggleState;

import app.explorer.NamedToggle;

import app.explorer.SortableEntry;

import app.model.AnalysisType;

import app.model.LibraryType2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemLoader extends Thread {

  /**
   * The same toggle is passed to the analyzer, so cancel also signals any analysis in progress.
   */
  private final ToggleState cancelState;

  private final Handler handler;

  private final List libraries;

  private final List entries;

  private final List tasks;

  /**
   * When true, each task sleeps three seconds after its analysis before reporting.
   */
  private boolean paused;

  /**
   * Guards against delivering twice when the last tasks finish close together.
   */
  private boolean delivered;

  private final Context context;

  private final Listener listener;

  private final int itemLoadType;

  private StorageAnalyzer analyzer;

  public interface Listener {

    void onItemAdded(NamedToggle item);

    void onItemFinished(NamedToggle item);

    void onLoaded(List libraries, List entries);
  }

  private class LoadTask extends Thread {

    private final NamedToggle item;

    private final AnalysisType type;

    private boolean finished;

    public LoadTask(AnalysisType type, NamedToggle item) {
      this.type = type;
      this.item = item;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
      try {
        List listAnalyze = ItemLoader.this.analyzer.analyze(this.type);
        // For libraries, only the attachments of the first returned entry are kept.
        if (this.type == AnalysisType.LIBRARIES) {
          if (listAnalyze.size() > 0) {
            synchronized (ItemLoader.this.libraries) {
              ItemLoader.this.libraries.addAll(((SortableEntry) listAnalyze.get(0)).getAttachments());
            }
          }
        } else {
          synchronized (ItemLoader.this.entries) {
            ItemLoader.this.entries.addAll(listAnalyze);
          }
        }
        if (ItemLoader.this.paused) {
          try {
            // cancel interrupts the task, which cuts this sleep short.
            Thread.sleep(3000L);
          } catch (InterruptedException unused) {
          }
        }
      } finally {
        // Runs even if analyze throws, so the item is always enabled again and reported as
        // finished.
        ItemLoader.this.handler.post(new Runnable() {
          @Override // java.lang.Runnable
          public void run() {
            LoadTask.this.item.setEnabled(true);
            ItemLoader.this.listener.onItemFinished(LoadTask.this.item);
          }
        });
        // Set before onTaskFinished so that the last task to finish sees every task marked
        // finished.
        this.finished = true;
        ItemLoader.this.onTaskFinished();
      }
    }

    public boolean isFinished() {
      return this.finished;
    }
  }

  public ItemLoader(Context context, String path, LibraryType2 type, int itemLoadType, boolean level, Listener listener) {
    ToggleState toggleState = new ToggleState();
    this.cancelState = toggleState;
    this.handler = new Handler();
    this.libraries = new ArrayList();
    this.entries = new ArrayList();
    this.tasks = new ArrayList();
    this.context = context;
    this.itemLoadType = itemLoadType;
    this.listener = listener;
    this.analyzer = new StorageAnalyzer(context, path, type, level, toggleState);
  }

  // Delivers the collected results once, after every load task has finished.
  private synchronized void onTaskFinished() {
    // Returns until every task is finished. If no type is flagged there are no tasks, nothing
    // calls this method, and onLoaded is never posted.
    if (isCancelled() || this.delivered) {
      return;
    }
    for (LoadTask loadTask : (List<LoadTask>) this.tasks) {
      if (!loadTask.isFinished()) {
        return;
      }
    }
    this.delivered = true;
    // remove(null) deletes one null at a time, so the loop repeats until none are left.
    while (this.libraries.contains(null)) {
      this.libraries.remove(null);
    }
    while (this.entries.contains(null)) {
      this.entries.remove(null);
    }
    // Requires the entries to be mutually Comparable.
    Collections.sort(this.entries);
    // Checked again because cancel may arrive while the sort runs.
    if (isCancelled()) {
      return;
    }
    this.handler.post(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        ItemLoader.this.listener.onLoaded(ItemLoader.this.libraries, ItemLoader.this.entries);
      }
    });
  }

  public void cancel() {
    this.cancelState.setEnabled(true);
    synchronized (this.tasks) {
      Iterator it = this.tasks.iterator();
      while (it.hasNext()) {
        ((LoadTask) it.next()).interrupt();
      }
    }
  }

  @Override // java.lang.Thread, java.lang.Runnable
  public void run() {
    // Example: if itemLoadType flags two types, two toggles are posted and two task threads are
    // queued.
    for (AnalysisType analysisType : AnalysisType.values()) {
      if (analysisType != AnalysisType.ALL && AnalysisType.containsFlag(this.itemLoadType, analysisType)) {
        final NamedToggle toggleItem = new NamedToggle(analysisType.getLabel(this.context), false);
        this.handler.post(new Runnable() {
          @Override // java.lang.Runnable
          public void run() {
            ItemLoader.this.listener.onItemAdded(toggleItem);
          }
        });
        synchronized (this.tasks) {
          this.tasks.add(new LoadTask(analysisType, toggleItem));
        }
      }
    }
    // Both steps finish before any task starts, so every task uses an initialized analyzer and the
    // usage figures are ready.
    this.analyzer.init();
    this.analyzer.computeStorageUsage();
    Iterator it = this.tasks.iterator();
    while (it.hasNext()) {
      LoadTask loadTask = (LoadTask) it.next();
      // Cancelling between starts leaves the remaining tasks unstarted. Tasks already running
      // continue until they are interrupted.
      if (isCancelled()) {
        return;
      } else {
        loadTask.start();
      }
    }
  }

  /**
   * Returns the analyzer's used-space percentage.
   */
  public int getCount() {
    return this.analyzer.getUsedPercent();
  }

  public long getTotalSize() {
    return this.analyzer.getTotalBytes();
  }

  /**
   * Returns the analyzer's used-byte count.
   */
  public long getLastModified() {
    return this.analyzer.getUsedBytes();
  }

  public boolean isCancelled() {
    return this.cancelState.isEnabled();
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }
}
