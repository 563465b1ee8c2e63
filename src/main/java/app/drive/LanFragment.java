/*
 * Runs file operations against an SMB share for a browser fragment: connecting, deleting,
 * renaming, creating, duplicating, moving and uploading entries, and loading thumbnails. Long
 * operations build an EntryTask or UploadTask whose callbacks make the SMB calls. Their progress
 * dialog or notification gets a show action and a click action that call notifySelection to reveal
 * the affected entries. Rename and create run as BaseTask subclasses handed to showError, and post
 * view updates through messenger. connectLan has to finish first, since it sets the root item
 * whose server authentication moves and findFreeFile reuse.
 */
package app.drive;

import android.os.Bundle;
import android.view.View;

import app.analyzer.TaskRegistry;
import app.archive2.FileUploadTask;
import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.Action;
import app.common.BaseTask;
import app.common.FileTransform;
import app.common.Repository;
import app.common.TaskListener;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;
import app.explorer.FileEntry;
import app.explorer.FileRef;
import app.explorer.LanFileEntry;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.SmbUrls;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;
import app.model.ConnectionType;
import app.model.ExplorerException;
import app.model.LibraryType;
import app.model.StorageType;
import app.storage.DownloadTask;
import app.storage.EntryTask;
import app.storage.UploadTask;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.LanConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import jcifs.Config;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drive fragment for LAN shares. Paths are SMB URLs built through SmbUrls. File work runs on
 * worker tasks, and results come back through messenger to refresh and select entries.
 */
public class LanFragment extends DriveBaseFragment {

  private static final String TAG;

  static {
    TAG = "l2.e";
  }

  /**
   * Set from networkConnection in connectLan. The connect thread reads the URL, label and
   * credentials from it, and its error messages show the URL.
   */
  private LanConnection lanConnection;
  
  @Override
  protected void deleteItems(FileEntry[] selection) {
    // Taken when the delete starts, so both dialog actions reveal the folder that was shown then,
    // not whatever is current when the user taps.
    final BrowsableItem current = chooserView.getCurrentItem();

    // The one-element array gives the anonymous callbacks below a final reference through which
    // they reach this task and its worker.
    final EntryTask[] holder = new EntryTask[1];
    // Created with no items; onPrepare supplies the real list after directories have been
    // expanded.
    holder[0] = new EntryTask(getContext(), null, null);
    holder[0].updateNotification(getStringResource(R.string.remove), R.drawable.ic_delete,
        R.drawable.ic_notif_delete, getStringResource(R.string.location) + ": " + current.getPath());

    holder[0].setCallback(new EntryTask.TaskCallback() {

      @Override
      public boolean onPrepare() {
        List<FileEntry> targetList = new ArrayList<>();
        for (FileEntry item : selection) {
          // Directories that are not symlinks are walked by collectFiles with the worker's
          // progress flag, so their files become separate items. Symlinked directories and plain
          // files are added as single entries.
          if (item.isDirectory() && !item.isSymlink()) {
            try {
              collectFiles(item, targetList, holder[0].getWorker().getProgress().getFlag());
            } catch (ExplorerException exc) {
              // One unreadable directory aborts the whole delete before anything is removed. The
              // toast names that directory.
              messenger.showLongToast(getStringResource(R.string.access_failed) + ":\n" + item.getPath());
              return false;
            }
          } else {
            targetList.add(item);
          }
        }

        // An empty selection, or directories that yield no entries, returns false, so the worker
        // gets no items.
        if (targetList.isEmpty()) {
          return false;
        }
        holder[0].setItems(targetList.toArray(new FileEntry[0]));
        return true;
      }

      @Override
      public OperationResult processItem(FileEntry entry) {
        // Every entry must be a LanFileEntry; any other type would throw ClassCastException here.
        LanFileEntry remoteEntry = (LanFileEntry) entry;
        final SmbFile remoteObject = remoteEntry.getRemoteFile();
        try {
          // A failed delete does not escape as an exception. It is reported as a failed result
          // that names the remote path.
          remoteObject.delete();
          return OperationResult.createSuccess();
        } catch (SmbException e) {
          new StringBuilder().append("delete file failed: ").append(remoteObject);
          return OperationResult.createFailed(getStringResource(R.string.unable_delete_file) + ":\n"
              + remoteObject.getPath());
        }
      }

      @Override
      public void onFinished() {
      }
    });

    holder[0].getWorker().getProgressDialog().setShowAction(new Action() {

      @Override
      public void execute() {
        // The show action reveals the folder only when hasSelection reports one on the dialog. The
        // click action below reveals it every time.
        if (AppUiHelper.hasSelection(holder[0].getWorker().getProgressDialog())) {
          notifySelection(current);
        }
      }
    });

    holder[0].getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {

      @Override
      public void onDebouncedClick(View v) {
        notifySelection(current);
      }
    });

    // The dialog is registered with TaskRegistry before the worker starts.
    TaskRegistry.getInstance().addTask(holder[0].getWorker().getProgressDialog());
    holder[0].startWorker();
  }

  @Override
  protected void renameItem(final FileEntry entry) {
    final BrowsableItem current = chooserView.getCurrentItem();
    // oldName is the base name without the extension, so validateName's unchanged-name check
    // compares against that base name.
    final String oldName = entry.getBaseName();
    String ext = entry.getExtension();
    ChooserActions.showRenameDialog(getContext(), oldName, ext,
        new RenameListener(this, oldName, entry, current));
  }

  /**
   * Adapts the rename dialog to Action.Matcher2: test casts the dialog's value to String and
   * returns validateName's answer.
   */
  static class RenameListener implements Action.Matcher2 {

    private final LanFragment fragment;
    private final String oldName;
    private final FileEntry item;
    private final BrowsableItem current;

    RenameListener(LanFragment fragment, String oldName, FileEntry item, BrowsableItem current) {
      this.fragment = fragment;
      this.oldName = oldName;
      this.item = item;
      this.current = current;
    }

    public boolean validateName(final String newName) {
      // An unchanged name is accepted without starting any task.
      if (newName.equals(oldName)) {
        return true;
      }

      // A name with illegal characters shows the list of those characters and returns false to
      // reject the input.
      if (!FileUtils.isValidFileName(newName)) {
        fragment.showMessage(fragment.getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n"
            + "\t " + FileUtils.illegalCharsText());
        return false;
      }

      // The rename itself runs later as a RenameTask under showError. True is returned at once, so
      // a name clash is only reported afterwards, by toast.
      fragment.showError(fragment.getStringResource(R.string.rename), new RenameTask(this, newName));
      return true;
    }

    static class RenameTask extends BaseTask {

      private final RenameListener listener;
      private final String newName;

      RenameTask(RenameListener listener, String newName) {
        this.listener = listener;
        this.newName = newName;
      }

      @Override
      public void run() throws SmbException {
        // The new URL is the parent URL of the old path joined with newName, so the entry stays in
        // the same folder. It is built with the item's server authentication and directory flag.
        LanFileEntry fsItem = (LanFileEntry) listener.item;
        SmbFile remoteObject = fsItem.getRemoteFile();
        String parentPath = SmbUrls.parentUrl(listener.item.getPath());
        String newPath = SmbUrls.childUrl(parentPath, newName);
        SmbFile rename = SmbUrls.fromUrl(newPath, listener.item.isDirectory(),
            ((LanFileEntry) listener.item).getServer());
        // When the target name is already taken, the task shows a toast and returns without
        // renaming or posting, so nothing gets selected.
        if (rename.exists()) {
          listener.fragment.messenger.showLongToast(listener.fragment.getStringResource(R.string.
              exists_file_with_same_name) + ":\n" + newName);
          return;
        }
        // An SmbException from renameTo propagates out of run to whatever runs the task, and then
        // no RenameDone is posted.
        remoteObject.renameTo(rename);
        // View updates go through messenger.post rather than running in run().
        listener.fragment.messenger.post(new RenameDone(this, newPath));
      }

      /**
       * Posted after a successful rename; it reveals newPath inside the folder that was current
       * when the rename began.
       */
      static class RenameDone implements Runnable {

        private final RenameTask task;
        private final String newPath;

        RenameDone(RenameTask task, String newPath) {
          this.task = task;
          this.newPath = newPath;
        }

        @Override
        public void run() {
          task.listener.fragment.notifySelection(task.listener.current, newPath);
        }
      }
    }

    @Override
    public boolean test(Object object) {
      return validateName((String) object);
    }
  }

  @Override
  protected void onFilesLoaded(final StorageFile[] files, List uploaded) {
    // The current item must be a LanFileEntry, because every uploaded file and folder is placed
    // under its path.
    final LanFileEntry folder = (LanFileEntry) chooserView.getCurrentItem();
    final UploadTask upload = new UploadTask(getContext(), folder.getPath());
    upload.getUpload().setParentData(new FileRef(folder.getPath()));
    upload.getUpload().setFiles(files);
    upload.getUpload().setReportTotal(true);
    upload.getUpload().setIgnoreErrors(true);
    upload.getUpload().setHandler(new FileUploadTask.UploadHandler() {

      // The same holder is passed to every conflict dialog of this upload, so whatever the dialog
      // stores in it carries over from one entry to the next.
      private final ObjectHolder holder = new ObjectHolder();

      // Hands the conflict dialog a Repository over one URL. load gives the existing file or null,
      // fetch gives the next free numbered name, and save records the choice. The result is
      // whatever was saved, or null when nothing was; callers treat null as "skip this entry".
      private SmbFile resolveConflict(final String name, final boolean isDirectory)
          throws ExplorerException, IOException {
        ObjectHolder result = new ObjectHolder();
        Repository repository = new Repository() {

          @Override
          public SmbFile load() throws SmbException {
            // name here is already a full SMB URL, built by resolveEntry from the parent path and
            // the entry name.
            SmbFile file = SmbUrls.fromUrl(name, isDirectory, folder.getServer());
            return file.exists() ? file : null;
          }

          @Override
          public void save(Object object) {
            store((SmbFile) object);
          }

          @Override
          public SmbFile fetch() throws ExplorerException {
            return findFreeFile(name, isDirectory);
          }

          public void store(SmbFile path) {
            result.setValue(path);
          }
        };
        DialogUtils.resolveFileConflictApplyAll(getContext(), messenger, holder, name, isDirectory,
          repository);
        return (SmbFile) result.getValue();
      }

      private SmbFile resolveEntry(FileRef parent, String name, boolean isDirectory)
          throws ExplorerException, IOException {
        String parentPath = parent.getPath();
        String path = SmbUrls.childUrl(parentPath, name);
        return resolveConflict(path, isDirectory);
      }

      @Override
      public FileRef createDirectory(final FileRef parent, String dirName)
          throws ExplorerException, IOException {

        SmbFile folder = resolveEntry(parent, dirName, true);
        // A null from the conflict step means the directory is skipped. Null goes back to the
        // upload instead of a FileRef.
        if (folder == null) {
          return null;
        }
        folder.mkdir();
        return new FileRef(folder.getPath());
      }

      @Override
      public FileRef uploadSingleFile(final FileRef parent, StorageFile entry, TaskListener listener)
          throws ExplorerException, IOException {
        SmbFile remoteFile = resolveEntry(parent, entry.getName(), false);
        if (remoteFile == null) {
          return null;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
          inputStream = entry.openStream();
          outputStream = remoteFile.getOutputStream();
          // The buffer size comes from quantizeSize applied to the file's length, so it depends on
          // the size of each file.
          byte[] buffer = new byte[AppUtils.quantizeSize(entry.length())];
          int size;
          while ((size = inputStream.read(buffer)) != -1) {
            // Checked before every write. When upload.isReady() is true the copy stops and returns
            // null, so recordUploaded is skipped for this entry.
            if (upload.isReady()) {
              return null;
            }
            outputStream.write(buffer, 0, size);
            listener.onBytesDone(size);
          }
        } finally {
          // Both streams are closed on every exit, including the early return and exceptions,
          // output stream first.
          StreamUtils.closeQuietly(outputStream);
          StreamUtils.closeQuietly(inputStream);
        }
        recordUploaded(entry);
        return new FileRef(remoteFile.getPath());
      }

      // Called after a file is fully written and from finishDirectory; it hands the task, the
      // uploaded list and the entry to cleanupCancelledFile.
      private void recordUploaded(StorageFile entry) {
        cleanupCancelledFile(upload, uploaded, entry);
      }

      @Override
      public void finishDirectory(FileRef parent, StorageFile entry) {
        recordUploaded(entry);
      }
    });

    upload.getWorker().getProgressNotification().setShowAction(new Action() {

      @Override
      public void execute() {
        // Without a selection on the notification nothing is revealed. Otherwise the names
        // recorded by the upload are selected in the target folder.
        if (!AppUiHelper.hasSelection(upload.getWorker().getProgressNotification())) {
          return;
        }
        String[] names = upload.getUpload().getNames();
        notifySelection(folder, names);
      }
    });

    upload.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {

      @Override
      public void onDebouncedClick(View v) {
        String[] names = upload.getUpload().getNames();
        notifySelection(folder, names);
      }
    });

    // The notification is registered with TaskRegistry before the upload runs, as with the other
    // operations.
    TaskRegistry.getInstance().addTask(upload.getWorker().getProgressNotification());
    upload.run();
  }

  @Override
  public boolean navigateTo(String name, boolean isDirectory) {
    LanFileEntry parent = (LanFileEntry) chooserView.getCurrentItem();
    showError(getStringResource(isDirectory ? R.string.add_folder : R.string.add_file), new CreateFileTask
        (this, parent, name, isDirectory));
    return true;
  }

  static class CreateFileTask extends BaseTask {

    private final LanFragment fragment;
    private final LanFileEntry parent;
    private final String name;
    private final boolean isFolder;

    CreateFileTask(LanFragment fragment, LanFileEntry parent, String name, boolean isFolder) {
      this.fragment = fragment;
      this.parent = parent;
      this.name = name;
      this.isFolder = isFolder;
    }

    @Override
    public void run() throws SmbException {

      // The parent entry builds the child SmbFile with its own authentication, as a folder or file
      // URL according to isFolder.
      SmbFile remoteObject = parent.resolveChild(name, isFolder);
      // A name that already exists shows a toast and creates nothing, so no selection is posted.
      if (remoteObject.exists()) {
        fragment.messenger.showLongToast(fragment.getStringResource(R.string.exists_file_with_same_name)
            + ":\n" + name);
        return;
      }
      // Folders are created with mkdir and files with createNewFile, which makes an empty file.
      // Either may throw SmbException out of run.
      if (isFolder) {
        remoteObject.mkdir();
      } else {
        remoteObject.createNewFile();
      }
      fragment.messenger.post(new CreateFileDone(this, remoteObject));
    }

    /**
     * Posted after creation; it reveals the new entry's path inside the parent folder.
     */
    static class CreateFileDone implements Runnable {

      private final CreateFileTask task;
      private final SmbFile created;

      CreateFileDone(CreateFileTask task, SmbFile created) {
        this.task = task;
        this.created = created;
      }

      @Override
      public void run() {
        task.fragment.notifySelection(task.parent, created.getPath());
      }
    }
  }

  @Override
  public synchronized CachedBitmap createResult(ThumbnailHost host, ThumbnailRequest request,
      ThumbnailSize size, boolean animation, ToggleState state) {
    return loadThumbnail(host, request, size, animation, state, (LanFileEntry) request.getExtra
        (), null, 1003);
  }

  @Override
  protected void startTask(DownloadTask task) {
    super.startTask(task);
  }

  @Override
  protected void updateTitle() {
    super.updateTitle();
    // After the base title is set, the title is replaced with the LAN label and the connection
    // name, or null when no connection is set.
    setTitle(getStringResource(R.string.lan), networkConnection != null ? networkConnection
            .getName() : null);
  }

  @Override
  protected void duplicateItems(final FileEntry[] selection) {
    final BrowsableItem current = chooserView.getCurrentItem();
    // Collects one target path per processed entry; both dialog actions turn it into the names to
    // select.
    final List<String> pasted = new ArrayList<>();
    final EntryTask[] holder = new EntryTask[1];
    // The selection is given to the task here, so onPrepare has nothing to expand and just returns
    // true.
    holder[0] = new EntryTask(getContext(), selection, null);
    holder[0].updateNotification(getStringResource(R.string.duplicate), R.drawable.ic_content_copy,
        R.drawable.ic_notif_content_copy, getStringResource(R.string.location) + ": " + current.getPath());
    final OperationStatus status = holder[0].getWorker().getProgress();
    holder[0].setCallback(new EntryTask.TaskCallback() {
      @Override
      public boolean onPrepare() {
        return true;
      }

      @Override
      public OperationResult processItem(FileEntry entry) {
        LanFileEntry remoteEntry = (LanFileEntry) entry;
        SmbFile remoteObject = remoteEntry.getRemoteFile();
        String name = remoteObject.getPath();
        boolean success = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        SmbFile target;
        try {
          // findFreeFileFor starts from the source path itself. The source normally exists, so the
          // copy gets a name from numberedName with counts 1, 2, and so on until a name is free.
          target = findFreeFileFor(remoteObject);
        } catch (ExplorerException exc) {
          // No free name could be found; the failure carries a null message.
          return OperationResult.createFailed(null);
        }
        String path = null;
        try {
          path = target.getPath();
          if (remoteObject.isDirectory()) {
            // Folders are copied with their contents on the share.
            remoteObject.copyTo(target);
          } else {
            inputStream = remoteObject.getInputStream();
            outputStream = target.getOutputStream();
            // Files are copied in 2048-byte chunks. The status flag is checked after each read, so
            // a cancel stops mid-file and leaves a partial copy.
            byte[] buf = new byte[2048];
            while (true) {
              int size = inputStream.read(buf);
              if (size == -1 || status.isFlagSet()) {
                break;
              }
              outputStream.write(buf, 0, size);
            }
          }
          // Success requires the flag to be clear after copying. A folder copy done by copyTo is
          // therefore also reported as failed if the flag was set meanwhile.
          success = !status.isFlagSet();
        } catch (IOException e) {
          new StringBuilder().append("copy file failed: ").append(name);
        } finally {
          StreamUtils.closeQuietly(outputStream);
          StreamUtils.closeQuietly(inputStream);
        }
        // The target path is recorded whether or not the copy succeeded, so the selection can
        // include failed or partial copies.
        pasted.add(path);
        if (success) {
          return OperationResult.createSuccess();
        } else {
          return OperationResult.createFailed(getStringResource(R.string.unable_copy_file) + ":\n" + name);
        }
      }

      @Override
      public void onFinished() {
      }
    });

    holder[0].getWorker().getProgressDialog().setShowAction(new Action() {

      @Override
      public void execute() {
        if (AppUiHelper.hasSelection(holder[0].getWorker().getProgressDialog())) {
          String[] newModels = pasted.toArray(new String[0]);
          notifySelection(current, newModels);
        }
      }
    });

    holder[0].getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        String[] newModels = pasted.toArray(new String[0]);
        notifySelection(current, newModels);
      }
    });

    TaskRegistry.getInstance().addTask(holder[0].getWorker().getProgressDialog());
    holder[0].startWorker();
  }

  @Override
  protected void moveItemsTo(final FileEntry[] entries, final String destFolder) {
    // The root item supplies the server authentication used for the destination entry.
    final LanFileEntry root = (LanFileEntry) chooserView.getRootItem();
    final List<String> newPaths = new ArrayList<>();
    final EntryTask[] holder = new EntryTask[1];
    holder[0] = new EntryTask(getContext(), entries, null);
    holder[0].updateNotification(
        getStringResource(R.string.move_to),
        R.drawable.ic_move_to,
        R.drawable.ic_notif_move_to,
        getStringResource(R.string.destination) + ": " + destFolder);

    final ObjectHolder destHolder = new ObjectHolder();
    final OperationStatus status = holder[0].getWorker().getProgress();
    holder[0].setCallback(new EntryTask.TaskCallback() {

      @Override
      public boolean onPrepare() {
        for (FileEntry item : entries) {
          String data = item.getPath();
          // Refuses the whole move when the destination path contains any source path, which
          // covers moving a folder into itself or one of its subfolders. Because this is a plain
          // substring test, any destination whose text includes a source path is refused.
          if (destFolder.contains(data)) {
            messenger.showLongToast(getStringResource(R.string.contains_destination_folder)
                + ":\n" + destFolder);
            return false;
          }
        }
        // The destination entry is stored in destHolder for processItem and both dialog actions.
        // It stays null when onPrepare refused, and the actions check for that.
        LanFileEntry dest = new LanFileEntry(LanFragment.this, root.getServer(),
            destFolder, true);
        destHolder.setValue(dest);
        return true;
      }

      @Override
      public OperationResult processItem(FileEntry entry) {
        LanFileEntry dest = (LanFileEntry) destHolder.getValue();
        LanFileEntry remoteEntry = (LanFileEntry) entry;
        SmbFile remoteObject = remoteEntry.getRemoteFile();
        SmbFile target = dest.resolveChild(entry.getBaseName(), entry.isDirectory());
        try {
          // On a name clash the worker's resolveConflict decides. Its transform proposes a free
          // numbered name, and errorHolder carries out a lookup failure that apply cannot throw. A
          // null answer cancels this entry; otherwise the target is rebuilt from the chosen name.
          if (target.exists()) {
            ObjectHolder errorHolder = new ObjectHolder();
            final SmbFile existing = target;
            StorageFile source = holder[0].getWorker().resolveConflict(
                new StorageFile(target.getPath()), new FileTransform() {

                  @Override
                  public StorageFile apply(StorageFile item) {
                    SmbFile unique;
                    try {
                      unique = findFreeFileFor(existing);
                    } catch (ExplorerException exc) {
                      errorHolder.setValue(exc);
                      return null;
                    }
                    return new StorageFile(unique.getPath());
                  }
                });
            if (errorHolder.getValue() != null) {
              return OperationResult.createFailed(null);
            }
            if (source == null) {
              return OperationResult.createCanceled();
            }
            target = dest.resolveChild(source.getName(), entry.isDirectory());
          }
          // If the chosen target still exists, moveEntry merges into it or replaces it. The new
          // path is recorded only after the move returns.
          moveEntry(remoteObject, target, dest.getServer());
          newPaths.add(target.getPath());
        } catch (SmbException e) {
          new StringBuilder().append("move file failed: ").append(remoteObject);
          return OperationResult.createFailed(getStringResource(R.string.unable_move_file) + ":\n"
              + remoteObject.getPath());
        }
        return OperationResult.createSuccess();
      }

      // Moves each child of sourceDir into targetDir through moveEntry, which recurses into
      // subfolders. It stops at the first child seen after the cancel flag is set.
      private void moveChildren(SmbFile sourceDir, SmbFile targetDir, NtlmPasswordAuthentication ctx)
          throws SmbException {
        SmbFile[] children = sourceDir.listFiles();
        for (SmbFile source : children) {
          if (status.isFlagSet()) {
            break;
          }
          SmbFile targetChild = SmbUrls.resolveChild(targetDir, source.getName(),
              source.isDirectory(), ctx);
          moveEntry(source, targetChild, ctx);
        }
      }

      // Merges into an existing directory, replaces an existing file.
      private void moveEntry(SmbFile source, SmbFile target, NtlmPasswordAuthentication ctx)
          throws SmbException {
        // After a merge into an existing folder, the source folder is deleted only when the move
        // was not cancelled, so a cancelled merge leaves the remaining children in place. An
        // existing file is deleted before renameTo takes its name.
        boolean targetExists = target.exists();
        if (targetExists) {
          if (target.isDirectory()) {
            moveChildren(source, target, ctx);
            if (!status.isFlagSet()) {
              source.delete();
            }
            return;
          }
          target.delete();
        }
        source.renameTo(target);
      }

      @Override
      public void onFinished() {
      }
    });

    holder[0].getWorker().getProgressDialog().setShowAction(new Action() {

      @Override
      public void execute() {
        LanFileEntry dest = (LanFileEntry) destHolder.getValue();
        if (dest != null) {
          if (AppUiHelper.hasSelection(holder[0].getWorker().getProgressDialog())) {
            String[] newModels = newPaths.toArray(new String[0]);
            notifySelection(dest, newModels);
          }
        }
      }
    });

    holder[0].getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {

      @Override
      public void onDebouncedClick(View v) {
        LanFileEntry dest = (LanFileEntry) destHolder.getValue();
        if (dest != null) {
          String[] models = newPaths.toArray(new String[0]);
          notifySelection(dest, models);
        }
      }
    });

    TaskRegistry.getInstance().addTask(holder[0].getWorker().getProgressDialog());
    holder[0].startWorker();
  }

  // Numbers the name until no file with that name exists.
  private SmbFile findFreeFile(String target, boolean isDirectory) throws ExplorerException {
    // Candidates are built with the root item's server authentication, whatever folder the target
    // lies in.
    LanFileEntry root = (LanFileEntry) chooserView.getRootItem();
    int copy = 0;
    for (; ; ) {
      try {
        SmbFile targetFile = SmbUrls.fromUrl(target, isDirectory, root.getServer());
        if (!targetFile.exists()) {
          return targetFile;
        }
        String parent = SmbUrls.parentUrl(target);
        String fileName = new StorageFile(target).getName();
        // Each round numbers the name of the previous candidate, not the original name, with the
        // next count. The loop has no limit and ends only with a free name or an exception.
        fileName = FileUtils.numberedName(fileName, ++copy);
        target = SmbUrls.childUrl(parent, fileName);
      } catch (Exception exc) {
        // Any failure, including an SmbException from exists, is wrapped in ExplorerException.
        throw new ExplorerException(exc);
      }
    }
  }

  private SmbFile findFreeFileFor(SmbFile source) throws ExplorerException {
    try {
      // isDirectory on the source can throw SmbException, which is wrapped here like errors from
      // findFreeFile.
      return findFreeFile(source.getPath(), source.isDirectory());
    } catch (Exception exc) {
      throw new ExplorerException(exc);
    }
  }

  private void connectLan() {

    // onConnect must be called only after networkConnection is set; otherwise it throws
    // IllegalStateException before any work starts.
    if (networkConnection == null) {
      throw new IllegalStateException("No connection established!");
    }

    lanConnection = (LanConnection) networkConnection.getData();
    // The title is set on the calling thread before the network work begins.
    setTitle(getStringResource(R.string.lan), networkConnection.getName());

    // Network work runs on a new thread. Every view change is posted through messenger.
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        // These values go into jcifs's static configuration, so they apply to every jcifs
        // connection in the process: 1048576-byte send and receive buffers and 180000 ms (three
        // minute) response and socket timeouts.
        Config.setProperty("jcifs.smb.client.snd_buf_size", String.valueOf(1048576));
        Config.setProperty("jcifs.smb.client.rcv_buf_size", String.valueOf(1048576));
        Config.setProperty("jcifs.smb.client.responseTimeout", "180000");
        Config.setProperty("jcifs.smb.client.soTimeout", "180000");
        try {
          NtlmPasswordAuthentication context;
          // Anonymous connections use NtlmPasswordAuthentication.ANONYMOUS instead of domain, user and password.
          if (lanConnection.isAnonymous()) {
            context = NtlmPasswordAuthentication.ANONYMOUS;
          } else {
            // Non-anonymous connections authenticate with the stored domain, user and password.
            context = new NtlmPasswordAuthentication(lanConnection.getDomain(), lanConnection.getUser(),
                lanConnection.getPassword());
          }
          LanFileEntry root = new LanFileEntry(LanFragment.this, context, lanConnection.getUrl(), true);
          // When the label is not blank, it is used as the path of the entry to reveal instead of
          // the share root.
          LanFileEntry target = AppUtils.isBlank(lanConnection.getLabel()) ? root :
              new LanFileEntry(LanFragment.this, context, lanConnection.getLabel(), true);
          // connect is where unreachable hosts and bad credentials surface. On any exception the
          // success runnable below is never posted.
          root.getRemoteFile().connect();
          messenger.post(new Runnable() {
            @Override
            public void run() {
              // The root is set before revealing the target; loading is switched on after the
              // reveal request.
              chooserView.setRootItem(root);
              revealFile(target);
              chooserView.setLoading(true);
            }
          });
        } catch (Exception exc) {
          // Errors are matched in this order: SmbException whose message starts with "Failed to connect",
          // then SmbAuthException, then NullPointerException, then anything else. A SmbException with another message
          // falls through to the later checks. Every branch posts an error and chooserView.setLoading(false).
          if (exc instanceof SmbException) {
            String message = exc.getMessage();
            if (message != null && message.startsWith("Failed to connect")) {
              messenger.post(new Runnable() {
                @Override
                public void run() {
                  showMessage(getStringResource(R.string.failed_to_connect_to) + ":\n"
                      + lanConnection.getUrl());
                  chooserView.setLoading(false);
                }
              });
              return;
            }
          }
          if (exc instanceof SmbAuthException) {
            messenger.post(new Runnable() {
              @Override
              public void run() {
                showMessage(getStringResource(R.string.unknown_username_or_bad_password));
                chooserView.setLoading(false);
              }
            });
            return;
          }
          if (exc instanceof NullPointerException) {
            messenger.post(new Runnable() {
              @Override
              public void run() {
                showMessage(getStringResource(R.string.invalid_path) + ":\n"
                    + lanConnection.getUrl());
                chooserView.setLoading(false);
              }
            });
            return;
          }
          messenger.post(new Runnable() {
            @Override
            public void run() {
              showMessage(getStringResource(R.string.operation_failed));
              chooserView.setLoading(false);
            }
          });
        }
      }
    });
    thread.start();
  }

  @Override
  protected void onConnect() {
    // Connecting is started every time the base class calls onConnect; each call starts a new
    // connect thread.
    connectLan();
  }

  @Override
  protected StorageType getClientType() {
    // These three overrides tell the base class which client, protocol and settings types this
    // fragment uses.
    return StorageType.LAN_CLIENT;
  }

  @Override
  protected ConnectionType getProtocol() {
    return ConnectionType.LAN;
  }

  @Override
  protected LibraryType getSettingsType() {
    return LibraryType.LAN_CLIENT;
  }

  @Override
  public void onCreate(Bundle bundle) {
    // The lifecycle overrides and isAvailable only defer to the base class.
    super.onCreate(bundle);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
  }

  @Override
  public boolean isAvailable() {
    return super.isAvailable();
  }
}
