/*
 * Builds the home screen from three sources: storage volume cards with usage figures, a grid of
 * library shortcuts followed by user-defined quick-access folders kept in QuickAccessTable, and a
 * recent-files timeline driven by TimelineController. reloadAll refreshes all three in that order,
 * and it runs on navigation and from the overflow menu; the local RELOAD_STORAGE broadcast
 * refreshes only the cards. USB mass-storage devices are probed on a worker thread, and their
 * cards are appended through a runnable posted to messenger. Adding, editing and removing
 * quick-access folders goes through dialogs that update the table and optionItems together, then
 * notify the grid adapter and re-measure its divider.
 */
package app.analysis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analyzer.TimelineController;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.StorageRoot;
import app.browser.LongRange;
import app.chooser.FileListAdapter;
import app.chooser.HomeListAdapter;
import app.chooser.MediaChooserAdapter2;
import app.common.Action;
import app.common.FileType;
import app.database.QuickAccessTable;
import app.explorer.DateKey;
import app.explorer.MenuEntry;
import app.explorer.QuickAccessEntry;
import app.explorer.RecordEntry;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.InputDialogs;
import app.files.StoragePaths;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.model.FolderColor;
import app.model.LibraryType;
import app.model.LibraryType2;
import app.model.LocationType;
import app.model.NavAction;
import app.model.Toggleable;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;
import com.torvazo.common.comps.DividerExpander;
import com.torvazo.common.comps.ExpanderLayout;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseExplorerFragment implements Toggleable,
                                                                 TimelineController.Listener {

	/**
	 * Static, so it is shared by every instance. It is set in onStart, cleared in onStop, and read
	 * through isStarted.
	 */
	private static boolean started;

	/**
	 * Created in onCreate but registered only between onStart and onStop. It reacts solely to the
	 * RELOAD_STORAGE action, and reloads only the cards.
	 */
	private BroadcastReceiver reloadReceiver;

	private ListView cardsList;
	private Button analyzeButton;
	private GridView optionsGrid;
	private ExpanderLayout recentExpander;
	private RecyclerView recentRecycler;
	private TextView recentText;
	private TextView selectionText;
	private DividerExpander optionsDivider;

	private final QuickAccessTable accessStore = QuickAccessTable.getInstance();

	/**
	 * Backing list for cardsAdapter, holding only RecordEntry items: one per volume that has
	 * stats, plus one per USB device. The duplicate check in addUsbDevice relies on that when it
	 * casts.
	 */
	private final List cards = new ArrayList();
	/**
	 * Backing list for optionsAdapter: library shortcuts come first, then one entry per stored
	 * local quick-access folder in table order.
	 */
	private final List optionItems = new ArrayList();

	private FolderColor storageState;
	/**
	 * Last observed recycle-bin setting; onNavigate compares against it to decide whether the
	 * navigation menu must be rebuilt.
	 */
	private boolean recycleBinEnabled;

	/**
	 * Resource ids read from theme attributes in onCreate; a missing attribute leaves 0.
	 * buildLocalItem and the ROOT shortcut pass them to setCount.
	 */
	private int smallIconColor;
	private int brokenSmallIconColor;
	private FileListAdapter cardsAdapter;
	private HomeListAdapter optionsAdapter;
	private TimelineController recentManager;

	/**
	 * Turns a stored quick-access row into a grid item. The stored name "internal_storage" is
	 * shown as the localized internal-card label. A folder icon result of 0 selects the
	 * broken-link badge and the broken color instead of the normal link pair. The path goes into
	 * the "explorer-current" extra, which navigation and the edit and remove dialogs read back.
	 */
	private MenuEntry buildLocalItem(final QuickAccessEntry entry) {
		String name = entry.getName();
		if ("internal_storage".equals(name))
			name = getStringResource(R.string.internal_card);
		final StorageFile dir = new StorageFile(entry.getPath());
		final FolderColor folderColor = adManager.getFolderIcon();
		final int smallIcon = folderColor.getFolderIcon(dir, folderColor.getIconRes(false));
		final MenuEntry item = new MenuEntry(LibraryType.LOCAL_ACCESS, name, null, 0);
		item.setIconRes(smallIcon);
		item.setColor(smallIcon != 0 ? R.drawable.ic_link : R.drawable.ic_broken_link);
		item.setCount(smallIcon != 0 ? smallIconColor : brokenSmallIconColor);
		item.getExtras().putString("explorer-current", dir.getAbsolutePath());
		return item;
	}

	/**
	 * The cards come first, and loadCards may start a USB scan. The options grid is rebuilt next,
	 * and then the timeline reload is restarted.
	 */
	private void reloadAll() {
		loadCards();
		loadOptions();
		resetRecent();
	}

	/**
	 * Adds nothing when storageStats returns null for the path. The usage text shows pair.max,
	 * then pair.min, and progress is pair.max as a percentage of pair.min. For example, max 30 and
	 * min 120 give 120 / 100 = 1.2, then 30 / 1.2 = 25.
	 */
	private void addVolumeCard(final StorageFile dir, final int iconRes,
	                           final String label) {
		final String path = dir.getAbsolutePath();
		final LongRange pair = FileUtils.storageStats(path);
		if (pair == null) return;
		final String usage = FileUtils.formatSizeIn(pair.max, AppUtils.sharedTask,
				AppUtils.defaultColumnCount) + " / " + FileUtils.formatSizeIn(pair.min, AppUtils.sharedTask, AppUtils.defaultColumnCount);
		final int progress = (int) (pair.max / (pair.min / 100d));
		final RecordEntry backBone = new RecordEntry(LibraryType.LOCAL_ACCESS,
				iconRes, label, progress, usage);
		backBone.getExtras().putString("explorer-current", path);
		cards.add(backBone);
	}

	/**
	 * The mounted flag comes from each root, even when addVolumeCard skipped that root for lacking
	 * stats. The USB scan runs only when no root reports being mounted, and its cards arrive
	 * later, after this notify.
	 */
	private void loadCards() {
		cards.clear();
		final StorageRoot[] roots = StorageUtils.getVolumes(getContext());
		boolean mountedFound = false;
		for (final StorageRoot root : roots) {
			addVolumeCard(root.getFile(), AppUiHelper.getStorageIcon(root), root.getLabel());
			if (root.isMounted()) mountedFound = true;
		}
		cardsAdapter.notifyDataSetChanged();
		if (!mountedFound)
			scanUsbDevices();
	}

	/**
	 * LOCAL_ACCESS is skipped here because those items come from the table loop below. RECYCLE_BIN
	 * appears only while the recycle bin is enabled. ROOT gets the folder icon with a slash badge,
	 * and DOWNLOAD carries the downloads directory path, which ensureDownloadsDir supplies.
	 * FTP_SERVER is retitled. Any other type with a media type carries that type and its title for
	 * the media chooser.
	 */
	private void loadOptions() {
		optionItems.clear();
		for (final LibraryType target : LibraryType.getAll()) {
			if (target == LibraryType.LOCAL_ACCESS) continue;
			if (target == LibraryType.RECYCLE_BIN && !adManager.isEnabledRecycleBin()) continue;

			final MenuEntry item = new MenuEntry(getContext(), target);

			if (target == LibraryType.ROOT) {
				item.setIconRes(adManager.getFolderIcon().getIconRes(true))
						.setColor(R.drawable.ic_slash).setCount(smallIconColor);
			} else if (target == LibraryType.DOWNLOAD) {
				final StorageFile downloadsDir = StoragePaths.ensureDownloadsDir();
				item.getExtras().putString("explorer-current",
						downloadsDir.getAbsolutePath());
			} else if (target == LibraryType.FTP_SERVER) {
				item.setTitle(getStringResource(R.string.view_on_pc));
			} else {
				final FileType mediaType = target.getMediaType();
				if (mediaType != null) {
					item.getExtras().putInt("media-type", mediaType.value);
					item.getExtras().putString("media-title", item.getTitle());
				}
			}
			optionItems.add(item);
		}
		// accessStore.getAll returns a raw list, so the entries are cast unchecked.
		for (final QuickAccessEntry entry : (List<QuickAccessEntry>) accessStore.getAll(LocationType.LOCAL)) {
			final MenuEntry miniMenu = buildLocalItem(entry);
			optionItems.add(miniMenu);
		}
		optionsAdapter.notifyDataSetChanged();
		// Re-measured after the notify, so the divider sees the grid's new item count.
		optionsDivider.measureHeights();
	}

	/**
	 * Devices are enumerated on the calling thread, and an empty result starts no thread. The
	 * worker stops before the next device once the fragment is destroyed, so a device already
	 * being probed still finishes.
	 */
	private void scanUsbDevices() {
		final UsbMassStorageDevice[] devices = UsbMassStorageDevice
				.getMassStorageDevices(getContext());
		if (devices.length == 0) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final UsbMassStorageDevice device : devices) {
					if (isDestroyed()) break;
					addUsbDevice(device);
				}
			}
		}).start();
	}

	/**
	 * The path is read before the dialog opens. On accept, the table row is deleted by that path
	 * and the same item object is removed from the grid list.
	 */
	private void confirmRemoveAccess(final MenuEntry item) {
		final String path = item.getExtras().getString("explorer-current");
		DialogUtils.showAcceptDialog(ExtendedAlertDialog.createWithMessage(getContext(),
				item.getTitle(), getStringResource(R.string.sure_to_delete_this_access)), new Action.BooleanAction() {
			@Override
			public boolean execute() {
				accessStore.delete(LocationType.LOCAL, path);
				optionItems.remove(item);
				optionsAdapter.notifyDataSetChanged();
				optionsDivider.measureHeights();
				clearSearch();
				return true;
			}
		});
	}

	/**
	 * A null item means add mode with empty fields. Otherwise the item's trimmed title and stored
	 * path pre-fill the dialog and act as the "unchanged" values during validation. The BiConsumer
	 * handles folder browsing, and the BiPredicate validates and saves. The predicate shows a
	 * message and returns false on the first failing check, and returns true once saved.
	 */
	private void editAccess(final MenuEntry item) {
		final String title;
		final String currentName;
		final String defaultPath;

		if (item != null) {
			title = getStringResource(R.string.update_fast_access);
			currentName = item.getTitle().trim();
			defaultPath = item.getExtras().getString("explorer-current");
		} else {
			title = getStringResource(R.string.add_fast_access);
			currentName = null;
			defaultPath = null;
		}

		InputDialogs.showDefaultNamePathPair(getContext(), title, currentName,
				defaultPath, new Action.BiConsumer() {

					@Override
					public void accept(final Object first, final Object second) {
						onNameEntered((String) first, (Action.BiConsumer) second);
					}

					public void onNameEntered(final String enteredName,
					                          final Action.BiConsumer callback) {
						pickerHelper.pickFolder(getStringResource(R.string.creating_fast_access), enteredName,
								new Action.Consumer() {
									public void onPathPicked(String resolvedPath) {
										// A null path ends the pick without calling back into the
										// dialog.
										if (resolvedPath == null) return;
										// In add mode the picked folder's own name is offered as
										// the entry name. In edit mode null is passed along with
										// the path.
										final String finalName = currentName == null
												? new StorageFile(resolvedPath).getName() : null;
										callback.accept(finalName, resolvedPath);
									}

									@Override
									public void accept(final Object value) {
										onPathPicked((String) value);
									}
								});
					}
				}, new Action.BiPredicate() {
					public boolean validateEntry(final String name, final String path) {
						if (AppUtils.isBlank(name)) {
							showMessage(getStringResource(R.string.invalid_name));
							return false;
						}
						// This comparison ignores case, so renaming "Music" to "music" while
						// editing passes. In add mode currentName is null, equalsIgnoreCase(null)
						// is false, and so any stored name blocks the entry.
						if (!name.equalsIgnoreCase(currentName) && accessStore.containsName(LocationType.LOCAL, name)) {
							showMessage(getStringResource(R.string.access_name_already_used));
							return false;
						}
						// The typed path must resolve to an existing directory. Its absolute form
						// is what gets compared and stored.
						final StorageFile dir = FileUtils.existingDir(path);
						if (dir == null) {
							showMessage(getStringResource(R.string.invalid_path));
							return false;
						}
						final String resolvedPath = dir.getAbsolutePath();
						// This is the same rule as for names, applied to the resolved path against
						// the path being edited.
						if (!resolvedPath.equalsIgnoreCase(defaultPath) &&
								accessStore.containsPath(LocationType.LOCAL, resolvedPath)) {
							showMessage(getStringResource(R.string.access_already_exists));
							return false;
						}

						final QuickAccessEntry entry =
								new QuickAccessEntry(LocationType.LOCAL,
										resolvedPath, name, null);
						if (item != null) {
							// This check is case-sensitive, unlike the duplicate check above. Only
							// an identical path updates the row in place; any other path deletes
							// the old path's row and inserts a new one. The existing grid item
							// keeps its icon, and only its title and path extra change.
							if (resolvedPath.equals(defaultPath)) {
								accessStore.update(entry);
							} else {
								accessStore.delete(LocationType.LOCAL, defaultPath);
								accessStore.insert(entry);
							}
							item.setTitle(name);
							item.getExtras().putString("explorer-current", resolvedPath);
						} else {
							accessStore.insert(entry);
							final MenuEntry miniMenu = buildLocalItem(entry);
							optionItems.add(miniMenu);
						}
						optionsAdapter.notifyDataSetChanged();
						optionsDivider.measureHeights();
						clearSearch();
						return true;
					}

					@Override
					public boolean test(final Object name, final Object path) {
						return validateEntry((String) name, (String) path);
					}
				});
	}

	/**
	 * Expanded shows the recycler and hides the summary; collapsed does the reverse. The body
	 * stays visible either way, so the summary can show. The summary text is built only when
	 * collapsed, from the controller's item count with singular and plural resources.
	 */
	private void setRecentVisible(boolean visible) {
		recentRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
		recentText.setVisibility(visible ? View.GONE : View.VISIBLE);
		recentExpander.getLinearLayoutBody().setVisibility(View.VISIBLE);
		if (visible) return;
		final int count = recentManager.countItems();
		final String text = AppUtils.formatQuantity(getContext(), count, R.string.file, R.string.files);
		recentText.setText(text);
	}

	/**
	 * Runs on the scanner thread. A failed init returns early, and the finally block still closes
	 * the device. An empty partition list makes get(0) throw, which the outer catch absorbs. The
	 * card is built from the figures read before close.
	 */
	private void addUsbDevice(final UsbMassStorageDevice device) {
		try {
			try {
				/* before interacting with a device you need to call init() */
				device.init();
			} catch (final IllegalStateException e) {
				return;
			}
			/* Only uses the first partition on the device */
			final Partition partition = device.getPartitions().get(0);
			final FileSystem currentFs = partition.getFileSystem();
			new StringBuilder().append("Capacity: ").append(currentFs.getCapacity());
			new StringBuilder().append("Occupied Space: ").append(currentFs.getOccupiedSpace());
			new StringBuilder().append("Free Space: ").append(currentFs.getFreeSpace());
			new StringBuilder().append("Chunk size: ").append(currentFs.getChunkSize());
			String label;
			// UsbDevice.getProductName exists only from API 21; older systems fall back to the
			// device name.
			if (Build.VERSION.SDK_INT >= 21) {
				label = device.getUsbDevice().getProductName();
			} else {
				label = device.getUsbDevice().getDeviceName();
			}
			final long capacity = currentFs.getCapacity();
			final long occupiedSpace = currentFs.getOccupiedSpace();
			// Occupied space as a percentage of capacity: capacity 8000 gives 80 per percent, so
			// 2000 occupied gives 25.
			final int progress = (int) (occupiedSpace / ((double) capacity / 100D));
			final String usageInfo = FileUtils.formatSizeIn(occupiedSpace, AppUtils.sharedTask,
					AppUtils.defaultColumnCount) + " / " +
					FileUtils.formatSizeIn(capacity, AppUtils.sharedTask, AppUtils.defaultColumnCount);
			final RecordEntry entry = new RecordEntry(LibraryType.USB_OTG,
					R.drawable.ic_usb, label, progress, usageInfo);
			entry.getExtras().putInt("usb-device-id",
					device.getUsbDevice().getDeviceId());
			entry.getExtras().putString("usb-device-name", label);
			// The card is added inside the posted runnable rather than by the worker directly. It
			// is dropped when the fragment is already destroyed, or when a USB card with the same
			// device id exists from an earlier scan.
			messenger.post(new Runnable() {
				@Override
				public void run() {
					if (isDestroyed()) return;
					boolean found = false;
					for (final RecordEntry record : new ArrayList<RecordEntry>(cards)) {
						if (record.getProtocol() == LibraryType.USB_OTG &&
						    record.getExtras().getInt("usb-device-id") ==
						    device.getUsbDevice().getDeviceId()) {
							found = true;
							break;
						}
					}
					if (!found) {
						cards.add(entry);
						cardsAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (final Exception e) {
			new StringBuilder().append("Unable init device: ").append(device);
		} finally {
			// the device is released on every path
			try {
				device.close();
			} catch (final RuntimeException rte) {
			}
		}
	}

	/**
	 * A timeline section opens the RECENT library for that day, passed as epoch milliseconds.
	 */
	@Override
	public void onSectionLoaded(final DateKey key) {
		final Bundle extras = new Bundle();
		extras.putLong("explorer-recent-day", key.getDate().getTime());
		navigateTo(LibraryType.RECENT, extras);
	}

	/**
	 * Gathers checked items across every timeline adapter and sums their selectable counts; for
	 * example, 3 checked of 10 gives "Selection (3/10)" in the left header. The lower menu bar
	 * shows only enabled actions for the selection, and is cleared when nothing is selected or
	 * that preference is off.
	 */
	@Override
	public void onChanged() {
		if (!isReady()) return;
		final List allAdapters = recentManager.getAdapters();
		final List<BrowsableItem> selectedItems = new ArrayList<>();
		int count = 0;
		for (final MediaChooserAdapter2 adapter : (List<MediaChooserAdapter2>) allAdapters) {
			selectedItems.addAll(adapter.getCheckedItems());
			count += adapter.countSelectable();
		}
		if (!selectedItems.isEmpty()) {
			final String selectionLabel = getStringResource(R.string.selection) +
					" (" + selectedItems.size() + '/' + count + ')';
			selectionText.setText(selectionLabel);
			setHeaderLeft(selectionText);
		} else setHeaderLeft(null);
		if (!selectedItems.isEmpty() && adManager.isExpUseLowerMenuBar()) {
			final BrowsableItem[] targetItems = selectedItems.toArray(new BrowsableItem[0]);
			setItems(ChooserActions.filterEnabled(fileLoader.getActions(targetItems)));
		} else clearHeader();
	}

	/**
	 * Shows the action list for one file, titled with its base name.
	 */
	@Override
	public void onFileSelected(final BrowsableItem target) {
		final List items = fileLoader.getActions(target);
		ChooserActions.showItemActions(getContext(), target.getBaseName(), items);
	}

	/**
	 * When collapsed, the summary is rebuilt so its count reflects the empty result.
	 */
	@Override
	public void onEmpty() {
		recentExpander.showEmptyContent();
		if (!recentExpander.isExpanded())
			refreshRecentVisibility();
	}

	/**
	 * The saved recycle-bin flag is compared before it is overwritten, so the navigation menu is
	 * rebuilt only when the setting has changed since the last check.
	 */
	@Override
	protected void onNavigate(final NavAction action) {
		reloadAll();
		if (recycleBinEnabled != adManager.isEnabledRecycleBin()) {
			final Activity activity = getHostActivity();
			if (activity instanceof MainActivity)
				((MainActivity) activity).reloadNavMenu();
		}
		storageState = adManager.getFolderIcon();
		recycleBinEnabled = adManager.isEnabledRecycleBin();
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		// Rebinds the timeline rows so they pick up the new configuration.
		recentManager.getAdapter2().notifyDataSetChanged();
	}

	/**
	 * The adapters are created over the card and option lists before any view exists. Later loads
	 * then just mutate those lists and notify. The receiver is only constructed here; onStart
	 * registers it.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TypedArray attrs = getContext().obtainStyledAttributes(new int[]{
				R.attr.smallIconColor, R.attr.brokenSmallIconColor});
		smallIconColor = attrs.getResourceId(0, 0);
		brokenSmallIconColor = attrs.getResourceId(1, 0);
		attrs.recycle();
		storageState = adManager.getFolderIcon();
		recycleBinEnabled = adManager.isEnabledRecycleBin();
		cardsAdapter = new FileListAdapter(getContext(), cards);
		optionsAdapter = new HomeListAdapter(getContext(), optionItems);
		reloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.torvazo.fsexplorer.RELOAD_STORAGE".equals(intent.getAction()))
					loadCards();
			}
		};
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		cardsList = rootView.findViewById(R.id.listViewCards);
		analyzeButton = rootView.findViewById(R.id.buttonAnalyze);
		optionsGrid = rootView.findViewById(R.id.gridViewOpts);
		recentExpander = rootView.findViewById(R.id.expanderLayoutRecent);
		recentRecycler = rootView.findViewById(R.id.recyclerViewRecent);
		recentText = rootView.findViewById(R.id.textViewRecent);
		optionsDivider = rootView.findViewById(R.id.dividerExpanderOpts);
		if (wideLayout) {
			// Layout direction 0 is ViewCompat.LAYOUT_DIRECTION_LTR, forcing left-to-right cards
			// in the wide layout.
			ViewCompat.setLayoutDirection(cardsList, 0);
		}
		ViewBuilder.applyGridColumns(optionsGrid);
		cardsList.setAdapter(cardsAdapter);
		cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView list, final View view,
			                        final int position, final long id) {
				// Card extras carry either an "explorer-current" path or USB id and name, matching
				// the card's protocol.
				final RecordEntry entry = (RecordEntry) list.getItemAtPosition(position);
				navigateTo(entry.getProtocol(), entry.getExtras());
			}
		});
		analyzeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(final View view) {
				Bundle extras = new Bundle();
				extras.putString("file-path", "/");
				// The analyzer opens at the filesystem root "/" covering all library types.
				extras.putSerializable("library-type", LibraryType2.ALL);
				navigateTo(LibraryType.ANALYZER, extras);
			}
		});
		optionsGrid.setAdapter(optionsAdapter);
		optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView parent, final View view,
			                        final int position, final long id) {
				final MenuEntry item = (MenuEntry) parent.getItemAtPosition(position);
				navigateTo(item.getType(), item.getExtras());
			}
		});
		// Built-in shortcuts only toast their title; quick-access items offer Update (index 0) or
		// Remove (index 1). Returning true consumes the long press, so the click listener does not
		// also fire.
		optionsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView parent, final View view,
			                               final int position, final long id) {
				final MenuEntry item = (MenuEntry) parent.getItemAtPosition(position);
				if (item.getType() != LibraryType.LOCAL_ACCESS) {
					ViewBuilder.showToast(getContext(), item.getTitle());
				} else {
					final ExtendedAlertDialog dialogBuilder = ExtendedAlertDialog.create(getContext(), item.getTitle());
					final List choices = new ArrayList();
					choices.add(getStringResource(R.string.update));
					choices.add(getStringResource(R.string.remove));
					DialogUtils.showChoiceDialogNoIndex(dialogBuilder, choices,
							new Action.Matcher2() {
								public boolean handleChoice(final Integer index) {
									if (index == 0) editAccessFromMenu(item);
									else if (index == 1) confirmRemoveAccess(item);
									return true;
								}

								@Override
								public boolean test(final Object value) {
									return handleChoice((Integer) value);
								}
							});
				}
				return true;
			}
		});
		recentManager = new TimelineController(this, recentRecycler, this);
		recentRecycler.setHasFixedSize(true);
		recentRecycler.setLayoutManager(new LinearLayoutManager(getContext()) {
		});
		recentRecycler.setNestedScrollingEnabled(false);
		recentRecycler.setAdapter(recentManager.getAdapter2());
		selectionText = ViewBuilder.createSelectionLabel(getContext());
		selectionText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(final View view) {
				recentManager.showSelectionMenu(selectionText);
			}
		});
		// Restores the expanded state that onDestroyView saves.
		recentExpander.setExpanded(adManager.isHomeRecentExp());
		recentExpander.setOnExpanderStateChangedListener(new ExpanderLayout.ExpanderStateListener() {
			@Override
			public void onExpandedChanged(boolean expanded) {
				setRecentVisible(expanded);
			}
		});
		recentText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(final View view) {
				recentExpander.setExpanded(true);
			}
		});
		// Syncs the recycler and summary visibility with the restored expander state before any
		// expand event arrives.
		refreshRecentVisibility();
		// The cap is twice 100 dp in pixels, so on a density-2 screen 100 dp is 200 px and the cap
		// is 400 px.
		final int maxSize = AppUtils.dpToPx(getAppResources(), 100) * 2;
		optionsDivider.setExpandableView(optionsGrid, maxSize, -2);
		// The divider follows the view lifecycle rather than the fragment's, so it is tied to this
		// view instance.
		getViewLifecycleOwner().getLifecycle().addObserver(optionsDivider);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Releases the timeline controller created in onCreateView.
		recentManager.release();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Both are checked because the view may never have been created; the expander state is
		// saved for the next onCreateView.
		if (adManager != null && recentExpander != null) {
			adManager.setHomeRecentExp(recentExpander.isExpanded());
			adManager.commit2();
		}
		super.onDestroyView();
	}

	@Override
	public void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Column count depends on window size, so it is recomputed when multi-window mode changes.
		ViewBuilder.applyGridColumns(optionsGrid);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timeline cache is paused while the fragment is not resumed and unpaused in onResume,
		// which also refreshes the adapters.
		recentManager.getCache().setPaused(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		recentManager.getCache().setPaused(false);
		recentManager.refreshAdapters();
	}

	@Override
	public void onStart() {
		super.onStart();
		final IntentFilter filter = new IntentFilter("com.torvazo.fsexplorer.RELOAD_STORAGE");
		// Registration is paired with unregisterReceiver in onStop, so storage reloads arrive only
		// while started.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadReceiver, filter);
		started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
	}

	@Override
	public boolean isAvailable() {
		// Leaving selection mode consumes the call and returns true; with no selection it returns
		// false.
		if (recentManager.isSelectMode()) {
			recentManager.setSelectMode(false);
			return true;
		} else return false;
	}

	@Override
	public void onLoadingChanged(final boolean isLoading) {
		recentExpander.setLoading(isLoading);
		// After a load finishes, the collapsed summary is rebuilt so its count is current.
		if (!isLoading) refreshRecentVisibility();
	}

	private void addFastAccess() {
		editAccess(null);
	}

	private void resetRecent() {
		recentManager.startLoading();
	}

	public static boolean isStarted() {
		return started;
	}

	private void refreshRecentVisibility() {
		setRecentVisible(recentExpander.isExpanded());
	}

	private void editAccessFromMenu(final MenuEntry item) {
		editAccess(item);
	}

	@Override
	public void onPrepare2() {
		// Rebuilds only the shortcut grid, leaving the cards and the timeline untouched.
		loadOptions();
	}

	@Override
	protected void onFirstShow() {
		// The popup is rebuilt on every click, so it always reflects current settings. It holds
		// Reload and Add fast access. When the lower menu bar is off, it also lists actions for
		// all timeline items, since onChanged does not show them in that mode.
		addMoreMenuItem(true, true, new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(final View view) {
				final List headers = new ArrayList();
				final ItemGroup groupItem = new ItemGroup();
				final Drawable iconRes = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
				groupItem.getChildren().add(new app.browser.MenuEntry(iconRes, getStringResource(R.string.reload),
						new Action() {
							@Override
							public void execute() {
								reloadAll();
							}
						}));
				final Drawable addIconRes = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_add);
				groupItem.getChildren().add(new app.browser.MenuEntry(addIconRes, getStringResource(R.string.add_fast_access),
						new Action() {
							@Override
							public void execute() {
								addFastAccess();
							}
						}));
				headers.add(groupItem);
				if (!adManager.isExpUseLowerMenuBar()) {
					final ItemGroup actionsGroup = new ItemGroup("");
					final BrowsableItem[] allItems = recentManager.getAllItems();
					final List items = fileLoader.getActions(allItems);
					ChooserActions.addActionItems(getContext(), actionsGroup, items);
					headers.add(actionsGroup);
				}
				DropDownPopups.showAtDefault(DropDownPopups.createPopup(getContext(), headers), view);
			}
		});
	}

	/**
	 * The hints are ignored; any unhandled reload restarts the timeline load.
	 */
	@Override
	protected void logUnhandledReload(final String... updateHints) {
		resetRecent();
	}

}
