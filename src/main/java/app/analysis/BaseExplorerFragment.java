/*
 * Serves as the shared base for explorer screens: it caches theme values, storage volumes and
 * helper objects when the fragment is attached and created. It forwards UI changes such as header,
 * items, menu and refresh state to a BrowserView host, but only while the fragment is attached,
 * not hidden and not destroyed. reloadContent is the central refresh path, run after activity
 * creation and whenever the fragment becomes visible again; it calls subclass hooks, re-requests
 * native ads for every tracked ad container and recomputes the at-top scroll state. Activity
 * results are routed to the permission helper, the picker helper or the reload logic by request
 * code. setEntry must be called before onCreate, which throws when no entry is set.
 */
package app.analysis;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdUtils;
import app.analyzer.ActivityHost;
import app.analyzer.FileActions;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.chooser.NativeAdAdapter;
import app.chooser2.ChooserFragment;
import app.chooser2.GroupFragment;
import app.common.Action;
import app.files.AdSettings;
import app.database.AppDatabase;
import app.files.AppUiHelper;
import app.explorer.BaseEntry;
import app.explorer.FragmentEntry;
import app.explorer.ItemWrapper;
import app.files.AppPrefs;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ExtStoragePermission;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.files2.ToastHandler;
import app.model.AdType;
import app.model.BrowserView;
import app.model.LibraryType;
import app.model.NavAction;
import app.model.PathsCallback;
import pub.devrel.easypermissions.EasyPermissions;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.BaseActivity;
import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses override the empty hooks (onNavigate, onFirstShow, onFileSelected,
 * onSelectionChanged), while ChooserFragment, HomeFragment, GroupFragment and
 * RepairerManagerFragment get type-specific handling in the scroll, reveal and reload code below.
 */
public abstract class BaseExplorerFragment extends Fragment {

    /**
     * textColor and darkTheme are read from theme attributes in onCreate, falling back to 0 and
     * false when the theme does not define them.
     */
    protected int textColor;
    protected boolean darkTheme;
    protected boolean wideLayout;
    protected AppPrefs adManager;
    protected AppDatabase settings;
    protected ActivityHost pickerHelper;

    public ToastHandler messenger;
    protected FileActions fileLoader;
    /**
     * scrollY holds the last vertical offset reported by whichever scroll listener is installed;
     * scrollThreshold is 16dp converted to pixels in onCreate (48 px at density 3.0), and offsets
     * below it count as "at top".
     */
    protected int scrollY;
    protected int scrollThreshold;

    /**
     * Set only when the attached context implements BrowserView; while it is null, isReady is
     * false and every host-forwarding method below does nothing.
     */
    private BrowserView host;
    private boolean paused;
    private boolean destroyed;
    private Context context;
    /**
     * Snapshot of writable volumes taken once in onCreate; isKnownFile compares against this array
     * and does not see volumes mounted later.
     */
    private StorageFile[] storageRoots;
    private FragmentEntry entry;
    /**
     * The navigation action stored by setEntry and replayed to onNavigate on every reloadContent.
     */
    private NavAction navMode;
    private ExtStoragePermission permissionDispatcher;
    private List installedPackages;
    /**
     * pendingFiles and rootIndex form the cursor of the loadRoots permission chain; rootIndex is
     * the next volume to ask about.
     */
    private StorageFile[] pendingFiles;
    private int rootIndex;
    /**
     * Ad containers currently tracked; loops over it iterate a copy because removeAdView removes
     * entries from it.
     */
    private final List adViews = new ArrayList();

    /**
     * True only when the host activity is a BaseActivity whose hasAnyAccess returns true; any
     * other activity gives false, and loadNativeAd drops its ad whenever this is true.
     */
    public boolean isBusy() {
        Activity act = this.getHostActivity();
        return act instanceof BaseActivity && ((BaseActivity) act).hasAnyAccess();
    }

    public boolean isLoading() {
        Activity act = this.getHostActivity();
        return act instanceof BaseActivity && ((BaseActivity) act).isStorageGranted();
    }

    /**
     * Hands the items straight to FileActions.pasteTo; the callback is passed through unchanged.
     */
    public void loadAds(ItemWrapper[] items, PathsCallback callback) {
        this.fileLoader.pasteTo(items, callback);
    }

    protected void logUnhandledReload(String... paths) {
        (new StringBuilder()).append("reload() unanswered call from no explorer: ").append(this.getClass().getName());
    }


    /**
     * onFirstShow runs only when the fragment is ready, but onNavigate, the ad refresh and the
     * scroll update run on every call, with onNavigate receiving the action last stored by
     * setEntry.
     */
    public void reloadContent() {
        if (this.isReady()) {
            this.onFirstShow();
        }

        this.onNavigate(this.navMode);
        this.refreshAdViews();
        this.updateScrollState();
    }


    /**
     * A ChooserFragment opens the item in its own ChooserView; every other subclass navigates to
     * the ROOT library with the item's path under "explorer-current" and the extra args under
     * "explorer-highlight", and that navigation is dropped when the fragment is not ready.
     */
    public void revealFile(BrowsableItem f, String... args) {
        if (!this.isDestroyed()) {
            if (this instanceof ChooserFragment) {
                ChooserFragment fragment = (ChooserFragment) this;
                fragment.getChooserView().open(f, args);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("explorer-current", f.getPath());
                bundle.putStringArray("explorer-highlight", args);
                this.navigateTo(LibraryType.ROOT, bundle);
            }

        }
    }

    protected void onNavigate(NavAction mode) {

    }

    protected void onFirstShow() {

    }

    public void onFileSelected(BrowsableItem file) {

    }

    public void onSelectionChanged(BrowsableItem entry) {

    }

    /**
     * Loaded lazily on first call and cached; if the lookup returns null the package manager is
     * queried again on the next call.
     */
    public List getInstalledPackages() {
        if (this.installedPackages == null) {
            this.installedPackages = AppUtils.getInstalledApps(this.getContext().getPackageManager());
        }

        return this.installedPackages;
    }

    protected void onItemClick2(NativeAdAdapter adapter, AdType type, int position) {
        this.isBusy();
    }


    /**
     * Linear equals() scan of the volumes captured in onCreate; storageRoots is null before
     * onCreate, so this must not be called earlier.
     */
    public boolean isKnownFile(StorageFile file) {
        StorageFile[] files = this.storageRoots;
        int index = 0;

        for (int len = files.length; index < len; ++index) {
            StorageFile root = files[index];
            if (root.equals(file)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A NONE action becomes BACK when an entry is already set and the new entry's args equal the
     * current ones, e.g. re-setting the same location; all other actions are stored as given.
     * item.getArgs() is evaluated only in that NONE-with-entry case.
     */
    public void setEntry(FragmentEntry item, NavAction action) {

        if (action == NavAction.NONE
              &&  this.entry != null
             && this.entry.argsEqual( item.getArgs())) {
            action = NavAction.BACK;
        }

        this.entry = item;
        this.navMode = action;
    }

    /**
     * Snapshots the removable volumes, resets the cursor and starts the chain; the consumer
     * receives TRUE once every volume is granted (immediately when there are none) and FALSE at
     * the first refusal.
     */
    protected void loadRoots(Action.Consumer action) {
        this.pendingFiles = StorageUtils.getRemovableVolumes( this.getContext());
        this.rootIndex = 0;
        this.tryNextRoot(action);
    }

    // Requests write access for each removable volume in turn, stopping at the first refusal.
    private void tryNextRoot(final Action.Consumer action) {
        // Example with two volumes: index 0 is requested, its success re-enters here with index 1,
        // that success re-enters with index 2 >= 2 and accepts TRUE; if the first is refused,
        // FALSE is sent and the second is never requested.
        if (this.rootIndex >= this.pendingFiles.length) {
            if (action != null) {
                action.accept(Boolean.TRUE);
            }

        } else {
            // Post-increment so the success callback's re-entry moves on to the following volume.
            StorageFile file = this.pendingFiles[this.rootIndex++];
            this.requestWriteAccess(file, new Action() {
                @Override
                public void execute() {
                    tryNextRoot( action);
                }
            }, new Action() {
                @Override
                public void execute() {
                    if ( action != null) {
                        action.accept(Boolean.FALSE);
                    }

                }
            });
        }
    }

    /**
     * Gate used by every host-forwarding method: a host must exist, the fragment must be shown and
     * onDestroy must not have run.
     */
    protected boolean isReady() {
        return this.isAttached() && !this.isHidden() && !this.isDestroyed();
    }

    protected boolean isAttached() {
        return this.host != null;
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * Forwards to the host's saveState with the library type and args.
     */
    protected void navigateTo(LibraryType libraryType, Bundle args) {
        if (this.isReady()) {
            this.host.saveState(libraryType, args);
        }

    }

    /**
     * Only a ChooserFragment can re-explore its current location with the given paths; other
     * subclasses fall through to logUnhandledReload. Called with no paths from the activity-result
     * handling.
     */
    public void reloadFiles(String... paths) {
        if (!this.isDestroyed()) {
            if (this instanceof ChooserFragment) {
                ChooserFragment fragment = (ChooserFragment) this;
                fragment.getChooserView().exploreCurrent(paths);
            } else {
                this.logUnhandledReload(paths);
            }

        }
    }

    /**
     * Like the wrappers that follow, this maps to a single BrowserView call whose name can differ
     * from the wrapper's (here setProgressVisible) and does nothing unless isReady.
     */
    protected void setSearchVisible(boolean included) {
        if (this.isReady()) {
            this.host.setProgressVisible(included);
        }
    }

    protected void setTitle(String title) {
        if (this.isReady()) {
            this.host.setSearchQuery(title);
        }
    }

    protected void setSubtitle(String subtitle) {
        if (this.isReady()) {
            this.host.setSubtitle(subtitle);
        }

    }

    protected void openSubFragment(LibraryType libraryType, Bundle args) {
        if (this.isReady()) {
            this.host.restoreState(libraryType, args);
        }

    }

    protected void setHeaderVisible(boolean visible) {
        if (this.isReady()) {
            this.host.setSelectionMode(visible);
        }

    }

    protected void setHeaderIcon(int flags) {
        if (this.isReady()) {
            this.host.setSortMode(flags);
        }

    }

    protected void setHeaderLeft(View view) {
        if (this.isReady()) {
            this.host.setHeaderLeftView(view);
        }

    }

    /**
     * Passes null for both items and header text to the host.
     */
    protected void clearHeader() {
        if (this.isReady()) {
            this.host.setItems((List) null);
            this.host.setHeaderText((String) null);
        }

    }

    protected void setHeaderText(String text) {
        if (this.isReady()) {
            this.host.setHeaderText(text);
        }

    }

    protected void setItems(List list) {
        if (this.isReady()) {
            this.host.setItems(list);
        }

    }

    protected void clearSearch() {
        if (this.isReady()) {
            this.host.clearSelection();
        }

    }

    protected void setItemVisible(int position, boolean visible) {
        if (this.isReady()) {
            this.host.setItemHighlighted(position, visible);
        }

    }

    protected void setItemSelected(int position, boolean checked) {
        if (this.isReady()) {
            this.host.setItemChecked(position, checked);
        }

    }

    protected void setItemEnabled(int position, boolean enabled) {
        if (this.isReady()) {
            this.host.setItemSelected(position, enabled);
        }

    }

    /**
     * Returns null when the fragment is not ready, so callers must handle a missing thumbnail.
     */
    protected ImageView findImageView(int position) {
        return this.isReady() ? this.host.getThumbnail(position) : null;
    }

    /**
     * Passes the listener to the host's getItemView; the returned value is not used.
     */
    protected void addToolbarItem(int position, DebouncedClickListener listener) {
        if (this.isReady()) {
            this.host.getItemView(position, listener);
        }

    }



    protected void addMenuItem(int position, MenuItem item) {
        if (this.isReady()) {
            this.host.setItemData(position, item);
        }

    }

    
    /**
     * Builds the "more" menu entry from the string and drawable resources and places it at
     * position 0 through addMenuItem.
     */
    protected void addMoreMenuItem(boolean visible, boolean enabled, DebouncedClickListener event) {
        if (this.isReady()) {
            this.addMenuItem(0, new MenuItem(this.getStringResource(R.string.more), R.drawable.ic_more)
                    .setVisible(visible).setEnabled(enabled).setListener(event));
        }

    }

    protected void setScrollAtTop(boolean flag) {
        if (this.isReady()) {
            this.host.setRefreshing(flag);
        }

    }

    /**
     * Calls the host's setItemChecked with position -1 and true.
     */
    protected void resetSelection() {
        if (this.isReady()) {
            this.host.setItemChecked(-1, true);
        }

    }

    /**
     * False whenever the fragment is not ready; otherwise the host's hasSelection decides.
     */
    protected boolean canGoBack() {
        return this.isReady() ? this.host.hasSelection() : false;
    }

    /**
     * Iterates a copy so removing from the adapter's live list cannot break the iteration;
     * remove(Object) drops the first equal element, and the adapter is notified only if at least
     * one flagged entry was removed.
     */
    protected void removeHiddenItems(NativeAdAdapter adapter) {
        List list = adapter.getItems();
        boolean has = false;
        List filter = new ArrayList(list);
        Iterator iterator = filter.iterator();

        while (iterator.hasNext()) {
            BaseEntry bye = (BaseEntry) iterator.next();
            if (bye.isFlagged()) {
                list.remove(bye);
                has = true;
            }
        }

        if (has) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * A ChooserFragment gets a ChooserView listener; the other subclasses get a ScrollView or
     * RecyclerView listener, and any subclass not named here ends with a null view and no
     * listener.
     */
    protected void setupScrollListener(View view) {
        View imageRef = view;
        if (this instanceof ChooserFragment) {
            ((ChooserFragment) this).getChooserView().setOnScrollChangedListener(new ChooserView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int scrollX, int scrollY) {
                    BaseExplorerFragment.this.scrollY = scrollY;
                    // On this path "at top" also requires no horizontal scroll, e.g. scrollX 0 and
                    // scrollY 10 with threshold 48 is at top, while scrollX 5 is not.
                    boolean atTop = scrollX == 0 && scrollY < scrollThreshold;
                    setScrollAtTop(atTop);
                }
            });
        } else {
            // the home fragment's root view is the scrolling view itself
            if (!(this instanceof HomeFragment)) {
                if (this instanceof GroupFragment) {
                    imageRef = imageRef.findViewById(R.id.recyclerViewResults);
                } else if (this instanceof RepairerManagerFragment) {
                    imageRef = imageRef.findViewById(R.id.recyclerViewResults);
                } else {
                    imageRef = null;
                }
            }

            // On API 23 and later the view's own scroll listener is used; older versions fall back
            // to the ViewTreeObserver, which is global to the view tree.
            if (imageRef instanceof ScrollView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageRef.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        public void onScrollChange(View scrolledView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            onScrolledTo(scrollY);
                        }
                    });
                } else {
                    final View scrollView = imageRef;
                    final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                        public void onScrollChanged() {
                            int scrollY = scrollView.getScrollY();
                            onScrolledTo(scrollY);
                        }
                    };
                    imageRef.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    // The observer is re-registered after each attach, removing it first so it is
                    // never added twice, and removed on detach so a detached view stops reporting
                    // scroll changes.
                    imageRef.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        public void onViewAttachedToWindow(View v) {
                            v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                            v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                        }

                        public void onViewDetachedFromWindow(View v) {
                            v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                        }
                    });
                }
            } else if (imageRef instanceof RecyclerView) {
                ((RecyclerView) imageRef).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // RecyclerView reports deltas rather than an offset, so the position is
                    // accumulated, e.g. dy 30 then -10 gives 20.
                    private int totalScrolled = 0;

                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int total = totalScrolled += dy;
                        onScrolledTo(total);
                    }
                });
            }
        }

    }

    /**
     * With threshold 48, position 20 sets the host's refreshing flag to true and 60 sets it to
     * false.
     */
    protected void onScrolledTo(int position) {
        this.scrollY = position;
        this.setScrollAtTop(position < this.scrollThreshold);
    }

    protected void updateScrollState() {
        // Only the four subclasses that install scroll listeners can be at top; for any other
        // subclass the flag is always false.
        boolean atTop = (this instanceof ChooserFragment || this instanceof HomeFragment || this instanceof GroupFragment || this instanceof RepairerManagerFragment) && this.scrollY < this.scrollThreshold;
        this.setScrollAtTop(atTop);
    }

    public void onPrepare2() {
    }

    /**
     * Walks from the container up through every ancestor; if any of them is not VISIBLE the load
     * is skipped and the container stays tracked. A null container or a busy fragment instead
     * removes and destroys the ad.
     */
    protected void loadNativeAd(ViewGroup adParentView) {
        if (adParentView != null && !this.isBusy()) {
            ViewGroup current = adParentView;

            do {
                if (current.getVisibility() != View.VISIBLE) {
                    (new StringBuilder()).append("loading native Ad on invisible view: ").append(adParentView);
                    return;
                }

                if (current.getParent() instanceof ViewGroup) {
                    current = (ViewGroup) current.getParent();
                } else {
                    current = null;
                }
            } while (current != null);

            // The ad format is chosen by the container's id; ids other than the three small ones
            // and the unified one load nothing.
            if (AppUtils.containsInt(adParentView.getId(), R.id.nativeAdSmall, R.id.nativeAdSmall2, R.id.nativeAdSmall3)) {
                AdUtils.loadSmallNativeAd(this.getContext(), adParentView, AdSettings.getSmallAdUnitId());
            } else if (adParentView.getId() == R.id.nativeAdUnified) {
                AdUtils.loadUnifiedNativeAd(this.getContext(), adParentView, AdSettings.getUnifiedAdUnitId());
            }

        } else {
            this.removeAdView(adParentView);
        }
    }

    /**
     * Destroys the loaded ad, hides the container and stops tracking it, so later refreshes ignore
     * it.
     */
    private void removeAdView(ViewGroup adParentView) {
        if (adParentView != null) {
            AdUtils.destroyNativeAd(adParentView);
            adParentView.setVisibility(View.GONE);
            this.adViews.remove(adParentView);
        }
    }

    public void removeAllAdViews() {
        Iterator iterator = (new ArrayList(this.adViews)).iterator();

        while (iterator.hasNext()) {
            ViewGroup adParent = (ViewGroup) iterator.next();
            this.removeAdView(adParent);
        }

    }

    protected void refreshAdViews() {
        Iterator iterator = (new ArrayList(this.adViews)).iterator();

        while (iterator.hasNext()) {
            ViewGroup adContainer = (ViewGroup) iterator.next();
            this.loadNativeAd(adContainer);
        }

    }

    /**
     * The context is stored before super.onAttach so getContext and getHostActivity work during
     * attachment; the helpers depend on the host activity, and host is set only for a BrowserView
     * context.
     */
    public void onAttach(Context attachedContext) {
        this.context = attachedContext;
        super.onAttach(attachedContext);
        this.adManager = AppPrefs.getInstance();
        this.settings = AppDatabase.getInstance();
        this.messenger = new ToastHandler(MyApp.getContext());
        this.pickerHelper = new ActivityHost(this.getHostActivity());
        this.fileLoader = new FileActions(this.pickerHelper);
        if (attachedContext instanceof BrowserView) {
            this.host = (BrowserView) attachedContext;
        }
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.reloadContent();
    }

    /**
     * Setting destroyed makes isReady false and turns revealFile and reloadFiles into no-ops from
     * here on.
     */
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        System.gc();
    }

    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * Requires setEntry to have been called before; the attribute indices 0 and 1 follow the order
     * of the requested array, and the TypedArray is recycled once both are read.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.entry == null) {
            throw new IllegalStateException("No entry for fragment: " + this);
        } else {
            TypedArray a = this.getContext().obtainStyledAttributes(new int[]{R.attr.textColor1, R.attr.globalDark});
            this.textColor = a.getColor(0, 0);
            this.darkTheme = a.getBoolean(1, false);
            a.recycle();
            this.wideLayout = AppUtils.isLargeScreen(this.getContext());
            this.permissionDispatcher = new ExtStoragePermission(this.getHostActivity());
            this.storageRoots = StorageUtils.getWritableVolumes(this.getContext());
            this.scrollThreshold = AppUtils.dpToPx(this.getAppResources(), 16);
        }
    }

    /**
     * Returns the context stored in onAttach; getHostActivity casts it, so a non-Activity context
     * throws ClassCastException there.
     */
    public Context getContext() {
        return this.context;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        this.getHostActivity().startActivityForResult(intent, requestCode);
    }

    public Activity getHostActivity() {
        return (Activity) this.context;
    }

    /**
     * Ads are re-requested because the new configuration can change container visibility.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.refreshAdViews();
    }

    /**
     * The permission dispatcher sees every result first. Code 100 goes to the picker helper; 106
     * registers the returned file with the media store, scans it and reloads its path, otherwise
     * HomeFragment reloads everything and ChooserFragment enables selection if idle; 107 reloads
     * when the pending package is no longer installed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.permissionDispatcher.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            this.pickerHelper.onActivityResult(resultCode, data);
        } else {
            StorageFile parentDir;
            String fileName;
            if (requestCode == 106) {
                if (data != null) {
                    parentDir = AppUiHelper.getFileFromIntent(this.context, data);
                    if (parentDir != null) {
                        ContentResolver resolver = this.context.getContentResolver();
                        MediaStoreUtils.insertFileMedia(resolver, parentDir);
                        MediaStoreUtils.scanFiles(this.context, parentDir);
                        this.reloadFiles(parentDir.getAbsolutePath());
                        return;
                    }
                }

                if (this instanceof HomeFragment) {
                    this.reloadFiles();
                } else if (this instanceof ChooserFragment) {
                    ChooserFragment fragment = (ChooserFragment) this;
                    fragment.enableSelectionIfIdle();
                }
            } else if (requestCode == 107 && (fileName = this.fileLoader.takePendingPackageName()) != null && !AppUtils.isPackageInstalled(this.context.getPackageManager(), fileName)) {
                this.reloadFiles();
            }
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the unified ad container is tracked here; small ad containers are not added to the
        // list by this method.
        ViewGroup container = (ViewGroup) view.findViewById(R.id.nativeAdUnified);
        if (container != null) {
            this.adViews.add(container);
        }

        this.setupScrollListener(view);
    }

    /**
     * Becoming visible re-runs the full reload; hiding does nothing.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            this.reloadContent();
        }

    }

    /**
     * Also forwards the result to EasyPermissions with this fragment as the receiver of its
     * callbacks.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public Resources getAppResources() {
        return this.context.getResources();
    }

    public String getStringResource(int resId) {
        return this.context.getString(resId);
    }

    public Bundle getEntryArgs() {
        return this.entry.getArgs();
    }

    public ToastHandler getMessenger() {
        return this.messenger;
    }

    /**
     * Destroys the ad in every tracked container and clears the list; unlike removeAdView,
     * container visibility is left unchanged.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Iterator iterator = (new ArrayList(this.adViews)).iterator();

        while (iterator.hasNext()) {
            ViewGroup adContainer = (ViewGroup) iterator.next();
            AdUtils.destroyNativeAd(adContainer);
        }

        this.adViews.clear();
    }

    public boolean isBackEnabled() {
        return true;
    }

    public void refreshEntry() {
        this.entry.resolvePath();
    }

    /**
     * On the main thread the toast is shown directly; on any other thread it goes through the
     * ToastHandler created in onAttach.
     */
    public void showMessage(String message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AppUtils.showLongToast(this.getContext(), message);
        } else {
            this.messenger.showLongToast(message);
        }
    }

    /**
     * Read access uses the dispatcher's requestAccess, while write access below uses
     * requestPermission.
     */
    protected void requestReadAccess(StorageFile file, Action onSuccess, Action onFailed) {
        permissionDispatcher.requestAccess(file, onSuccess, onFailed);
    }

    /**
     * Requests write access to the given storage file.
     *
     * @param file      directory to request its write permission
     * @param onSuccess granted callback
     * @param onFailed  rejected callback
     */
    protected void requestWriteAccess(StorageFile file, Action onSuccess, Action onFailed) {
        permissionDispatcher.requestPermission(file, onSuccess, onFailed);
    }
}
