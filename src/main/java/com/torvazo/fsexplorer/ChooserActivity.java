/*
 * Lets another app pick files or folders from local storage or a remote source and returns the
 * choice as an activity result. Once storage permission is granted, readConfig turns the intent's
 * type string and extras into a ChooserConfig and picks the fragment for the storage type, which
 * is then attached in a posted transaction. When the fragment's chooser view exists,
 * onFragmentChanged reveals the toolbar buttons and shows Done by load state. Done stores
 * collectResult in selectedItems and finish turns that into RESULT_OK; every other exit leaves it
 * null or empty and reports RESULT_CANCELED.
 */
package com.torvazo.fsexplorer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.browse.FileExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ListEntry;
import app.browser.MenuEntry;
import app.browser.StorageRoot;
import app.chooser2.ChooserFragment;
import app.common.Action;
import app.common.LoadState;
import app.common.SelectionMode;
import app.drive.DriveExplorerFragment;
import app.drive.FtpClientFragment;
import app.drive.LanFragment;
import app.drive.OneDriveFragment;
import app.drive.UsbOtgFragment;
import app.explorer.FragmentEntry;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.InputDialogs;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.model.FragmentListener;
import app.model.NavAction;
import app.model.StorageType;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.beans.ChooserConfig;

import java.util.ArrayList;
import java.util.List;

public class ChooserActivity extends BaseActivity implements FragmentListener {

    /**
     * Fallback when the intent carries no chooser-type code or an unknown one; it also decides
     * which fragment, start path logic and result format apply.
     */
    private StorageType chooserType = StorageType.FILE_SYSTEM;
    private LinearLayout parentLayout;

    private ImageView seeButton;
    private ImageView moreButton;
    private ImageView cancelButton;
    private ImageView doneButton;
    private TextView selectionText;

    private ChooserFragment fragment;
    /**
     * Built fresh in readConfig and handed to the fragment under chooser-config; the card switcher
     * later changes its path before reloading the fragment.
     */
    private ChooserConfig chooserConfig;

    // selected items returned to the caller
    private ArrayList selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops any saved state, so no old chooser fragment is restored and the
        // fragment is always rebuilt from the intent.
        super.onCreate(null);
        setContentView(R.layout.activity_chooser);

        parentLayout = findViewById(R.id.linearLayoutParent);
        headerLayout = findViewById(R.id.headerLayout);
        footerLayout = findViewById(R.id.footerLayout);
        selectionText = findViewById(R.id.toolBarSelection);
        seeButton = findViewById(R.id.toolBarSee);
        moreButton = findViewById(R.id.toolBarMore);
        cancelButton = findViewById(R.id.footBarCancel);
        doneButton = findViewById(R.id.footBarDone);

        ((ViewGroup) selectionText.getParent()).removeView(selectionText);
        // The selection text was just detached from the layout; it only comes back as the header's
        // left view in onFragmentChanged, when loading is done and the show-hidden flag is set.
        selectionText.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {

                ChooserActions.showChooserSelectionMenu(fragment.getChooserView(), selectionText);
            }
        });
        seeButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {

                // The chooser view is absent until the fragment provides it, so earlier clicks are
                // dropped.
                if (fragment.getChooserView() == null) return;

                ChooserActions.showViewAndSortMenu(fragment.getChooserView(), seeButton, true);
            }
        });
        moreButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(final View view) {

                List<MenuEntry> items = new ArrayList<>();

                // Folder-selection configs, which turn thumbnails on, get a direct new-folder
                // entry; all others get an entry opening the add menu with file and folder
                // choices.
                if (chooserConfig.isShowThumbnails()) {
                    Drawable drawable = AppUiHelper.getFallbackBodyIcon(ChooserActivity.this, R.drawable.ic_folder);
                    items.add(new MenuEntry(drawable, getString(R.string.add_folder), new Action() {

                        @Override
                        public void execute() {

                            promptNewFolder();
                        }
                    }));
                } else {
                    Drawable drawable = AppUiHelper.getFallbackBodyIcon(ChooserActivity.this, R.drawable.ic_add);
                    items.add(new MenuEntry(drawable, getString(R.string.add_new), new Action() {

                        @Override
                        public void execute() {

                            showAddMenu();
                        }
                    }));
                }

                // Switching storage cards applies only to the local file system fragment.
                if (chooserType == StorageType.FILE_SYSTEM) {
                    Drawable drawable = AppUiHelper.getFallbackBodyIcon(ChooserActivity.this, R.drawable.ic_sd_card);
                    items.add(new MenuEntry(drawable, getString(R.string.switch_card), new Action() {

                        @Override
                        public void execute() {

                            showCardSwitcher();
                        }
                    }));
                }

                DropDownPopups.showAtDefault(DropDownPopups.createListPopup(ChooserActivity.this, items), moreButton);
            }
        });
        cancelButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {

                // Clearing the selection makes finish report RESULT_CANCELED.
                selectedItems = null;
                finish();
            }
        });
        doneButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {

                // collectResult gives null when nothing is selected, and finish then still reports
                // cancellation.
                selectedItems = collectResult();
                finish();
            }
        });

        // These stay hidden until onFragmentChanged confirms a chooser view; Done is then driven
        // by the load state.
        ViewBuilder.setVisible(seeButton, false);
        ViewBuilder.setVisible(moreButton, false);
        ViewBuilder.setVisible(doneButton, false);

        updateWidth(getResources().getConfiguration().orientation);

        // readConfig, and with it the fragment and config, is reached only through
        // onPermissionsReady, so both are null before it runs.
        if (hasStoragePermission()) {
            onPermissionsReady();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void onPermissionsReady() {
        Intent intent = getIntent();

        readConfig(intent);

        // The fragment receives every intent extra plus the parsed config under chooser-config.
        Bundle parameters = new Bundle();
        if (intent.getExtras() != null) {
            parameters.putAll(intent.getExtras());
        }
        parameters.putParcelable("chooser-config", chooserConfig);
        fragment.setEntry(new FragmentEntry(parameters), NavAction.NONE);

        // The transaction is posted and committed allowing state loss, so it does not throw if the
        // activity state was already saved when it runs.
        storageHelper.post(new Runnable() {

            @Override
            public void run() {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void readConfig(Intent intent) {

        // The current chooserType's code is the default, and an unknown code falls back to
        // FILE_SYSTEM.
        int chooserTypeCode = intent.getIntExtra("chooser-type", chooserType.code);
        chooserType = StorageType.fromCode(chooserTypeCode);
        if (chooserType == null) {
            chooserType = StorageType.FILE_SYSTEM;
        }

        // The fragment depends on chooserType, so it is created only after the type is settled.
        fragment = createFragment();
        // Starts as a dismissable files-only config; the intent type below may change it.
        chooserConfig = new ChooserConfig(SelectionMode.ONLY_FILES, null, null);
        chooserConfig.setDismissable(true);

        String type = intent.getType();
        if (type != null) {
            if (type.startsWith("file/") || type.startsWith("any/")) {
                chooserConfig.setType(type.startsWith("file/") ? SelectionMode.ONLY_FILES : SelectionMode.FILES_AND_DIRS);
                chooserConfig.setSelectable(true);
                String[] arguments = type.split("/");
                if (arguments.length > 1 && !AppUtils.isBlank(arguments[1]) && !arguments[1].equals("*") && !arguments[1].equals("multiple")) {
                    chooserConfig.setDefaultPath(arguments[1]);
                }
                // Matches multiple in the second or third part, so both file/multiple and
                // file/Music/multiple set the show-hidden flag; the latter also sets Music as
                // default path.
                if (arguments.length > 1 && arguments[1].equals("multiple") || arguments.length > 2 && arguments[2].equals("multiple")) {
                    chooserConfig.setShowHidden(true);
                }
            } else if (type.startsWith("folder/") || type.equals("resource/folder")) {
                // Covers folder/... and resource/folder; for resource/folder the second part is
                // folder, not multiple, so the select-this-folder text becomes the filter.
                chooserConfig.setType(SelectionMode.ONLY_DIRS);
                chooserConfig.setShowThumbnails(true);
                String[] arguments = type.split("/");
                if (arguments.length > 1 && arguments[1].equals("multiple") || arguments.length > 2 && arguments[2].equals("multiple")) {
                    chooserConfig.setShowHidden(true);
                } else {
                    chooserConfig.setFilter(getString(R.string.select_this_folder));
                }
            }
        }

        // The root is stored through setTitle and the start directory through setMimeType; for
        // remote types either may be null and is then left unset.
        String rootPath = readRoot(intent);
        if (rootPath != null) {
            chooserConfig.setTitle(rootPath);
        }

        String path = initialPath(intent);
        if (path != null) {
            chooserConfig.setMimeType(path);
        }

        // Without an explicit title the heading follows the final mode: ONLY_FILES says select
        // file, both other modes say select folder.
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (title == null) {
            title = getString(chooserConfig.getType() == SelectionMode.ONLY_FILES ? R.string.select_file : R.string.select_folder);
        }

        // The caller label falls back from the subject extra to the calling app's label, then to
        // the calling activity's short class name, then to ..; getCallingActivity gives null when
        // the chooser was not started for a result, and the exception that follows is caught so ..
        // remains.
        String caller = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (caller == null) {
            caller = AppUtils.getAppLabel(getPackageManager(), getCallingPackage());
            if (caller == null) {
                caller = ("..");
                try {
                    caller = getCallingActivity().getShortClassName();
                } catch (RuntimeException ex) {
                    // ignore
                }
            }
        }
        headerLayout.setTitle(title);
        footerLayout.setTitle(caller);
    }

    private String readRoot(Intent intent) {

        String root = intent.getStringExtra("chooser-root");
        // Only local storage gets a default root of /; remote types return null without a
        // chooser-root extra.
        if (root == null && chooserType == StorageType.FILE_SYSTEM) {
            root = "/";
        }
        return root;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed to every attached fragment, so whichever fragment started a request
        // sees its result.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps each storage type to its fragment; a type without a case falls through to the
     * exception.
     */
    private ChooserFragment createFragment() {
        switch (chooserType) {
            case FILE_SYSTEM:
                return new FileExplorerFragment();
            case GOOGLE_DRIVE:
                return new DriveExplorerFragment();
            case ONE_DRIVE:
                return new OneDriveFragment();
            case FTP_CLIENT:
                return new FtpClientFragment();
            case LAN_CLIENT:
                return new LanFragment();
            case USB_OTG:
                return new UsbOtgFragment();
        }
        throw new IllegalArgumentException("Unk. chooser type: " + chooserType);
    }

    /**
     * Resolves the start directory. For the file system it tries, in order, the file AppUiHelper
     * derives from the intent, then the chooser-current extra, then the selected storage; a file
     * in the first two cases is replaced by its parent, so /sdcard/a.txt starts in /sdcard. Remote
     * types return the chooser-current extra as given, possibly null.
     */
    private String initialPath(Intent intent) {

        switch (chooserType) {
            case FILE_SYSTEM:
                StorageFile initialDir = AppUiHelper.getFileFromIntent(this, intent);
                if (initialDir != null) {
                    if (!initialDir.isDirectory()) {
                        initialDir = initialDir.getParentFile();
                    }
                    // The parent may be null or not a directory, so the check is repeated before
                    // use.
                    if (initialDir != null && initialDir.isDirectory()) {
                        return initialDir.getAbsolutePath();
                    }
                }
                String chooserCurrent = intent.getStringExtra("chooser-current");
                if (chooserCurrent != null) {
                    // A malformed chooser-current path is skipped and the selected storage is used
                    // instead.
                    try {
                        StorageFile file = new StorageFile(chooserCurrent);
                        if (!file.isDirectory()) {
                            file = file.getParentFile();
                        }
                        if (file != null && file.isDirectory()) {
                            return file.getAbsolutePath();
                        }
                    } catch (RuntimeException e) {
                        new StringBuilder().append("invalid path: ").append(chooserCurrent);
                    }
                }
                StorageFile defaultDir = StorageUtils.getSelectedStorage();
                return defaultDir.getAbsolutePath();

            case GOOGLE_DRIVE:
            case ONE_DRIVE:
            case FTP_CLIENT:
            case LAN_CLIENT:
            case USB_OTG:
                return intent.getStringExtra("chooser-current");
        }
        throw new IllegalArgumentException("Unk. chooser type: " + chooserType);
    }

    /**
     * Local choices become file Uris, remote choices stay as their identities.
     */
    private ArrayList collectResult() {

        switch (chooserType) {
            case FILE_SYSTEM:
                return selectedFileUris();

            case GOOGLE_DRIVE:
            case ONE_DRIVE:
            case FTP_CLIENT:
            case LAN_CLIENT:
            case USB_OTG:
                return selectedItemUris();
        }
        throw new IllegalArgumentException("Unk. chooser type: " + chooserType);
    }

    private ArrayList selectedItemUris() {
        // When the current directory itself is selectable it alone is the result, and any ticked
        // items are ignored.
        if (fragment.getChooserView().isCurrentDirSelectable()) {
            ArrayList uris = new ArrayList<>();
            BrowsableItem currentDir = fragment.getChooserView().getCurrentItem();
            uris.add(currentDir.getIdentity());
            return uris;
        }

        BrowsableItem[] files = fragment.getChooserView().getSelectedItems();
        // Returns null rather than an empty list, so finish treats it as cancellation.
        if (files == null || files.length == 0) {
            return null;
        }
        ArrayList uris = new ArrayList<>();
        for (BrowsableItem parcelable : files) {
            uris.add(parcelable.getIdentity());
        }
        return uris;
    }

    private ArrayList selectedFileUris() {

        if (fragment.getChooserView().isCurrentDirSelectable()) {
            ArrayList uris = new ArrayList<>();
            BrowsableItem currentDir = fragment.getChooserView().getCurrentItem();
            // Local results are file Uris built from each item's path.
            uris.add(Uri.fromFile(new StorageFile(currentDir.getPath())));
            return uris;
        }

        BrowsableItem[] parcelables = fragment.getChooserView().getSelectedItems();
        if (parcelables == null || parcelables.length == 0) {
            return null;
        }
        ArrayList uris = new ArrayList<>();
        for (BrowsableItem parcelable : parcelables) {
            uris.add(Uri.fromFile(new StorageFile(parcelable.getPath())));
        }
        return uris;
    }

    /**
     * Writes selectedItems into the result intent: one local Uri goes in as the data, several go
     * in as a parcelable list under EXTRA_STREAM, and remote identities go in as a string list
     * under EXTRA_STREAM.
     */
    private void putResult(Intent intent) {
        if (selectedItems == null || selectedItems.size() == 0) {
            new StringBuilder().append("Invalid selection: ").append(selectedItems);
        } else {
            switch (chooserType) {
                case FILE_SYSTEM:
                    if (selectedItems.size() == 1) {
                        intent.setData((Uri) selectedItems.get(0));
                    } else {
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedItems);
                    }
                    break;
                case GOOGLE_DRIVE:
                case ONE_DRIVE:
                case FTP_CLIENT:
                case LAN_CLIENT:
                case USB_OTG:
                    ArrayList<String> array = selectedItems;
                    intent.putStringArrayListExtra(Intent.EXTRA_STREAM, array);
                    break;
                default:
                    throw new IllegalArgumentException("Unk. chooser type: " + chooserType);
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The chooser type is returned on every exit, cancel included, so the caller can tell
        // which source answered.
        intent.putExtra("chooser-type", chooserType.code);
        if (selectedItems != null && selectedItems.size() > 0) {
            putResult(intent);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // A fragment reporting isAvailable keeps the back press, and the chooser stays open.
            if (fragment.isAvailable()) return;
        }
        // Leaving through back always cancels, even with items ticked.
        selectedItems = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        clearFragments();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the screen width, so the chooser width is recomputed.
        updateWidth(newConfig.orientation);
    }

    /**
     * Caps the chooser at 560dp wide while keeping 20dp of margin on narrow screens. For example,
     * at 3 pixels per dp a 1080px screen gives 1080 - 60 = 1020px, below the 1680px cap, so the
     * layout matches its parent; a 2560px screen at 2 pixels per dp gives 2520px, above 1120px, so
     * it is fixed at 1120px.
     */
    private void updateWidth(int orientation) {

        Point screenSize = AppUtils.getScreenSize(this);

        int padding = AppUtils.dpToPx(getResources(), 20);
        int widthNow = screenSize.x - padding;

        int widthMax = AppUtils.dpToPx(getResources(), 560);

        new StringBuilder().append("Setting chooser size: screenSize=").append(screenSize).append(", maxWidth=").append(widthMax);

        if (widthNow > widthMax) {
            parentLayout.getLayoutParams().width = widthMax;
        } else {
            parentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private void showAddMenu() {

        List<ListEntry> items = new ArrayList<>();

        // With thumbnails on only the folder entry is offered; otherwise a file entry comes first,
        // which shifts the positions the dialog reports.
        if (!chooserConfig.isShowThumbnails()) {
            Drawable drawable = AppUiHelper.getDefaultBodyIcon(this, R.drawable.ic_file);
            items.add(new ListEntry(drawable, getString(R.string.add_file), new Action() {

                @Override
                public void execute() {

                    promptNewFile();
                }
            }));
        }
        Drawable drawable = AppUiHelper.getDefaultBodyIcon(this, R.drawable.ic_folder);
        items.add(new ListEntry(drawable, getString(R.string.add_folder), new Action() {

            @Override
            public void execute() {

                promptNewFolder();
            }
        }));

        InputDialogs.showTitledList(this, getString(R.string.add_new), items, new Action.Matcher2() {

            public boolean matches(Integer position) {
                // The tapped position indexes items, whose tag is the Action built with that
                // entry; returning true reports the tap as handled.
                Action runnable = (Action) items.get(position).getTag();
                runnable.execute();
                return true;
            }

            @Override
            public boolean test(Object obj) {
                return matches((Integer) obj);
            }
        });
    }

    // lets the user pick another storage root and reloads the file system view there
    private void showCardSwitcher() {
        // Volumes exist only for the local file system, so other fragments ignore the request.
        if (!(fragment instanceof FileExplorerFragment)) {
            return;
        }

        List<ListEntry> items = new ArrayList<>();
        for (StorageRoot root : StorageUtils.getVolumes(this)) {
            StorageFile rootDir = root.getFile();
            Drawable drawable = AppUiHelper.getDefaultBodyIcon(this, AppUiHelper.getStorageIcon(root));
            String label = root.getLabel();
            // Each entry's tag is the volume's root directory, read back when the entry is chosen.
            items.add(new ListEntry(drawable, label, rootDir));
        }

        InputDialogs.showTitledList(this, getString(R.string.switch_card), items, new Action.Matcher2() {

            public boolean matches(Integer position) {
                StorageFile selectedRoot = (StorageFile) items.get(position).getTag();
                // The new root goes into the same config field initialPath filled, and then the
                // fragment is reloaded.
                chooserConfig.setMimeType(selectedRoot.getAbsolutePath());
                ((FileExplorerFragment) fragment).reloadContent();
                return true;
            }

            @Override
            public boolean test(Object obj) {
                return matches((Integer) obj);
            }
        });
    }

    private void promptNewFile() {

        // Both prompts share this pattern and differ only in the boolean passed to the dialog and
        // to navigateTo: false here, true for folders.
        ChooserActions.showNewItemDialog(this, false, new Action.Matcher2() {

            public boolean matches(String fileName) {

                // Invalid names are rejected with a toast listing the illegal characters, and
                // false is returned.
                if (!FileUtils.isValidFileName(fileName)) {
                    AppUtils.showLongToast(ChooserActivity.this, getString(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
                    return false;
                }
                return fragment.navigateTo(fileName, false);
            }

            @Override
            public boolean test(Object obj) {
                return matches((String) obj);
            }
        });
    }

    private void promptNewFolder() {

        ChooserActions.showNewItemDialog(this, true, new Action.Matcher2() {

            public boolean matches(String fileName) {

                if (!FileUtils.isValidFileName(fileName)) {
                    AppUtils.showLongToast(ChooserActivity.this, getString(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
                    return false;
                }
                return fragment.navigateTo(fileName, true);
            }

            @Override
            public boolean test(Object obj) {
                return matches((String) obj);
            }
        });
    }

    /**
     * When the fragment's back stack runs out the chooser closes; selectedItems is still null
     * unless Done set it, so this reports cancellation.
     */
    @Override
    public void onBackStackEmpty() {
        finish();
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        // Without a chooser view there is nothing to pick from, so the chooser closes as
        // cancelled.
        if (this.fragment.getChooserView() == null) {
            finish();
            return;
        }
        ViewBuilder.setVisible(seeButton, true);
        ViewBuilder.setVisible(moreButton, true);
        ChooserView chooserView = this.fragment.getChooserView();
        chooserView.setOnDoneStateListener(new ChooserView.DoneStateListener() {

            @Override
            public void onDoneStateChanged(LoadState state) {

                // Done is visible only while the load state is DONE.
                ViewBuilder.setVisible(doneButton, state == LoadState.DONE);
                // With the show-hidden flag set, a finished load puts a counter such as the
                // selection label followed by (2/15), built from the selection count and item
                // count, into the header's left slot; otherwise the title returns to the left.
                if (state == LoadState.DONE && chooserConfig.isShowHidden()) {
                    selectionText.setText(getString(R.string.selection) + " (" + ChooserActivity.this.fragment.getChooserView().getSelectionCount() + "/" + ChooserActivity.this.fragment.getChooserView().getCount() + ")");
                    headerLayout.setLeftView(selectionText);
                } else {
                    headerLayout.moveTitleToLeft();
                }
            }
        });
    }
}
