/*
 * Hosts the main screen: a navigation drawer menu, a task drawer, header and footer bars, a
 * floating button and one container where a single view fragment is shown at a time. Menu clicks
 * go through saveState, which turns a LibraryType and its arguments into a FragmentEntry.
 * postOpenEntry defers that entry to showEntry, which checks file paths, updates the history list,
 * resets the shared header and footer and then shows a cached or newly built fragment tagged with
 * the entry's key. Back presses pop history, fall back to HOME and finally need a second press to
 * exit. Billing callbacks switch ad and premium state, and startup work waits for storage
 * permission through onPermissionsReady.
 */
package com.torvazo.fsexplorer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdUtils;
import app.analysis.AnalyzerFragment;
import app.analysis.BaseExplorerFragment;
import app.analysis.CleanerFragment;
import app.analysis.CloudFragment;
import app.analysis.ConfigFragment;
import app.analysis.ExperimentalFragment;
import app.analysis.FtpServerFragment;
import app.analysis.GalleryFragment;
import app.analysis.HomeFragment;
import app.analysis.NetworkFragment;
import app.analysis.PlaceholderFragment;
import app.analysis.RepairerManagerFragment;
import app.analysis.TextEditorFragment;
import app.analysis.WifiDirectFragment;
import app.analyzer.ActivityHost;
import app.analyzer.PlayServicesInstaller;
import app.analyzer.TaskBar;
import app.analyzer.TaskRegistry;
import app.billing.BillingListener;
import app.billing.BillingManager;
import app.browse.AnalysisFragment;
import app.browse.AnalysisFragment2;
import app.browse.AppsFragment;
import app.browse.ArchiveFragment;
import app.browse.ExplorerActivity;
import app.browse.FileExplorerFragment;
import app.browse.HiddenFilesFragment;
import app.browse.HighlightFragment;
import app.browse.ItemListFragment;
import app.browse.MediaListFragment;
import app.browse.RecentFragment;
import app.browser.ConfigValue;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.StorageRoot;
import app.chooser.NavMenuAdapter;
import app.chooser2.ChooserFragment;
import app.common.Action;
import app.common.ChooserSession;
import app.common.FileType;
import app.files.AdSettings;
import app.files.AppStartup;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.StoragePaths;
import app.files.ViewBuilder;
import app.drive.DriveExplorerFragment;
import app.drive.FtpClientFragment;
import app.drive.LanFragment;
import app.drive.OneDriveFragment;
import app.drive.UsbOtgFragment;
import app.explorer.FragmentEntry;
import app.explorer.ProfileEntry;
import app.explorer.SessionEntry;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.files2.UpdateChecker;
import app.model.BrowserView;
import app.model.LibraryType;
import app.model.LibraryType2;
import app.model.LoadMode;
import app.model.NavAction;
import app.model.PreferenceKey;
import app.model.SettingsScreen;
import app.model.Toggleable;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.comps.MyDrawerLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BrowserView, whose setters below fill the header, footer, floating button and
 * subtitle for the shown fragment. It is also the TaskBar host that hears about drawer and task
 * events, and the billing listener that receives purchase updates.
 */
public class MainActivity extends BaseActivity
		implements UpdateChecker.UpdateListener, BrowserView, TaskBar.TaskBarHost, BillingListener {
	
	private static final String LOG_TAG = com.torvazo.fsexplorer.MainActivity.class.getName();
	
	private MyDrawerLayout drawerLayout;
	private FrameLayout navView, taskView;
	private RelativeLayout viewLayout;
	private ExpandableListView navMenu;

	private SwipeRefreshLayout swipeRefresh;

	/**
	 * Controls the task drawer (taskView) and its pin. Back presses, onStart and the scrim colour
	 * all ask it whether that drawer is open.
	 */
	private TaskBar drawerController;
	private NavMenuAdapter navAdapter;
	/**
	 * Entries of earlier views, oldest first. showEntry removes an entry before re-adding it, and
	 * removes the entry it opens, so each entry appears at most once and the shown entry is
	 * normally absent. hasSelection pops from the end.
	 */
	private List<FragmentEntry> history = new ArrayList<>();

	/**
	 * True while updateLayoutMode keeps the nav drawer locked open beside the content. In that
	 * mode the drawer open, close and enable calls become no-ops.
	 */
	private boolean twoPaneMode;
	/**
	 * Set by the first back press on the HOME view and cleared again by a runnable posted 4000 ms
	 * later. A second press inside that window finishes the activity.
	 */
	private boolean exitPending;
	/**
	 * Guard for startBackgroundServices. It stays true after a successful start, so services are
	 * started once per activity instance. A failed start resets it to false, so a later
	 * onPostResume retries.
	 */
	private boolean startingServices;
	/**
	 * True between onResume and onPause. The delayed review prompt checks it so it never appears
	 * over a paused screen.
	 */
	private boolean resumed;
	
	/**
	 * Its key is the fragment tag that getFragment and onBackPressed look up in the
	 * FragmentManager.
	 */
	private FragmentEntry currentEntry;

	private FrameLayout fragmentContainer;
	private FloatingActionButton fab;
	private TextView subHeaderTitle;
	private LinearLayout adContainer;
	
	private BillingManager billingManager;
	private String updateUrl;
	private IntentRouter intentRouter;
	/**
	 * While this is set, initVersionCheck skips the update check. onStart uses the tag once and
	 * then clears it.
	 */
	private String pendingDialogTag; //tag of the session to restore on start
	/**
	 * loadThread holds the delay thread started by scheduleReviewPrompt. onDestroy interrupts both
	 * threads, and the sleeping review thread returns on interruption.
	 */
	private Thread loadThread, secondaryThread;
	/**
	 * Created only on Lollipop and later. When it stays null, onPostResume and onActivityResult
	 * skip it.
	 */
	private PlayServicesInstaller securityListener;
	private LinearLayout drawerPin;
	private View premiumBrandView;
	
	/**
	 * The LinkedHashMap keeps groups in insertion order, which is the drawer order. A null child
	 * list marks a group that acts directly on click instead of expanding.
	 */
	private Map<ProfileEntry, List<SessionEntry>> navItems = new LinkedHashMap<>();
	
	/**
	 * onCreate calls this only when storage permission is already held. The router must exist
	 * before openStartView routes the launch intent. populateNavMenu relies on navAdapter, which
	 * onCreate builds beforehand.
	 */
	@Override
	protected void onPermissionsReady() {
		AppStartup.init();
		//initialise instances
		intentRouter = new IntentRouter(this);
		billingManager = BillingManager.getInstance();
		
		// Registers this activity as the shared listener. onDestroy sets it back to null so the
		// destroyed instance is not kept.
		ActivityHost.setSharedListener(this);
		populateNavMenu();
		openStartView();

		initBilling();
		// Unmounted storage only produces a toast; startup goes on, and views that need paths are
		// stopped later by the readability check in showEntry.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AppUtils.showShortToast(this, getString(R.string.unmounted_media_storage));
		}
		initVersionCheck();
	}
	
	/**
	 * Requests review info and, if that succeeds, launches the review flow. REVIEW_LAST_REQUEST is
	 * written only when the launched flow completes, and scheduleReviewPrompt compares that time
	 * against its 15-day gap. A failed request writes nothing, so a later call can try again.
	 */
	private void requestInAppReview() {
		if (resumed && !isFinishing()) {
			ReviewManager manager = ReviewManagerFactory.create(this);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						// The request completed successfully
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(com.torvazo.fsexplorer.MainActivity.this, reviewInfo);
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
								//record the time of this request
								appConfig.saveConfig(new ConfigValue(PreferenceKey.REVIEW_LAST_REQUEST.value, System.currentTimeMillis()));
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Does nothing once a purchase has set adContainer to null, or when hasAnyAccess is true.
	 * Otherwise it shows a banner only for entries whose type is shown in the menu, and clears it
	 * for every other entry.
	 */
	private void refreshAdBanner() {
		if (adContainer != null && !hasAnyAccess()) {
			if (currentEntry != null && currentEntry.getViewType().isShownInMenu()) {
				AdUtils.showAdBanner(this, adContainer, AdSettings.getSettings());
			} else {
				AdUtils.clearAd(adContainer);
			}
		}
	}
	
	/**
	 * Top-level groups are inserted first, in display order. Their child lists are then filled
	 * through the local references, which are the same list objects held by the map. reloadNavMenu
	 * clears the map before calling this again.
	 */
	private void populateNavMenu() {
		//populate menu items; first level of entries
		List<SessionEntry> sessionList;
		ProfileEntry profileEntry;
		//home
		profileEntry = new ProfileEntry(this, LibraryType.HOME);
		// Groups stored with null have no children. The group click listener in onCreate sends
		// them straight to saveState.
		navItems.put(profileEntry, null);
		//local
		profileEntry = new ProfileEntry(this, LibraryType.LOCAL);
		sessionList = new ArrayList<>();
		navItems.put(profileEntry, sessionList);
		//library
		profileEntry = new ProfileEntry(this, LibraryType.LIBRARY);
		List<SessionEntry> libraryList = new ArrayList<>();
		navItems.put(profileEntry, libraryList);
		//cloud
		profileEntry = new ProfileEntry(this, LibraryType.CLOUD);
		List<SessionEntry> cloudList = new ArrayList<>();
		navItems.put(profileEntry, cloudList);
		//network
		profileEntry = new ProfileEntry(this, LibraryType.NETWORK);
		List<SessionEntry> networkList = new ArrayList<>();
		navItems.put(profileEntry, networkList);
		//tools
		profileEntry = new ProfileEntry(this, LibraryType.TOOL);
		List<SessionEntry> toolList = new ArrayList<>();
		navItems.put(profileEntry, toolList);
		//analyzer
		profileEntry = new ProfileEntry(this, LibraryType.ANALYZER);
		List<SessionEntry> analyzerList = new ArrayList<>();
		navItems.put(profileEntry, analyzerList);
		//experimental
		profileEntry = new ProfileEntry(this, LibraryType.EXPERIMENTAL);
		List<SessionEntry> experimentalList = new ArrayList<>();
		navItems.put(profileEntry, experimentalList);
		//settings
		profileEntry = new ProfileEntry(this, LibraryType.CONFIG);
		navItems.put(profileEntry, null);
		//about
		profileEntry = new ProfileEntry(this, LibraryType.ABOUT);
		navItems.put(profileEntry, null);
		//share
		profileEntry = new ProfileEntry(this, LibraryType.SHARE);
		navItems.put(profileEntry, null);
		//upgrade to premium
		profileEntry = new ProfileEntry(this, LibraryType.PREMIUM_SUBSCRIPTION);
		navItems.put(profileEntry, null);
		//exit
		profileEntry = new ProfileEntry(this, LibraryType.EXIT);
		navItems.put(profileEntry, null);

		//populate the second level of entries

		//(1) children of local
		SessionEntry sessionEntry;
		List<LibraryType> diskList = LibraryType.getLocalTypes();

		//local access entries are added per volume below
		for (LibraryType type : diskList) {
			if (type == LibraryType.LOCAL_ACCESS)
				continue;
			// The recycle bin entry appears only when the preference enables it.
			if (type == LibraryType.RECYCLE_BIN && !prefs.isEnabledRecycleBin())
				continue;

			sessionEntry = new SessionEntry(this, type);
			if (type == LibraryType.DOWNLOAD) { //local download
				// The Download child starts in the downloads directory. showEntry reads
				// "explorer-current" to check that the path is readable before opening.
				StorageFile file = StoragePaths.ensureDownloadsDir();
				sessionEntry.getExtras().putString("explorer-current", file.getAbsolutePath()); //start at Download folder
			}
			sessionList.add(sessionEntry);
		}

		//local volumes
		for (StorageRoot volume : StorageUtils.getVolumes(this)) {
			StorageFile path = volume.getFile();
			int wrapper = AppUiHelper.getStorageIcon(volume);
			String title = volume.getLabel();
			sessionEntry = new SessionEntry(LibraryType.LOCAL_ACCESS, wrapper, title);
			sessionEntry.getExtras().putString("explorer-current", path.getPath());
			sessionList.add(sessionEntry);
		}

		//(2) children of library
		List<LibraryType> libList = LibraryType.getLibraryTypes();
		for (LibraryType type : libList) {
			sessionEntry = new SessionEntry(this, type);

			FileType fileType = type.getMediaType();
			// Only library types that map to a media FileType get the media-type and media-title
			// extras; other library types open with empty extras.
			if (fileType != null) {
				sessionEntry.getExtras().putInt("media-type", fileType.value);
				sessionEntry.getExtras().putString("media-title", sessionEntry.getLabel());
			}
			libraryList.add(sessionEntry);
		}

		//(3) children of cloud
		List<LibraryType> cloudTypeList = LibraryType.getCloudTypes();
		for (LibraryType type : cloudTypeList) {
			cloudList.add(new SessionEntry(this, type));
		}
		
		//(4) children of network
		List<LibraryType> networkTypeList = LibraryType.getNetworkTypes();
		for (LibraryType type : networkTypeList) {
			networkList.add(new SessionEntry(this, type));
		}
		
		//(5) children of tools
		List<LibraryType> toolTypeList = LibraryType.getToolTypes();
		for (LibraryType type : toolTypeList) {
			toolList.add(new SessionEntry(this, type));
		}
		
		//(6) children of analyzer
		List<LibraryType2> libTypeList = LibraryType2.getTypes();
		// Every analyzer child uses LibraryType.ANALYZER. Each one is told apart only by the
		// serialized LibraryType2 in "library-type", and each starts at path "/".
		for (LibraryType2 type : libTypeList) {
			sessionEntry = new SessionEntry(LibraryType.ANALYZER, type.getIconRes(), type.getTitle(this));
			sessionEntry.getExtras().putString("file-path", "/");
			sessionEntry.getExtras().putSerializable("library-type", type);
			analyzerList.add(sessionEntry);
		}
		
		//(7) children of experimental
		List<LibraryType> experimentalTypeList = LibraryType.getExperimentalTypes();
		for (LibraryType type : experimentalTypeList) {
			experimentalList.add(new SessionEntry(this, type));
		}

		// The adapter was built over this same map in onCreate, so a refresh is enough to show the
		// new groups.
		navAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Example: an intent with view-type IMAGE makes HOME the current entry and puts it in history
	 * without building its fragment. When IMAGE opens, HOME becomes a back target, and the first
	 * back press builds HomeFragment. With no view-type, or with HOME, the HOME view is shown
	 * first and the intent is routed only from the commit callback.
	 */
	private void openStartView() {
		Intent intent = getIntent();
		LibraryType viewType = (LibraryType) intent.getSerializableExtra("view-type");
		if (viewType != null && viewType != LibraryType.HOME) { //add home as previous view only when view type is not HOME
			currentEntry = new FragmentEntry(LibraryType.HOME, null);
			history.add(currentEntry);
			intentRouter.route(intent);
		} else {//set home as current view before processing intent
			showViewThen(LibraryType.HOME, null, new Runnable() {
				@Override
				public void run() {
					intentRouter.route(intent);
				}
			});
		}
	}
	
	private void openEntry(FragmentEntry entry) {
		postOpenEntry(entry, false, true, null);
	}

	private void openEntryThen(FragmentEntry entry, Runnable action) {
		postOpenEntry(entry, false, true, action);
	}

	private void openEntryDeferred(FragmentEntry entry, boolean back, boolean saveView) {
		postOpenEntry(entry, back, saveView, null);
	}
	
	/**
	 * Every open request funnels through here and is handed to storageHelper.post rather than run
	 * inline. The three wrappers above differ only in the back, saveView and after-commit
	 * arguments they pass.
	 */
	private void postOpenEntry(final FragmentEntry entry, final boolean back, final boolean saveView, final Runnable action) {
		storageHelper.post(new Runnable() {
			@Override
			public void run() {
				showEntry(entry, back, saveView, action);
			}
		});
	}
	
	/**
	 * A fragment that is neither added nor hidden is added under the entry key; one already in the
	 * manager is shown again. The action runs once the transaction commits.
	 * commitAllowingStateLoss lets a swap happen after state saving without throwing, though such
	 * a change may not survive a later state restore.
	 */
	private void swapFragment(Fragment currentFragment, boolean hide, Fragment fragment, String tag, Runnable action) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			// The obfuscated k/j are remove/hide (clearFragments' k removes): an outgoing view
			// still in history is hidden and kept, one that left history is removed.
			if (hide) {
				transaction.remove(currentFragment);
			} else {
				transaction.hide(currentFragment);
			}
		}
		
		if (!fragment.isHidden() && !fragment.isAdded()) {
			transaction.add(R.id.fragment_container, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		if (action != null) {
			transaction.runOnCommit(action);
		}
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Returns early without touching history, currentEntry or the header when a file-browsing path
	 * is unreadable, so the previous view stays on screen. Otherwise it saves the outgoing view,
	 * resets the shared bars and then either reuses or builds the fragment.
	 */
	private void showEntry(FragmentEntry entry, boolean back, boolean saveView, final Runnable action) {
		Fragment currentFragment = getFragment();
		
		// Only ROOT, LOCAL_ACCESS and DOWNLOAD entries carry filesystem paths. Both the root and
		// the current path must pass checkReadable.
		if (AppUtils.containsEnum(entry.getViewType(),
				new LibraryType[]{LibraryType.ROOT, LibraryType.LOCAL_ACCESS, LibraryType.DOWNLOAD})) {
			String r = entry.getArgs().getString("explorer-root");
			String p = entry.getArgs().getString("explorer-current");
			if (r != null && !FileActions.checkReadable(this, new StorageFile(r))) {
				return; //don't open at invalid position
			}
			if (p != null && !FileActions.checkReadable(this, new StorageFile(p))) {
				return; //don't open at invalid position
			}
		}

		// saveView is false for back navigation and restoreState, so a view being left that way is
		// not pushed back. Example: history [A], current B, opening C gives [A, B]; pressing back
		// pops B and opens it with saveView false, leaving [A] with B current.
		if (saveView && currentEntry != null && !entry.equals(currentEntry)) {
			//move the previous view to the end of the history
			history.remove(currentEntry);
			history.add(currentEntry);
			
			// The chooser's current path is remembered only for types shown in the sidebar, so
			// reopening such a view can return to the folder the user left.
			if (currentFragment instanceof ChooserFragment && currentEntry.getViewType().isShownInSidebar()) {
				ChooserFragment chooserFragment = (ChooserFragment) currentFragment;
				ChooserView chooserView = chooserFragment.getChooserView();
				if (chooserView != null && chooserView.getCurrentItem() != null) {
					//save current path for when the view is reopened
					String path = chooserView.getCurrentItem().getPath();
					currentEntry.setLastPath(path);
				}
			}
		}

		// Checked after the move above. In the back example, C is not in history [A], so
		// swapFragment removes C's fragment. A view that was just pushed to history is only
		// hidden, so its fragment keeps its state.
		boolean placeHolderExist = history.contains(currentEntry);
		// The entry being opened becomes current. Left in history, a later back press would reopen
		// the view already on screen.
		history.remove(entry); //must remove any duplicate before proceeding
		
		// Resets every shared bar before the next fragment fills it. This ends selection mode
		// (which re-enables the drawer), clears the header's right icons and hides the floating
		// button. It also places the container below the headers, makes the header visible,
		// restores the default left and title views with the history button, hides the subtitle
		// and hides the footer.
		setSelectionMode(false);
		headerLayout.setRightView(null);
		getItemView(0, null);
		setSortMode(R.id.layoutHeaders);
		setProgressVisible(true);
		
		setHeaderLeftView(null);
		setHeaderTitleView(null);
		setSearchQuery(null);
		setSubtitle(null);
		setItems(null);
		setHeaderText(null);
		
		Fragment fragment = null;
		Fragment storedFragment = getSupportFragmentManager().findFragmentByTag(entry.getKey());
		NavAction navAction = back ? NavAction.BACK : NavAction.NONE;
		// A stored fragment is dropped only when it is the current one and reports itself
		// destroyed. Any fragment found under an entry key is treated as a BaseExplorerFragment.
		if (storedFragment != currentFragment || storedFragment == null
				|| !((BaseExplorerFragment) storedFragment).isDestroyed()) {
			fragment = storedFragment;
		}
		if (fragment == null) {
			fragment = createFragment(entry);
			// A freshly built fragment has no earlier state, so it never gets NavAction.BACK.
			navAction = NavAction.NONE;
		}

		BaseExplorerFragment explorerFragment = (BaseExplorerFragment) fragment;
		explorerFragment.setEntry(entry, navAction);
		if (fragment != currentFragment) {
			swapFragment(currentFragment, !placeHolderExist, fragment, entry.getKey(), action);
		} else {
			// Reopening the entry that is already shown needs no transaction; the fragment only
			// reloads its content.
			explorerFragment.reloadContent();
		}

		currentEntry = entry;
		refreshAdBanner();
	}
	
	/**
	 * saveState handles SHARE, PREMIUM_SUBSCRIPTION, UPDATE and EXIT itself, so they never reach
	 * this switch from there. Any other type without a case throws IllegalArgumentException. ROOT,
	 * LOCAL_ACCESS and DOWNLOAD share FileExplorerFragment and differ only by their entry
	 * arguments.
	 */
	private BaseExplorerFragment createFragment(FragmentEntry entry) {
		BaseExplorerFragment viewFragment;
		switch (entry.getViewType()) {
			case HOME:
				viewFragment = new HomeFragment();
				break;
			
			case ROOT:
			case LOCAL_ACCESS:
			case DOWNLOAD:
				viewFragment = new FileExplorerFragment();
				break;
			
			case RECENT:
				viewFragment = new RecentFragment();
				break;
			
			case RECYCLE_BIN:
				viewFragment = new ExplorerActivity();
				break;
			
			case CLOUD:
				viewFragment = new CloudFragment();
				break;
			
			case IMAGE:
			case VIDEO:
			case AUDIO:
			case DOCUMENT:
				viewFragment = new MediaListFragment();
				break;
			
			case APP:
				viewFragment = new AppsFragment();
				break;
			
			case ARCHIVE:
				viewFragment = new ItemListFragment();
				break;
			
			case ARCHIVE_VIEWER:
				viewFragment = new ArchiveFragment();
				break;
			
			case HIDDEN:
				viewFragment = new HiddenFilesFragment();
				break;
			
			case ENCRYPTED:
				viewFragment = new HighlightFragment();
				break;
			
			case NETWORK:
				viewFragment = new NetworkFragment();
				break;
			
			case WIFI_DIRECT:
				viewFragment = new WifiDirectFragment();
				break;
			
			case FTP_SERVER:
				viewFragment = new FtpServerFragment();
				break;
			
			case FTP_CLIENT:
				viewFragment = new FtpClientFragment();
				break;
			
			case LAN_CLIENT:
				viewFragment = new LanFragment();
				break;
			
			case USB_OTG:
				viewFragment = new UsbOtgFragment();
				break;
			
			case GOOGLE_DRIVE:
				viewFragment = new DriveExplorerFragment();
				break;
			
			case ONE_DRIVE:
				viewFragment = new OneDriveFragment();
				break;
			
			case TEXT_EDITOR:
				viewFragment = new TextEditorFragment();
				break;
			
			case ANALYZER:
				viewFragment = new AnalyzerFragment();
				break;
			
			case ANALYSIS:
				viewFragment = new AnalysisFragment();
				break;
			
			case ANALYSIS_GROUP:
				viewFragment = new AnalysisFragment2();
				break;
			
			case GALLERY:
				viewFragment = new GalleryFragment();
				break;
			
			case MEDIA_REPAIRER:
				viewFragment = new RepairerManagerFragment();
				break;
			
			case CLEANER:
				viewFragment = new CleanerFragment();
				break;
			
			case EXPERIMENTAL:
				viewFragment = new ExperimentalFragment();
				break;
			
			case CONFIG:
				viewFragment = new ConfigFragment();
				break;
			
			case ABOUT:
				viewFragment = new PlaceholderFragment();
				break;
			
			default:
				throw new IllegalArgumentException("Unk./Invalid view tag to create fragment: " + entry.getViewType());
		}
		return viewFragment;
	}
	
	private void openNavDrawer() {
		// No-op in two-pane mode, where the drawer is locked open, and while selection mode has
		// disabled the drawer.
		if (!twoPaneMode && drawerLayout.isEnabled()) {
			drawerLayout.openDrawer(navView);
		}
	}
	
	private void closeNavDrawer() {
		if (!twoPaneMode) {
			drawerLayout.closeDrawer(navView);
		}
	}
	
	private void toggleNavDrawer() {
		if (isNavDrawerOpen()) {
			closeNavDrawer();
		} else {
			openNavDrawer();
		}
	}
	
	private boolean isNavDrawerOpen() {
		return drawerLayout.isDrawerOpen(navView);
	}
	
	/**
	 * Ignored in two-pane mode so the locked-open drawer stays usable. Otherwise the toolbar menu
	 * icon is hidden while the drawer is disabled.
	 */
	private void setNavDrawerEnabled(boolean enabled) {
		if (twoPaneMode) {
			return;
		}
		drawerLayout.setEnabled(enabled);
		toolBarMenuIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	private void updateScrimColor() {
		// In two-pane mode, opening the task drawer brings the translucent scrim back.
		// setDrawerOpen runs this again on every TaskBar open or close.
		if (twoPaneMode && !drawerController.isOpen()) { //no scrim while the nav drawer is kept open beside the content
			drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
		} else { //translucent black
			drawerLayout.setScrimColor(0x99000000);
		}
	}
	
	@Override
	public void setDrawerOpen(boolean open) {
		updateScrimColor();
	}
	
	/**
	 * Example: with nav_view_width at 320 px, a landscape tablet needs a screen width of at least
	 * Math.round(320 * 2.5) = 800 px. Phones always get false.
	 */
	public boolean isWideLayout() {
		//wide enough in landscape for the nav view and the content side by side
		boolean easyEighty = AppUtils.isTablet(this);
		if (easyEighty) {
			int width = AppUtils.getScreenSize(this).x;
			int minLargeWidth = Math.round(getResources().getDimensionPixelSize(R.dimen.nav_view_width) * 2.5F);
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& width >= minLargeWidth;
		}
		return false;
	}
	
	/**
	 * Does nothing on screens that are not large, so twoPaneMode keeps its initial false there.
	 * The content is padded on the side where onCreate placed the nav view: right when
	 * hasLargeLayout is set, left otherwise.
	 */
	private void updateLayoutMode() {
		if (!AppUtils.isLargeScreen(this)) {
			return;
		}
		
		if (isWideLayout()) {
			int width = getResources().getDimensionPixelSize(R.dimen.nav_view_width);
			if (hasLargeLayout) {
				viewLayout.setPadding(0, 0, width, 0);
			} else {
				viewLayout.setPadding(width, 0, 0, 0);
			}

			if (hasLargeLayout && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Point screenSize = AppUtils.getScreenSize(this);
				int width0 = Math.max(screenSize.x, screenSize.y);
				drawerLayout.setRight(width0);
			}
			//keep the nav drawer locked open
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, navView);
			twoPaneMode = true;
		} else {
			viewLayout.setPadding(0, 0, 0, 0);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navView);
			twoPaneMode = false;
			// Leaving two-pane mode closes the drawer that was locked open, so it does not stay
			// over the content.
			closeNavDrawer();
		}
		updateScrimColor();
	}
	
	/**
	 * Despite its name this sizes the footer. Example: a 1080 px screen with a 300 px title leaves
	 * 780 px, and 780 / (1080 / 5) = 3.61, which rounds to 4 slots. A title that leaves little
	 * room still gets 2 slots.
	 */
	private int updateHeaderWidth() {
		//number of footer items that fit beside the title, at least 2
		int width = AppUtils.getScreenSize(this).x;
		int available = width - footerLayout.getTitleTextWidth();
		int maxCount = Math.max(2, Math.round(available / (width / 5.0F)));
		footerLayout.setRightViewWidth(available);
		return maxCount;
	}
	
	/**
	 * This runs only for changes the activity handles itself instead of being recreated. Layout
	 * mode, footer slots and the banner all depend on the new size or orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutMode();
		updateHeaderWidth();
		refreshAdBanner();
	}
	
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		updateLayoutMode();
		updateHeaderWidth();
		refreshAdBanner();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null drops the saved state, so the framework does not restore old fragments. The
		// screen is always rebuilt from openStartView.
		super.onCreate(null);
		
		setContentView(R.layout.activity_main);
		setupToolbar();
		setupFooter();
		
		toolBarMenuIcon.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				toggleNavDrawer();
			}
		});
		
		drawerLayout = findViewById(R.id.drawer_layout);
		navView = findViewById(R.id.nav_view);
		taskView = findViewById(R.id.task_view);
		viewLayout = findViewById(R.id.view_layout);
		navMenu = findViewById(R.id.nav_menu);
		swipeRefresh = findViewById(R.id.refreshLayout);
		fragmentContainer = findViewById(R.id.fragment_container);
		fab = findViewById(R.id.fab);
		drawerPin = findViewById(R.id.drawerPin);
		subHeaderTitle = findViewById(R.id.subHeaderTitle);
		premiumBrandView = findViewById(R.id.viewPremiumBrand);
		adContainer = findViewById(R.id.adContainer);

		premiumBrandView.setVisibility(isStorageGranted()? View.VISIBLE : View.GONE);

		if (hasLargeLayout) {
			// Forces left-to-right on the drawer layout so the explicit LEFT and RIGHT gravities
			// below mean the same sides in every locale.
			ViewCompat.setLayoutDirection(drawerLayout, 0);
		}

		int navGravity, taskGravity;
		// The large layout swaps the sides: the nav menu goes on the right and the task panel on
		// the left, matching the padding side in updateLayoutMode.
		if (hasLargeLayout) {
			navGravity = Gravity.RIGHT;
			taskGravity = Gravity.LEFT;
		} else {
			navGravity = Gravity.LEFT;
			taskGravity = Gravity.RIGHT;
		}
		((DrawerLayout.LayoutParams) navView.getLayoutParams()).gravity = navGravity;
		((DrawerLayout.LayoutParams) taskView.getLayoutParams()).gravity = taskGravity;

		drawerLayout.setStartView(navView); //set sidebar to start view of drawerLayout
		drawerLayout.setEndView(taskView); //set task panel to end view of drawerLayout
		
		drawerController = new TaskBar(drawerLayout, taskView, drawerPin, this);
		
		navAdapter = new NavMenuAdapter(navMenu, navItems);
		navMenu.setAdapter(navAdapter);
		// Returning true consumes the click, so childless groups act at once instead of expanding.
		// Returning false lets the list expand a group that has children.
		navMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView list, View view, int position, long id) {
				ProfileEntry entry = navAdapter.getGroup(position);
				if (navItems.get(entry) == null) {
					LibraryType type = entry.getProtocol();
					saveState(type, null);
					closeNavDrawer();
					return true;
				}
				return false;
			}
		});
		
		navMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView list, View view, int groupPosition, int childPosition, long id) {
				// The child's extras bundle becomes the FragmentEntry arguments, for example the
				// volume path or the media type.
				SessionEntry sessionEntry = navAdapter.getChild(groupPosition, childPosition);
				LibraryType type = sessionEntry.getProtocol();
				saveState(type, sessionEntry.getExtras());
				closeNavDrawer();
				return true;
			}
		});
		
		// Stays disabled until a fragment calls setRefreshing(true). A pull reloads the current
		// fragment's files and stops the spinner at once, because the reload is not awaited.
		swipeRefresh.setEnabled(false);
		swipeRefresh.setSlingshotDistance(AppUtils.dpToPx(getResources(), 200));
		swipeRefresh.setDistanceToTriggerSync(AppUtils.dpToPx(getResources(), 150));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Fragment fragment = getFragment();
				if (fragment instanceof BaseExplorerFragment) {
					((BaseExplorerFragment) fragment).reloadFiles();
				}
				swipeRefresh.setRefreshing(false);
			}
		});
		
		// Runs before the permission check so the drawer mode is correct even while permission is
		// pending.
		updateLayoutMode();
		
		if (hasStoragePermission()) {
			onPermissionsReady();
		} else {
			requestStoragePermission();
		}
	}
	
	private void initBilling() {
		// The listener is registered before connecting, so it is in place when purchase results
		// arrive.
		billingManager.addBillingListener(this);
		billingManager.connect();
	}
	
	private void initVersionCheck() {
		// When a task session is waiting to be restored, the update check, startup preparation and
		// security provider install are all skipped.
		if (pendingDialogTag != null) {
			return;
		}
		AppStartup.prepare(this);
		installSecurityProvider();
		new UpdateChecker(this, "ver-state", this).startCheck();
	}
	
	private void installSecurityProvider() {
		// Below Lollipop securityListener stays null, and the later security calls are skipped.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		securityListener = new PlayServicesInstaller(this);
		ProviderInstaller.installIfNeededAsync(this, securityListener);
	}
	
	private void applyAdFreeState(boolean noAdsPurchased) {
		// Returns early when the stored state already matches, so repeated purchase callbacks do
		// no UI work. Setting adContainer to null turns refreshAdBanner and refreshAdLayout into
		// no-ops for the rest of this activity's life.
		if (noAdsPurchased == isPermissionGranted()) {
			return;
		}
		AppUiHelper.setNoAdsPurchase(this, noAdsPurchased);
		setPermissionGranted(noAdsPurchased);
		if (noAdsPurchased && adContainer != null) {
			AdUtils.clearAd(adContainer);
			adContainer = null;
		}
		if (noAdsPurchased) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof BaseExplorerFragment) {
					((BaseExplorerFragment) fragment).removeAllAdViews();
				}
			}
		}
	}
	
	private void applyPremiumState(boolean hasPremium) {
		// Same early-return pattern as applyAdFreeState, compared against isStorageGranted. A
		// change also shows the premium badge, strips ads, calls onPrepare2 on every explorer
		// fragment and rebuilds the nav menu.
		if (hasPremium == isStorageGranted()) {
			return;
		}
		AppUiHelper.setPremiumSubscription(this, hasPremium);
		setStorageGranted(hasPremium);
		premiumBrandView.setVisibility(hasPremium? View.VISIBLE : View.GONE);
		if (hasPremium && adContainer != null) {
			AdUtils.clearAd(adContainer);
			adContainer = null;
		}
		if (hasPremium) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof BaseExplorerFragment) {
					BaseExplorerFragment b = (BaseExplorerFragment) f;
					b.removeAllAdViews();
					b.onPrepare2();
				}
			}
		}
		reloadNavMenu();
	}
	
	private void refreshAdLayout() {
		if (adContainer != null && !hasAnyAccess()) {
			// Reloads only when the container is empty or its first child is not an AdView, so an
			// ad that is already loaded is not replaced.
			if (adContainer.getChildCount() == 0 || !(adContainer.getChildAt(0) instanceof AdView)) { //ad is not loaded
				refreshAdBanner();
			}
		}
	}
	
	@Override
	public void setItems(List items) {
		// A null or empty list hides the footer completely.
		if (items == null || items.size() == 0) {
			footerLayout.setRightView(null);
			footerLayout.setVisibility(View.GONE);
			return;
		}
		int maxCount = updateHeaderWidth();
		int count = items.size();
		//reuse the current views
		View[] views = new View[maxCount];
		for (int i = 0; i < maxCount; i++) {
			if (i < footerLayout.getRightViewCount()) {
				views[i] = footerLayout.getRightViewAt(i);
			}
		}
		//clear all previous menu before applying new
		footerLayout.setRightView(null);
		for (int i = 0; i < maxCount && i < count; i++) {
			MenuItem menuItem = (MenuItem) items.get(i);
			View view = ViewBuilder.buildFooterItem(this, views[i], menuItem);
			// Example: with 4 slots and 6 items, items 0 to 2 fill slots 0 to 2. Item 3 is built
			// but not added. Items 3 to 5 go under the "more" entry in slot 3. With 3 items, all
			// three are added and no overflow is made.
			if (i < maxCount - 1 || count <= maxCount) { //the last slot is kept for the overflow item
				if (hasLargeLayout) {
					footerLayout.addRightView(view);
				} else {
					// On the large layout the views are appended in order; otherwise each is
					// inserted at its own index.
					footerLayout.addRightViewAt(view, i);
				}
			}
		}
		
		//add remaining with overflow
		if (count > maxCount) {
			final List<MenuItem> overflow = new ArrayList<>();
			// Starts at maxCount - 1 because the slot that would hold that item is taken by the
			// "more" button.
			for (int k = maxCount - 1; k < count; k++) {
				overflow.add((MenuItem) items.get(k));
			}

			MenuItem menu = new MenuItem(getString(R.string.more), R.drawable.ic_more).setListener(new DebouncedClickListener() { //rest are hidden under more
				@Override
				public void onDebouncedClick(View view) {
					ItemGroup group = new ItemGroup();
					ChooserActions.addActionItems(com.torvazo.fsexplorer.MainActivity.this, group, overflow);
					DropDownPopups.showAtDefault(DropDownPopups.createPopupFromList(com.torvazo.fsexplorer.MainActivity.this, group), view);
				}
			});
			
			int id = maxCount - 1;
			View view = ViewBuilder.buildFooterItem(this, views[id], menu);
			if (hasLargeLayout) {
				footerLayout.addRightView(view);
			} else {
				footerLayout.addRightViewAt(view, id);
			}
		}
		footerLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setItemData(int tag, MenuItem menuItem) {
		if (menuItem == null || menuItem.getIconRes() == 0) { //icon 0 removes the item
			headerLayout.removeRightViewById(tag);
		} else {
			ImageView imgView = (ImageView) headerLayout.findRightViewById(tag);
			boolean adding = imgView == null;
			View view = ViewBuilder.buildHeaderItem(this, imgView, menuItem);
			view.setId(tag);
			if (adding) {
				headerLayout.addRightView(view);
			}
		}
	}
	
	@Override
	public void setItemHighlighted(int tag, boolean visible) {
		if (tag != -1) {
			ImageView imgView = (ImageView) headerLayout.findRightViewById(tag);
			if (imgView != null) {
				MenuItem item = (MenuItem) imgView.getTag();
				item.setVisible(visible);
				imgView.setVisibility(visible? View.VISIBLE : View.GONE);
			}
		} else {
			for (View view : headerLayout.getRightViews()) {
				MenuItem item = (MenuItem) view.getTag();
				item.setVisible(visible);
				view.setVisibility(visible? View.VISIBLE : View.GONE);
			}
		}
	}
	
	@Override
	public ImageView getThumbnail(int tag) {
		return (ImageView) headerLayout.findRightViewById(tag);
	}
	
	@Override
	public void setItemSelected(int tag, boolean highlight) {
		if (tag != -1) {
			View view = footerLayout.findRightViewById(tag);
			if (view != null) {
				MenuItem item = (MenuItem) view.getTag();
				item.setHighlighted(highlight);
				ViewBuilder.setHighlighted(view, highlight);
			}
		} else {
			for (View view : footerLayout.getRightViews()) {
				MenuItem item = (MenuItem) view.getTag();
				item.setHighlighted(highlight);
				ViewBuilder.setHighlighted(view, highlight);
			}
		}
	}
	
	@Override
	public void setItemChecked(int tag, boolean highlight) {
		if (tag != -1) {
			View view = (ImageView) headerLayout.findRightViewById(tag);
			if (view != null) {
				MenuItem menuItem = (MenuItem) view.getTag();
				menuItem.setHighlighted(highlight);
				ViewBuilder.setHighlighted(view, highlight);
			}
		} else {
			for (View view : headerLayout.getRightViews()) {
				MenuItem menuItem = (MenuItem) view.getTag();
				menuItem.setHighlighted(highlight);
				ViewBuilder.setHighlighted(view, highlight);
			}
		}
	}
	
	@Override
	public View getItemView(int resId, final DebouncedClickListener action) {
		fab.setImageResource(resId);
		fab.setOnClickListener(action);
		if (resId != 0) {
			fab.show();
		} else {
			fab.hide();
		}
		return fab;
	}

	@Override
	public void setSortMode(int resId) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, resId);
	}
	
	@Override
	public void restoreState(LibraryType type, Bundle args) {
		FragmentEntry entry = new FragmentEntry(type, args);
		openEntryDeferred(entry, false, false);
	}
	
	@Override
	public void onUpdateAvailable(String ver, final boolean forcedUnrecoverableError, final String downloadUrl, String message) {
		String title = getString(R.string.new_version_available);
		String subtitle = getString(R.string.version) + ": " + ver;
		if (AppUtils.isBlank(message)) {
			message = getString(R.string.new_version_message);
		}
		
		final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(this, title);
		dialog.setDescription(subtitle);
		dialog.setMessage(message);
		
		dialog.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				AppUtils.openInPlayStore(com.torvazo.fsexplorer.MainActivity.this, downloadUrl, -1);
				if (!forcedUnrecoverableError) {
					dialog.dismissSafely(); //close for non-forced update
				}
			}
		});
		
		DialogUtils.addCancelButton(dialog, null);
		
		// For a forced update the Update button leaves the dialog open, and cancelling finishes
		// the activity and exits the app.
		if (forcedUnrecoverableError) {
			DialogUtils.setCancelAction(dialog, new Action() {
				@Override
				public void execute() {
					finish();
					AppUtils.exitApp();
				}
			});
		}
		dialog.show();
	}
	
	@Override
	public void onNotice(String ver, String downloadUrl) {
		// Adds an UPDATE group at the end of the drawer. Clicking it reaches saveState, which
		// opens the stored updateUrl.
		updateUrl = downloadUrl;
		ProfileEntry profileEntry = new ProfileEntry(this, LibraryType.UPDATE);
		profileEntry.setLabel(profileEntry.getLabel() + " (" + ver + ")");
		navItems.put(profileEntry, null);
		navAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void setHeaderText(String title) {
		// Recomputes the footer slots because the title width changes the space left for the
		// items.
		footerLayout.setTitle(title);
		updateHeaderWidth();
	}

	@Override
	public void setProgressVisible(boolean visible) {
		headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void saveState(LibraryType type, Bundle args) {
		// Requests arriving while the activity finishes are ignored.
		if (isFinishing()) {
			return;
		}
		switch (type) {
			case SHARE:
				AppUtils.shareApp(this, getString(R.string.share_subject),
						getString(R.string.app_name) + " " + getString(R.string.share_content) + "\n" + AppUtils.buildWebDetailsUrl(getPackageName()));
				break;

			case PREMIUM_SUBSCRIPTION: //in-app purchase
				AppUiHelper.launchSecondaryActivity(this, SettingsScreen.PURCHASE_PREMIUM);
				break;
			
			case UPDATE:
				AppUtils.openInPlayStore(com.torvazo.fsexplorer.MainActivity.this, updateUrl, -1);
				break;
			
			case EXIT:
				finish();
				break;
			
			default:
				FragmentEntry newEntry = new FragmentEntry(type, args);
				// The text editor opens with back set to true, so a fragment it reuses receives
				// NavAction.BACK instead of starting over.
				if (type == LibraryType.TEXT_EDITOR) {
					openEntryDeferred(newEntry, true, true);
				} else {
					openEntry(newEntry);
				}
				break;
		}
	}
	
	@Override
	public void setHeaderLeftView(View view) {
		if (view != null) {
			// A view can have only one parent, and adding it while still attached would throw, so
			// it is detached first.
			if (view.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) view.getParent();
				viewGroup.removeView(view);
			}
			headerLayout.setLeftView(view);
		} else {
			headerLayout.setLeftView(toolbarView);
		}
	}
	
	public void setHeaderTitleView(View view) {
		// Passing null brings back the default titleView.
		titleContainer.removeAllViews();
		if (view != null) {
			if (view.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) view.getParent();
				viewGroup.removeView(view);
			}
			titleContainer.addView(view);
		} else {
			titleContainer.addView(titleView);
		}
	}
	
	@Override
	public void setSelectionMode(boolean inSelectMode) {
		// Selection mode disables the nav drawer and hides its menu icon, outside two-pane mode.
		setNavDrawerEnabled(!inSelectMode);
		progressBar.setVisibility(inSelectMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setRefreshing(boolean enable) {
		if (enable != swipeRefresh.isEnabled()) {
			swipeRefresh.setEnabled(enable);
		}
	}
	
	@Override
	public void setSearchQuery(String query) {
		// A null query shows the app name with the history count, and a click there opens the
		// history popup.
		if (query != null) {
			titleView.setText(query);
			setHeaderTitleView(titleView);
		} else {
			actionBarHelper.setTitle(getString(R.string.app_name));
			actionBarHelper.setDescription(getString(R.string.history) + " (" + history.size() + ")");
			actionBarHelper.setOnClickListener(historyClickListener);
			setHeaderTitleView(actionBarHelper);
		}
	}
	
	//the history list is built only when the user clicks to see it
	private final DebouncedClickListener historyClickListener = new DebouncedClickListener() {
		
		@Override
		public void onDebouncedClick(View v) {
			List<MenuEntry> items = new ArrayList<>();
			List<FragmentEntry> entries = new ArrayList<>(history);
			for (int i = entries.size() - 1; i >= 0; i--) {
				final FragmentEntry entry = entries.get(i);
				String title = entry.getTitle(com.torvazo.fsexplorer.MainActivity.this);
				if (title == null) {
					//entries without a title are skipped
					continue;
				}
				MenuEntry menuEntry = new MenuEntry(null, title, new Action() {
					
					@Override
					public void execute() {
						openEntryDeferred(entry, true, true);
					}
				});
				items.add(menuEntry);
			}
			// An empty history still shows a single placeholder item that does nothing.
			if (items.isEmpty()) {
				items.add(new MenuEntry(null, getString(R.string.empty_history), new Action() {
					@Override
					public void execute() {
					}
				}));
			}
			DropDownPopups.showAtDefault(DropDownPopups.createListPopup(com.torvazo.fsexplorer.MainActivity.this, items), actionBarHelper);
		}
	};
	
	@Override
	public Fragment getFragment() {
		return currentEntry != null? getSupportFragmentManager().findFragmentByTag(currentEntry.getKey()) : null;
	}
	
	@Override
	public void onTasksFinished() {
		scheduleReviewPrompt();
	}
	
	@Override
	public void clearSelection() {
	
	}
	
	@Override
	public void setSubtitle(String text) {
		subHeaderTitle.setText(text);
		subHeaderTitle.setVisibility(text != null? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		HiddenFilesFragment.resetSession();
		ActivityHost.setSharedListener(null);
		drawerController.dispose();
		if (billingManager != null) {
			billingManager.release();
		}
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
		if (secondaryThread != null) {
			secondaryThread.interrupt();
			secondaryThread = null;
		}
		
		clearFragments();
		//stop the task service only when no task is active
		if (!TaskRegistry.getInstance().hasOpenTasks()) {
			Intent intent = new Intent(this, TaskService.class);
			stopService(intent);
		}
		if (adContainer != null) {
			AdUtils.clearAd(adContainer);
		}
		super.onDestroy();
		
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				toggleNavDrawer();
				return true;
			}
			
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (drawerController.isOpen()) {
			drawerController.closeDrawer();
			return;
		}

		if (!twoPaneMode && isNavDrawerOpen()) {
			closeNavDrawer();
			return;
		}
		
		if (currentEntry != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentEntry.getKey());
			if (fragment instanceof Toggleable) {
				// A Toggleable fragment that reports itself available has handled the press
				// itself, for example by leaving a sub-level.
				if (((Toggleable) fragment).isAvailable()) { //handled by the fragment
					return;
				}
			}
			
			if (hasSelection()) { //went back to the previous view in history
				// The view popped from history may lack a banner, so the ad is reloaded when it is
				// missing.
				refreshAdLayout();
				return;
			}
			
			if (currentEntry.getViewType() != LibraryType.HOME) {
				restoreState(LibraryType.HOME, null);
				return;
			}
		}
		//exit only when back is pressed twice within a short time
		if (!exitPending) {
			exitPending = true;
			AppUtils.showShortToast(this, getString(R.string.press_again_to_exit));
			storageHelper.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 4000);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// intentRouter exists only after onPermissionsReady. Until then, permission is requested
		// again instead of routing.
		if (intentRouter != null) {
			intentRouter.route(intent);
		} else {
			requestStoragePermission();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		drawerController.showIfNotEmpty();
		// A closed session shows the task drawer on its first tab; an open one shows its own
		// dialog. The tag is cleared either way, so this happens once.
		if (pendingDialogTag != null) {
			ChooserSession session = TaskRegistry.getInstance().findTask(pendingDialogTag);
			if (session != null) {
				if (session.isClosed()) {
					drawerController.selectTab(0);
					drawerController.openDrawer();
				} else {
					session.show();
				}
			}
			pendingDialogTag = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume; the startingServices guard keeps the services from being started
		// again.
		startBackgroundServices();
		
		if (securityListener != null) {
			securityListener.installIfNeeded();
		}
	}
	
	private void startBackgroundServices() {
		if (startingServices) { //do not stack service calls
			return;
		}
		startingServices = true;
		boolean success = AppUiHelper.startServiceSafely(this, new Intent(this, TaskService.class));
		if (success) {
			AppUiHelper.startServiceSafely(this, new Intent(this, UsbDeviceService.class));
			AppUiHelper.startBackgroundAction(this, LoadMode.LOAD_REDUNDANT);
		}
		startingServices = success;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for the security provider's resolution are consumed there. All other results go
		// to the current explorer fragment.
		if (securityListener != null && securityListener.handleResolution(requestCode, resultCode, data)) {
			return;
		}
		//pass the result on to the current view fragment
		Fragment currentFragment = getFragment();
		if (currentFragment instanceof BaseExplorerFragment) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void promptReviewIfIdle() {
		// Waits while any task is open.
		if (TaskRegistry.getInstance().hasOpenTasks()) { //do not disturb while tasks are running
			return;
		}
		scheduleReviewPrompt();
	}
	
	private void scheduleReviewPrompt() {
		// Needs at least 10 days since startTime and 15 days since the last review request, where
		// a missing value reads as 0. The thread then waits 3 s and gives up if it is interrupted
		// or the activity is no longer resumed.
		if (AppUtils.daysSince(startTime) < 10L) {
			return;
		}
		if (AppUtils.daysSince(appConfig.getConfig(PreferenceKey.REVIEW_LAST_REQUEST.value).getLong(0L)) < 15L) {
			return;
		}
		
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000); //show the prompt after a short delay
				} catch (InterruptedException e) {
					return;
				}
				if (!resumed) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// RuntimeExceptions from the review API are swallowed because the
							// prompt is optional.
							requestInAppReview();
						} catch (RuntimeException e) {
							//the review prompt is optional
						}
					}
				});
			}
		});
		loadThread.start();
	}
	
	@Override
	public boolean hasSelection() {
		if (history.size() > 0) {
			FragmentEntry entry = history.remove(history.size() - 1);
			openEntryDeferred(entry, true, false);
			return true;
		}
		return false;
	}
	
	@Override
	public void onPurchasesUpdated(List<Purchase> purchases, boolean forced) {
		boolean noAd = false;
		boolean premium = false;
		for (Purchase p : purchases) {
			int billingType = billingManager.isNoAdsPurchase(p)? 0 : billingManager.isPremiumPurchase(p)? 1 : -1;
			if (billingType == 0) {
				noAd = true;
				continue;
			}
			if (billingType == 1) {
				premium = true;
			}
		}
		applyAdFreeState(noAd);
		applyPremiumState(premium);
	}
	
	void setPendingDialogTag(String pendingDialogTag) {
		this.pendingDialogTag = pendingDialogTag;
	}
	
	void showViewThen(LibraryType viewType, Bundle args, Runnable action) {
		openEntryThen(new FragmentEntry(viewType, args), action);
	}
	
	public FragmentEntry getCurrentEntry() {
		return currentEntry;
	}

	public void reloadNavMenu() {
		// The map is cleared first because populateNavMenu only adds groups.
		navItems.clear();
		populateNavMenu();
	}
	
	public boolean isTwoPaneMode() {
		return twoPaneMode;
	}
}
