/*
 * Turns an incoming Intent into a call to MainActivity.showViewThen with a Bundle built from the
 * intent's extras. route picks the first match among these: an explicit "view-type" extra; an
 * "fs-intent-type" extra that selects the gallery, archive or text-editor path; an "edit-process"
 * action that only records a pending dialog tag; a "resource/folder" MIME type; or a file with an
 * apk extension. Each open helper resolves the file from the intent, stops when FileDialogs or
 * FileActions rejects it as read-only or a symlink, checks the file, and adds the path keys that
 * the target view reads.
 */
package com.torvazo.fsexplorer;

import android.content.Intent;
import android.os.Bundle;

import app.archive.ArchiveExtractor2;
import app.explorer.FragmentEntry;
import app.files.AppUiHelper;
import app.files.FileDialogs;
import app.files2.AppUtils;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.BufferConfig;
import app.model.LibraryType;
import app.model.ViewerType;

/**
 * Inspects an incoming Intent and routes it to the appropriate view
 * (Library, Gallery, TextEditor, etc.).
 */
public class IntentRouter {
    /**
     * Supplies the context for resolving files and showing toasts, the current fragment entry, and
     * the showViewThen target.
     */
    private final MainActivity activity;

    public IntentRouter(MainActivity activity) {
        this.activity = activity;
    }

    /* -------------------------------------------------------------
     *                   FILE SYSTEM INTENT DISPATCH
     * ------------------------------------------------------------- */

    private void openFolder(Intent intent, Bundle params) {
        final StorageFile file = AppUiHelper.getFileFromIntent(activity, intent);
        if (!FileDialogs.checkNotReadOnly(activity, file)) return;
        if (!FileActions.checkNotSymlink(activity, file)) return;
        final StorageFile folder;
        // A file opens its parent folder with the file highlighted; a directory opens as itself.
        if (!file.isDirectory()) {
            folder = file.getParentFile();
        } else {
            folder = file;
        }
        // Stops when there is no parent folder or the resolved folder is not a directory.
        if (folder == null || !folder.isDirectory()) {
            AppUtils.showLongToast(activity, activity.getString(R.string.invalid_path));
            return;
        }
        // Example: /sdcard/Download/a.txt gives explorer-current /sdcard/Download and
        // explorer-highlight [/sdcard/Download/a.txt], with the root at "/".
        params.putString("explorer-root", "/");
        params.putString("explorer-current", folder.getAbsolutePath());
        // Reference comparison: the two differ only when folder came from getParentFile, so a
        // directory gets no highlight.
        if (folder != file) {
            params.putStringArray("explorer-highlight", new String[]{file.getAbsolutePath()});
        }
        activity.showViewThen(LibraryType.ROOT, params, null);
    }

    private void openGallery(Intent intent, Bundle params) {
        final StorageFile file = AppUiHelper.getFileFromIntent(activity, intent);
        if (!FileDialogs.checkNotReadOnly(activity, file)) return;
        if (!FileActions.checkNotSymlink(activity, file)) return;
        if (!file.isFile()) {
            AppUtils.showLongToast(activity,
                    activity.getString(R.string.indicated_path_is_not_file));
            return;
        }
        params.putString("file-path", file.getAbsolutePath());
        activity.showViewThen(LibraryType.GALLERY, params, null);
    }

    private void openTextEditor(Intent intent, Bundle params) {
        final StorageFile file = AppUiHelper.getFileFromIntent(activity, intent);
        if (!FileDialogs.checkNotReadOnly(activity, file)) return;
        if (!FileActions.checkNotSymlink(activity, file)) return;
        if (!file.isFile()) {
            AppUtils.showLongToast(activity, activity.getString(R.string.indicated_path_is_not_file));
            return;
        }
        // Files longer than BufferConfig.BUFFER_SIZE are refused with a toast instead of being
        // loaded into the editor.
        if (file.length() > BufferConfig.BUFFER_SIZE) {
            AppUtils.showLongToast(activity, activity.getString(R.string.file_exceeds_maximum_supported_size) + ": " + "512 KB");
            return;
        }
        params.putString("file-path", file.getAbsolutePath());
        activity.showViewThen(LibraryType.TEXT_EDITOR, params, null);
    }

    private void openZipFromIntent(Intent intent, Bundle params) {
        final StorageFile file = AppUiHelper.getFileFromIntent(activity, intent);
        openArchive(file, params);
    }

    private void openArchive(StorageFile file, Bundle params) {
        if (!FileDialogs.checkNotReadOnly(activity, file)) return;
        if (!FileActions.checkNotSymlink(activity, file)) return;
        if (!file.isFile()) {
            AppUtils.showLongToast(activity,
                    activity.getString(R.string.indicated_path_is_not_file));
            return;
        }
        final String sourcePath = file.getAbsolutePath();
        params.putString("explorer-archive", sourcePath);
        // When the native archive library is loaded, the archive viewer opens; otherwise the
        // archive's folder is shown in a file list with the archive highlighted.
        if (ArchiveExtractor2.isNativeLoaded()) {
            activity.showViewThen(LibraryType.ARCHIVE_VIEWER, params, null);
        } else {
            // Keeps the current view when it is LOCAL_ACCESS or DOWNLOAD; any other view, or no
            // current entry, falls back to ROOT.
            LibraryType viewType = LibraryType.ROOT;
            final FragmentEntry currentFragment = activity.getCurrentEntry();
            if (currentFragment != null) {
                final LibraryType type = currentFragment.getViewType();
                if (AppUtils.containsEnum(type, LibraryType.LOCAL_ACCESS, LibraryType.DOWNLOAD)) {
                    viewType = type;
                }
            }
            // Drops any explorer-root copied from the intent extras, so only the current folder
            // and the highlight are passed on.
            params.remove("explorer-root");
            params.putString("explorer-current", file.getParentFile().getAbsolutePath());
            params.putStringArray("explorer-highlight", new String[]{sourcePath});
            activity.showViewThen(viewType, params, null);
        }
    }


    /* -------------------------------------------------------------
     *                        INTENT HANDLER
     * ------------------------------------------------------------- */

    public void route(Intent intent) {
        // The extras are copied into a new Bundle, so the helpers can add and remove keys without
        // touching the intent's own extras.
        final Bundle param = new Bundle();
        if (intent.getExtras() != null) {
            param.putAll(intent.getExtras());
        }
        // An explicit view type overrides every other kind of routing.
        final LibraryType viewType = (LibraryType) intent.getSerializableExtra("view-type");
        if (viewType != null) {
            activity.showViewThen(viewType, param, null);
            return;
        }
        final ViewerType intentType = (ViewerType) intent.getSerializableExtra("fs-intent-type");
        if (intentType != null) {
            // File Handler (a.k.a Open with...)
            switch (intentType) {
                case GALLERY:
                    openGallery(intent, param);
                    break;
                case ZIP_VIEWER:
                    openZipFromIntent(intent, param);
                    break;
                case TEXT_EDITOR:
                    openTextEditor(intent, param);
                    break;
                default:
                    break;
            }
            // The extra is removed so that routing the same Intent again does not repeat the open.
            intent.removeExtra("fs-intent-type");
        } else {
            final String action = intent.getAction();
            final String type = intent.getType();
            // Only records the process-id as the activity's pending dialog tag; nothing is opened
            // here.
            if (action != null && action.equals("edit-process")) {
                final String processId = intent.getStringExtra("process-id");
                activity.setPendingDialogTag(processId);
            } else if (type != null && type.equals("resource/folder")) {
                // Open folder request
                openFolder(intent, param);
            } else {
                // Open APK
                final StorageFile file = AppUiHelper.getFileFromIntent(activity, intent);
                // Only files with an apk extension, compared without regard to case, are handled;
                // any other file in an intent of this kind is ignored.
                if (file != null) {
                    final String extension = FileUtils.extensionOfFile(file);
                    if (extension != null && extension.equalsIgnoreCase("apk")) {
                        openArchive(file, param);
                    }
                }
            }
        }
    }
}
