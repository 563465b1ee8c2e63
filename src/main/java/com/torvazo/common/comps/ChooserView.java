package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.common.ActivationState;
import app.common.Action;
import app.common.ChooserDesign;
import app.common.LoadState;
import app.common.ResettableIterator;
import app.common.SelectionMode;
import app.common.SortOrder;
import app.common.ThumbnailCache;

import app.browser.BrowsableItem;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.ToggleState;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DrawableIds;
import app.files2.DropDownPopups;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import app.files2.LayoutIds;
import app.files2.ListOrGridView;
import app.files2.ResourceAttrs;
import app.files2.StringIds;
import app.files2.StyleableIds;
import app.files2.ViewIds;

import chooser.ChooserAdapter;

import com.torvazo.common.beans.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ChooserView extends RelativeLayout {

	public interface ItemExploreListener {}
	public interface TagLongClickListener {
		public void onTagLongClick(View tag, MenuItem item);
	}
	public interface DoneListener {}
	public interface DoneStateListener {
		public void onDoneStateChanged(LoadState state);
	}
	public interface ProgressListener {
		public void onProgress(ToggleState cancelToken);
	}
	public interface SearchTagClickListener {
		public void onSearchTagClick(BrowsableItem searchBaseItem);
	}
	public interface ScrollChangedListener {
		void onScrollChanged(int firstVisiblePosition, int topOffset);
	}
	public interface FilteringListener {}
	public interface LoadListener {}
	
	private class ListLoaderThread extends LoaderThread {
		private ProgressListener listener;

		public ListLoaderThread(ProgressListener listener) {
			this.listener = listener;
		}
		
		private List filterItems(List prevItems) {
			int i;
			List items = new ArrayList();
			BrowsableItem[] childs = null;
			try {
				childs = currentItem.listChildren(cancelToken);
				loadFailed = false;
			} catch (Exception ioe) {
				loadFailed = true;
			}
			if (childs == null) return items;
			sortItems(childs);
			String[] filters = null;
			if (fileFilter != null)
				filters = fileFilter.split(",");
			nextItem:
			for (i = 0; i < childs.length; i++) {
				if (listener != null) { 
					listener.onProgress(cancelToken);
				}
				if (cancelToken.isEnabled()) {
					break;
				}
				BrowsableItem item = childs[i];
				if (item.isMarked() || (item.isHiddenFile() && !showHidden)) continue;
				boolean isDir = item.isDirectory();
				if (showOnlyDirs && !isDir) continue;
				if (!isDir && filters != null) {
					boolean accept = false;
					for (String filter : filters) {
						if (filter.trim().equalsIgnoreCase(item.getExtension())) {
							accept = true;
							break;
						}
					}
					if (!accept) continue nextItem;
				}
				int index = prevItems.indexOf(item);
				if (index >= 0) {
					final BrowsableItem prevItem = (BrowsableItem) prevItems.get(index);
					item.setVisible(prevItem.isVisible());
					item.setChecked(prevItem.isChecked());
				}
				items.add(item);
			}
			return items;
		}

		@Override
		public void run() {
			if (currentItem == null) return;
			handler.obtainMessage(MSG_STARTING_UPDATE).sendToTarget();
			List items;
			try {

				final List snapshot = new ArrayList();
				final CountDownLatch copied = new CountDownLatch(1);
				handler.post(new Runnable() {
					@Override
					public void run() {
						snapshot.addAll(adapter.getItems());
						copied.countDown();
					}
				});
				try {
					copied.await();
				} catch (InterruptedException e) {
					return;
				}
				items = snapshot;
				
				Search search = currentItem.getSearch();
				if (search != null) {
					for (Object obj : items) {
						if (listener != null) { 
							listener.onProgress(cancelToken);
						}
						if (cancelToken.isEnabled()) {
							break;
						}
						final BrowsableItem item = (BrowsableItem) obj;
						if (!item.exists2()) {
							handler.obtainMessage(MSG_REMOVE_ITEM, item).sendToTarget();
						}
					}
				} else {
					items = filterItems(items);
					if (!cancelToken.isEnabled())
						handler.obtainMessage(MSG_DONE_UPDATE, items).sendToTarget();
				}
			} finally {
				handler.obtainMessage(MSG_FINISH_UPDATE).sendToTarget();
			}
		}
	}

	private class ExploreLoaderThread extends LoaderThread {
		
		private final BrowsableItem directory;
		private final List paths;
		private Search search;

		private ExploreLoaderThread(BrowsableItem item, String... paths) {
			this.directory = item;
			this.paths = paths != null ? Arrays.asList(paths) : new ArrayList();
			firstSelectedIndex = -1;
			loadFinished = false;
			hasNoChildren = false;
			loadFailed = false;
			loadCompleted = false;
			searchActive = false;
		}
		
		private void collectChildren(BrowsableItem location, List items) throws Exception {
			BrowsableItem[] childs = location.listChildren(cancelToken);
			if (childs == null) return;
			sortItems(childs);
			
			int i, selIndex = 0;
			String[] filters = null;
			if (fileFilter != null)
				filters = fileFilter.split(",");
			nextItem:
			for (i = 0; i < childs.length; i++) {
				if (cancelToken.isEnabled())
					break;
				final BrowsableItem item = childs[i];
				if (item.isMarked() || (item.isHiddenFile() && !showHidden)) continue;
				boolean isDir = item.isDirectory();
				if (showOnlyDirs && !isDir) continue;
				if (!isDir && filters != null) {
					boolean accept = false;
					for (String filter : filters) {
						if (filter.trim().equalsIgnoreCase(item.getExtension())) {
							accept = true;
							break;
						}
					}
					if (!accept) continue nextItem;
				}
				if (search != null) {
					if (isDir) {
						collectChildren(item, items);
					}
					boolean matches = search.matches(item);
					if (matches) 
						;
					else continue;
				} else {
					if (paths.contains(item.getIdentity())) {
						if (firstSelectedIndex == -1)
							firstSelectedIndex = selIndex;
						item.setFavorite(true);
					} 
				}
				if (items != null)
					items.add(item);
				else
					handler.obtainMessage(MSG_ADD_ITEM, item).sendToTarget();
				selIndex++;
			}
		}

		@Override
		public void run() {
			try {
				handler.obtainMessage(MSG_START_DIR, directory).sendToTarget();
				if (cancelToken.isEnabled()) return;
				if (!directory.isDirectory()) {
					return;
				}
				search = directory.getSearch();
				searchActive = search != null;
				if (genTags) {
					List parents = new ArrayList();
					List outsideRootStates = new ArrayList();
					BrowsableItem temp = directory;
					while (temp != null) {
						if (cancelToken.isEnabled()) return;
						boolean outsideRoot = isOutsideRoot(temp);
						if (outsideRoot || genDisabledTags) {
							parents.add(temp);
							outsideRootStates.add(outsideRoot);
						} else break; 
						temp = temp.getParent2();
					}
					for (int j = parents.size() - 1; j >= 0; j--) {
						BrowsableItem item = (BrowsableItem) parents.get(j);
						handler.obtainMessage(MSG_ADD_MENU_ITEM, (Boolean) outsideRootStates.get(j) ? 1 : 0, j == 0 && search == null ? 1 : 0, 
							item)
							.sendToTarget();
					}
					if (search != null) {
						String title = !AppUtils.isBlank(search.getQuery()) ? search.getQuery() : getContext().getString(StringIds.search);
						MenuItem searchItem = new MenuItem(title, searchIconRes);
						if (searchTagClickListener != null)
							searchItem.setListener(new DebouncedClickListener() {
								@Override
								public void onDebouncedClick(View v) {
									searchTagClickListener.onSearchTagClick(directory);
								}
							});
						else searchItem.setEnabled(false);
						handler.obtainMessage(MSG_ADD_MENU_ITEM, searchItem)
							.sendToTarget();
					}
					if (cancelToken.isEnabled()) return;
				}
				if (!directory.exists2()) {
					hasNoChildren = !directory.exists2();
					return;
				}
				try {
					ResettableIterator iterator;
					if (search != null && (iterator = search.getListener()) != null) {
						iterator.reset();
						while (iterator.hasNext()) {
							if (cancelToken.isEnabled()) {
								iterator.cancel();
								return;
							}
							BrowsableItem item = null;
							try {
								item = (BrowsableItem) iterator.next();
								if (item != null)
									handler.obtainMessage(MSG_ADD_ITEM, item).sendToTarget();
							} catch (IndexOutOfBoundsException ibe) {
								break;
							}
						}
					} else {
						List items;
						if (search == null)
							items = new ArrayList();
						else items = null;

						collectChildren(directory, items);

						if (items != null && !cancelToken.isEnabled())
							handler.obtainMessage(MSG_DONE_UPDATE, items).sendToTarget();
					}
					loadCompleted = !cancelToken.isEnabled();
				} catch (Exception ioe) {
					loadFailed = true;
				}
			} finally {
				loadFinished = cancelToken.isEnabled();
				handler.obtainMessage(MSG_FINISH_DIR).sendToTarget();
			}
		}
	}

	private abstract class LoaderThread extends Thread {

		protected final ToggleState cancelToken = new ToggleState();

		public void cancel() {
			cancelToken.setEnabled(true);
		}

	}
	
    private static final String TAG = ChooserView.class.getName();
	private static final int MSG_ADD_MENU_ITEM = 1;
	private static final int MSG_ADD_ITEM = 2;
	private static final int MSG_FINISH_DIR = 3;
	private static final int MSG_STARTING_UPDATE = 4;
	private static final int MSG_REMOVE_ITEM = 5;
	private static final int MSG_DONE_UPDATE = 6;
	private static final int MSG_FINISH_UPDATE = 7;
	private static final int MSG_START_DIR = 0;
	
	private final Handler handler = new Handler() {
		
		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADD_MENU_ITEM: {
				final Object item = msg.obj;
				if (item instanceof BrowsableItem) {
					final boolean isOutsideRoot = msg.arg1 == 1;
					final boolean isLast = msg.arg2 == 1;
					if (useSubHeaderLayout) {
						addPathItem((BrowsableItem) item, isOutsideRoot);
						if (!isLast)
							addSeparator();
					}
				} else {
					if (useSubHeaderLayout)
						addActionView((MenuItem) item);
				}
				break;
			}
			case MSG_ADD_ITEM: {
				BrowsableItem item = (BrowsableItem) msg.obj;
				adapter.getItems().add(item);
				adapter.notifyDataSetChanged();
				if (searchActive && adapter.getItems().size() == 1)
					getCurrentAbsListView().setVisibility(View.VISIBLE);
				break;
			}
			case MSG_START_DIR: {
				final BrowsableItem newItem = (BrowsableItem) msg.obj;
				setLoading(true);
				setDoneState(LoadState.LOADING);
				if (pendingItem != null && newItem.equals(pendingItem)) {
					pendingItem = null;
				} else {
					if (displayedItem != null && !newItem.equals(displayedItem)) {
						history.add(displayedItem);
						for (; history.size() > histMaxSize; ) {
							history.remove(0);
						}
						historyPositions.put(displayedItem.getIdentity(), firstVisibleItem);
					}
				}
				getAdapter().getItems().clear();
				getAdapter().notifyDataSetChanged();
				if (useHeaderLayout)
					header.setTitle(newItem.getBaseName());
				if (useSubHeaderLayout) {
					pathLayout.removeAllViews();
					pathLayout.setVisibility(View.GONE);
				}
				displayedItem = newItem;
								
				break;
			}
			case MSG_FINISH_DIR: {
				if (useSubHeaderLayout) {
					final boolean isPathItemVisible = pathLayout.getChildCount() > 0;
					if (isPathItemVisible && expandSinglePathTag) {
						fillLastPathItem();
					}
					pathLayout.setVisibility(isPathItemVisible ? View.VISIBLE : View.GONE);
					if (isPathItemVisible) {
						pathScrollView.post(new Runnable() {
							@Override
							public void run() {
								pathScrollView.fullScroll(View.FOCUS_RIGHT);
							}
						});
					}
				}
				updateDoneState();
				setLoading(false);
				Integer position;
				if (firstSelectedIndex != -1) {
					position = firstSelectedIndex;
				} else {
					if (displayedItem != null
						&& (position = historyPositions.remove(displayedItem.getIdentity())) != null)
						;				
					else position = 0;
				}
				setScrollPosition(position);
				if (firstSelectedIndex != -1)
					highlightItems();
				loader = null;
				synchronized (loaderLock) {
					loaderLock.notify();
				}
				break;
			}
			case MSG_REMOVE_ITEM: {
				BrowsableItem item = (BrowsableItem) msg.obj;
				adapter.getItems().remove(item);
				adapter.notifyDataSetChanged();
				break;
			}
			case MSG_DONE_UPDATE: {
				List newItems = (List) msg.obj;
				adapter.getItems().clear();
				adapter.getItems().addAll(newItems);
				adapter.notifyDataSetChanged();
				break;
			}
			case MSG_STARTING_UPDATE: {
				setDoneState(LoadState.LOADING);
				break;
			}
			case MSG_FINISH_UPDATE: {
				updateDoneState();
				setLoading(false);
				loader = null;
				synchronized (loaderLock) {
					loaderLock.notify();
				}
				break;
			}
			}
		}
	};
	private ChooserAdapter adapter;
	private String errorText;
	private TextView emptyText;
	private boolean editOnItemLongClick;
	private SearchTagClickListener searchTagClickListener;
	private ScrollChangedListener scrollChangedListener;
	private int tagThemeRes;
	private int separatorRes;
	private int searchIconRes;
	private boolean darkHeader;
	private boolean darkDropDown;
	private int itemLayoutRes;
	
	private ListOrGridView listSwitcher;
	
	private String notFoundText;
	
	public boolean isLoadCompleted() {
		return !loadFailed && loadCompleted;
	}
	
	private String emptyMessage;
	private int doneIconRes;
	private DoneStateListener doneStateListener;
	private TagLongClickListener tagLongClickListener;
	private boolean dontOpenWithSelection = true;
	private boolean openOnItemClick;
	private int histMaxSize = 100;
	private List<BrowsableItem> history = new ArrayList<BrowsableItem>();
	private boolean clearOnUniqueSelect;
	private boolean allowStartSelectionMode = true;
	private int firstVisibleItem;
	private BrowsableItem currentItem;
	private Map<String, Integer> historyPositions = new HashMap<String, Integer>();
	private BrowsableItem rootItem;
	private boolean showOnlyDirs;
	private boolean multiSelect;
	private boolean showDesignControl = true;
	private boolean showOrderControl = true;
	private SortOrder order = SortOrder.DOWN_TIME;	
	private SelectionMode selectionType = SelectionMode.ONLY_FILES;
	private ActivationState selectionMode = ActivationState.AUTO;
	private int firstSelectedIndex;
	private int scrollOffset = -1; 
	private boolean genDisabledTags;
	private BrowsableItem displayedItem;
	private BrowsableItem pendingItem;
	private boolean showHidden;
	private boolean genTags = true;
	private boolean searchActive = true;
	private boolean loadCompleted;
	
	private boolean expandSinglePathTag;

	private boolean loadFinished;
	private boolean hasNoChildren;
	private boolean loadFailed;
	private TextView selectionText;
	private TextView doneText;
	private ImageView designIcon;
	private HeaderLayout header;
	private String fileFilter;
	private LinearLayout footerLayout;
	private ImageView orderIcon;
	private HorizontalScrollView pathScrollView;
	private LinearLayout pathLayout;
	private LinearLayout prepareLayout;
	private boolean useHeaderLayout;
	private boolean useSubHeaderLayout;
	private boolean usePrepareLayout;

	public void setOnScrollChangedListener(final ScrollChangedListener scrollChangedListener) {
		this.scrollChangedListener = scrollChangedListener;
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, 
			final int totalItemCount) {
			ChooserView.this.firstVisibleItem = firstVisibleItem;
			int scrollY = 0;
			if (listSwitcher.getActiveView().getChildCount() > 0) {
				scrollY = -getCurrentAbsListView().getChildAt(0).getTop();
			}
			if (scrollY != scrollOffset) {
				scrollOffset = scrollY;
				if (scrollChangedListener != null)
					scrollChangedListener.onScrollChanged(firstVisibleItem, scrollOffset);
			}
		}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			boolean smoothScrolling = scrollState == SCROLL_STATE_FLING
				|| scrollState == SCROLL_STATE_TOUCH_SCROLL;
			if (smoothScrolling) {
				adapter.getSelectionManager().setPaused(true);
			} else {
				adapter.getSelectionManager().setPaused(false);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private final android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final BrowsableItem item = (BrowsableItem) adapter.getItem(position);
			if (isSelectionActive()) {
				if (isSelectable(item))
					toggleSelection(item);
			} else { 
				if (item.isDirectory()) {
					if (!item.isExpandable())
						open(item);
					else item.onRecycle();
				} else {
					if (selectionType.isNotExplorer() && !openOnItemClick) {
						if (isSelectable(item))
							toggleSelection(item);
					} else {
						item.prepare();
					}
				}
			}
		}
	};

	private final android.widget.AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final BrowsableItem item = (BrowsableItem) adapter.getItem(position);
			if (allowStartSelectionMode
					&& selectionType.isNotExplorer()
					&& selectionMode == ActivationState.ENABLED) {
				setSelectionMode(ActivationState.STARTED);
				if (isSelectable(item))
					toggleSelection(item);
				return true;
			} else if (editOnItemLongClick) {
				return item.canRead();
			} else return false;
		}
	};
	
	private final Object loaderLock = new Object();
	private long highlightTime = 2000;
	private LoaderThread loader;

	public ChooserView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
		
		final TypedArray personalizedAttributes = getContext().obtainStyledAttributes(attrs,
			StyleableIds.ChooserView, defStyle, 0);
		useHeaderLayout = personalizedAttributes.getBoolean(StyleableIds.ChooserView_useHeaderLayout, false);
		useSubHeaderLayout = personalizedAttributes.getBoolean(StyleableIds.ChooserView_useSubHeaderLayout, false);
		usePrepareLayout = personalizedAttributes.getBoolean(StyleableIds.ChooserView_usePrepareLayout, false);
		personalizedAttributes.recycle();
		
		initLayout(null);
	}
	
	public ChooserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initLayout(ThumbnailCache thumbCache) {
		int[] attrs = {
			ResourceAttrs.darkHeader, ResourceAttrs.darkDropDown, ResourceAttrs.chooserBackgroundState,
			ResourceAttrs.subHeaderTag, ResourceAttrs.subHeaderSep, ResourceAttrs.subHeaderSearchTagIcon
		};
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		darkHeader = ta.getBoolean(0, false);
		darkDropDown = ta.getBoolean(1, false);
		itemLayoutRes = ta.getResourceId(2, 0);
		tagThemeRes = ta.getResourceId(3, 0);
		separatorRes = ta.getResourceId(4, 0);
		searchIconRes = ta.getResourceId(5, 0);
		ta.recycle();
		
		LayoutInflater.from(getContext()).inflate(LayoutIds.chooser_view, this);
		header = findViewById(ViewIds.headerLayout);
		designIcon = findViewById(ViewIds.imageViewDesign);
		orderIcon = findViewById(ViewIds.imageViewOrder);
		selectionText = findViewById(ViewIds.textViewSelection);
		doneText = findViewById(ViewIds.textViewDone);
		emptyText = findViewById(ViewIds.textViewEmpty);
		pathScrollView = findViewById(ViewIds.horizontalScrollViewPath);
		pathLayout = findViewById(ViewIds.linearLayoutPath);
		prepareLayout = findViewById(ViewIds.linearLayoutPrepare);
		final ListView listView = findViewById(ViewIds.listViewItems);
		final GridView gridView = findViewById(ViewIds.gridViewItems);
		footerLayout = findViewById(ViewIds.linearLayoutFooter);
		ItemLayout itemLayout = new ItemLayout(getContext(), LayoutIds.chooser_list_item,
				LayoutIds.chooser_grid_item, itemLayoutRes); 
		listSwitcher = new ListOrGridView(listView, gridView);
		if (AppUtils.isRtlContext(getContext())) {
			ViewCompat.setLayoutDirection(this, 0);
		}
		listSwitcher.setOnScrollListener(scrollListener);
		setOnItemClickListener(itemClickListener);
		setOnItemLongClickListener(itemLongClickListener); 
		setAdapter(new ChooserAdapter(getContext(), listSwitcher, itemLayout, 
			new ArrayList(), null), 
			false);
		setThumbCatcher(thumbCache);
		
		if (useHeaderLayout) {
			ViewGroup parent = (ViewGroup) selectionText.getParent();
			parent.removeView(selectionText);
			orderIcon.setImageResource(darkHeader ? DrawableIds.light_order : DrawableIds.dark_order);
			designIcon.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					ChooserDesign nextDesign = adapter.getViewMode().next();
					applyDesign(nextDesign);
				}
			});
			orderIcon.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					List<MenuEntry> entries = new ArrayList<MenuEntry>();					
					for (final SortOrder order : new SortOrder[] {
							SortOrder.UP_NAME, SortOrder.UP_TIME, SortOrder.UP_SIZE, SortOrder.UP_TYPE, 
							SortOrder.DOWN_NAME, SortOrder.DOWN_TIME, SortOrder.DOWN_SIZE, SortOrder.DOWN_TYPE}) {
						Drawable icon = AppUtils.getDrawableCompat(getContext(), 
							order.getLabelRes(darkDropDown));
						String title = null;
						entries.add(new MenuEntry(icon, title, new Action() {
							@Override
							public void execute() {
								applyOrder(order);
							}
						}).setChecked(order == ChooserView.this.order));
					} 
					DropDownPopups.showAtDefault(DropDownPopups.createGridPopup(getContext(), entries, 4), orderIcon);
				}
			});
			selectionText.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					List<MenuEntry> entries = new ArrayList<MenuEntry>();
					final int selCount = getSelectionCount();
					final int selectableCount = getSelectableCount();
					if (selCount < selectableCount) {
						Drawable icon = AppUtils.getDrawableCompat(getContext(), darkDropDown ? 
								DrawableIds.light_select_all : DrawableIds.dark_select_all);
						entries.add(new MenuEntry(icon, getContext().getString(StringIds.select_all), new Action() {
							@Override
							public void execute() {
								selectAll();
							}
						}));
					}
					if (selCount > 0 && selCount <= selectableCount) {
						Drawable icon = AppUtils.getDrawableCompat(getContext(), darkDropDown ? 
								DrawableIds.light_deselect_all : DrawableIds.dark_deselect_all);
						entries.add(new MenuEntry(icon, getContext().getString(StringIds.deselect_all), new Action() {
							@Override
							public void execute() {
								clearSelection();
							}
						}));
					}
					DropDownPopups.showAtDefault(DropDownPopups.createListPopup(getContext(), entries), selectionText);
				}
			});
			doneText.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// Done listeners are not stored, so there is nothing to notify.
				}
			});
		} else {
			ViewGroup parent = (ViewGroup) header.getParent();
			parent.removeView(header);
			header = null;
			designIcon = null;
			orderIcon = null;
			selectionText = null;
			doneText = null;
		}
		if (!useSubHeaderLayout) {
			ViewGroup parent = (ViewGroup) pathScrollView.getParent();
			parent.removeView(pathScrollView);
			pathScrollView = null;
			pathLayout = null;
		}
		if (!usePrepareLayout) {
			ViewGroup parent = (ViewGroup) prepareLayout.getParent();
			parent.removeView(prepareLayout);
			prepareLayout = null;
		}
	}
	
	private void highlightItems() {
		final List items = new ArrayList(adapter.getItems());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(highlightTime);
				} catch (InterruptedException e) {
				}
				for (Object item : items) {
					((BrowsableItem) item).setFavorite(false);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void updateDoneState() {
		LoadState state = LoadState.NO_SELECTION;
		if (selectionType.isNotExplorer()
				&& (isCurrentDirSelectable() || hasSelection())) {
			state = LoadState.DONE;
		}
		setDoneState(state);
	}
	
	private void addSeparator() {
		final RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(getResources(), 16));
		final ImageView imageSep = new ImageView(getContext());
		imageSep.setLayoutParams(lpImage);
		imageSep.setImageResource(separatorRes);
		pathLayout.addView(imageSep);
	}
	
	private void addActionView(final MenuItem item) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(getResources(), 100),
				AppUtils.dpToPx(getResources(), 40));
		ContextThemeWrapper context = new ContextThemeWrapper(getContext(), tagThemeRes);
		final TextView itemTextView = new TextView(context);
		
		itemTextView.setLayoutParams(lp);
		itemTextView.setText(item.getTitle());
		itemTextView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
		itemTextView.setOnClickListener(item.getListener());
		itemTextView.setEnabled(item.isEnabled());
		pathLayout.addView(itemTextView);
		if (tagLongClickListener != null)
			itemTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					tagLongClickListener.onTagLongClick(v, item);
					return true;
				}
			});
	}
	
	private void addPathItem(final BrowsableItem item, final boolean isOutsideRoot) {
		addActionView(new MenuItem().setTitle(item.getBaseName()).setListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				item.setSearch(null);
				open(item);
			}
		}).setEnabled(isOutsideRoot));
	}
	
	private void setDoneState(LoadState state) {
		if (useHeaderLayout) {
			boolean visible = state == LoadState.DONE;
			boolean withSelection = state == LoadState.NO_SELECTION;
			doneText.setVisibility(visible ? View.VISIBLE : View.GONE);
			designIcon.setVisibility(showDesignControl && withSelection ? View.VISIBLE : View.GONE);
			orderIcon.setVisibility(showOrderControl && withSelection ? View.VISIBLE : View.GONE);
			if (visible) {
				doneText.setText(doneIconRes == 0 ? getContext().getString(StringIds.done) : "");
				if (doneIconRes != 0) doneText.setCompoundDrawablesWithIntrinsicBounds(doneIconRes, 0, 0, 0);
			} 
			
			if (multiSelect && visible) {
				selectionText.setText(getContext().getString(StringIds.selection) + " (" + getSelectionCount() + ")");
				header.setLeftView(selectionText);
			} else {
				header.moveTitleToLeft();
			}
		}
		
		if (doneStateListener != null)
			doneStateListener.onDoneStateChanged(state);

	}

	private void setSelection(final BrowsableItem ...items) {
		for (Object obj : new ArrayList(adapter.getItems())) {
			((BrowsableItem) obj).setChecked(false);
		}
		for (BrowsableItem item : items) {
			item.setChecked(true);
		}
		adapter.notifyDataSetChanged();
		updateDoneState();
	}

	private void fillLastPathItem() {
		boolean fill = pathLayout.getChildCount() == 1;
		if (fill) {
			pathScrollView.setFillViewport(true);
			View lastItem = pathLayout.getChildAt(0);
			ViewGroup.LayoutParams lp = lastItem.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lastItem.setLayoutParams(lp);
		}
	}

	/**
	 * 
	 * Navigates back in browsing history.
	 * 
	 * @return true if it was as able to navigate back, false otherwise.
	 */
	public boolean goBack() {
		if (currentItem != null && currentItem.getSearch() != null) {
			currentItem.setSearch(null);
			open(currentItem);
			return true;
		} else
		if (!history.isEmpty()) {
			final BrowsableItem item = history.remove(history.size() - 1);
			pendingItem = item;
			open(item);
			return true;
		} else {
			if (loader != null)
				loader.cancel();
		}
		return false;
	}

	public boolean hasSelection() {
		return getSelectionCount() > 0;
	}

	public boolean isSelectionActive() {
		return selectionType.isNotExplorer() 
			&& (selectionMode == ActivationState.STARTED
				|| selectionMode == ActivationState.AUTO && multiSelect
					&& dontOpenWithSelection && hasSelection());
	}

	/**
	 * Method used to simulate back button press behaviour.<br>
	 * The navigation order is:
	 * <ol><li>If it is in selection mode, exits the selection mode.</li>
	 * <li>Else, if there's a selection, it cancel it first.</li>
	 * <li>Else, invokes {@link #goBack()}</li>
	 * </ol> 
	 * 
	 * @return true if the event was handled either by canceling selection or navigating back.
	 * 		False, otherwise.
	 */
	public boolean handleBack() {
		if (exitSelectionMode()) {
			return true;
		} else if (hasSelection()) {
			resetSelection();
			return true;
		} else {
			return goBack();
		}
	}

	public boolean exitSelectionMode() {
		if (selectionMode == ActivationState.STARTED) {
			setSelectionMode(ActivationState.ENABLED);
			resetSelection();
			return true;
		} else return false;
	}

	public void selectRange(final int start, final int end) {
		final List items = new ArrayList(adapter.getItems());
		if (start < 0 || start > end || end >= items.size()) {
			return;
		}
		for (int i = start; i <= end; i++) {
			final BrowsableItem item = (BrowsableItem) items.get(i);
			if (isSelectable(item))
				item.setChecked(true);
		}
		adapter.notifyDataSetChanged();
		updateDoneState();
	}

	public void selectAll() {
		for (final Object obj : new ArrayList(adapter.getItems())) {
			final BrowsableItem item = (BrowsableItem) obj;
			if (isSelectable(item))
				item.setChecked(true);
		}
		adapter.notifyDataSetChanged();
		updateDoneState();
	}

	public void extendSelection() {
		final List items = new ArrayList(adapter.getItems());
		int start = -1;
		int end = -1;
		for (int i = 0; i < items.size(); i++) {
			final BrowsableItem item = (BrowsableItem) items.get(i);
			if (item.isChecked()) {
				if (start == -1) start = i;
				else end = i;
			}
		}
		if (start > -1 && end > start) {
			selectRange(start, end);
		}
	}

	public void setAdapter(final ChooserAdapter adapter, final boolean preserveState) {
		if (adapter.getListener() == null)
			adapter.setListener(new ChooserAdapter.Listener() {
				
				@Override
				public void onViewModeChanged(ChooserDesign mode) {
					if (useHeaderLayout)
						designIcon.setImageResource(mode.next().getDesignRes(darkHeader));
				}
				
				@Override
				public boolean isSelectionLocked() {
					return isSelectionActive();
				}
				
				@Override
				public void onCheckboxClicked(BrowsableItem item) {
					toggleSelection(item);
				}
				
				@Override
				public boolean isItemSelected(BrowsableItem item) {
					return item.isChecked();
				}
				
				@Override
				public boolean isItemChecked(BrowsableItem item) {
					return isSelectable(item);
				}
				
				@Override
				public boolean isCheckboxEnabled() {
					return isSelectionAllowed();
				}
			});
		if (this.adapter != null && preserveState) {
			adapter.setSettings(this.adapter.getSettings());
			adapter.setItemDecoration(this.adapter.getItemDecoration());
			adapter.setListener(this.adapter.getListener());
			adapter.setViewMode(this.adapter.getViewMode());
			adapter.setIconSizeMode(this.adapter.getIconSizeMode());
			adapter.setTitleEnabled(this.adapter.isTitleEnabled());
			adapter.setLeftDetailEnabled(this.adapter.isLeftDetailEnabled());
			adapter.setRightDetailEnabled(this.adapter.isRightDetailEnabled());
			adapter.setColumnCount(this.adapter.getColumnCount());
			adapter.setItemSize(this.adapter.getItemSize());
			adapter.setIconSize(this.adapter.getIconSize());
			adapter.setMiniIconSize(this.adapter.getMiniIconSize());
			adapter.setCheckboxSize(this.adapter.getCheckboxSize());
			adapter.setLegacyItemSize(this.adapter.getLegacyItemSize());
			adapter.setLegacyIconSize(this.adapter.getLegacyIconSize());
			adapter.setLegacyMiniIconSize(this.adapter.getLegacyMiniIconSize());
			adapter.setLegacyCheckboxSize(this.adapter.getLegacyCheckboxSize());
			adapter.setMiniIconMargins(this.adapter.getMiniIconMargins());
			adapter.setCheckboxMargins(this.adapter.getCheckboxMargins());
			adapter.setLegacyMiniIconMargins(this.adapter.getLegacyMiniIconMargins());
			adapter.setLegacyCheckboxMargins(this.adapter.getLegacyCheckboxMargins());
			adapter.getItems().clear();
			adapter.getItems().addAll(this.adapter.getItems());
			this.adapter.getItems().clear();
			this.adapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}
		if (useHeaderLayout)
			designIcon.setImageResource(adapter.getViewMode().next().getDesignRes(darkHeader));
		listSwitcher.setAdapter(adapter);
		this.adapter = adapter;
		
	}
	
	public ChooserAdapter getAdapter() {
		return adapter;
	}

	public void sortItems(final BrowsableItem[] items) {
		if (items == null || items.length == 0) return;
		switch (order) {
		case UP_NAME: 
		case DOWN_NAME: {
			final Comparator comparator = new Comparator() {
				
				public int compareItems(final BrowsableItem object1, final BrowsableItem object2) {
					String name1 = object1.getBaseName(); 
					String name2 = object2.getBaseName();
		
					// the prefix keeps directories ahead of files in both directions
					if (object1.isDirectory())
						name1 = ((order == SortOrder.UP_NAME) ? "\u0000" : "\ufdfd") + name1;
					if (object2.isDirectory())
						name2 = ((order == SortOrder.UP_NAME) ? "\u0000" : "\ufdfd") + name2;
		
					if (order == SortOrder.UP_NAME) {
						return name1.compareToIgnoreCase(name2);
					} else {
						return name2.compareToIgnoreCase(name1);
					}
				}
		
				@Override
				public int compare(final Object o1, final Object o2) {
					return compareItems((BrowsableItem) o1, (BrowsableItem) o2);
				}
		
			};
			Arrays.sort(items, comparator);
			break;
		}
		case UP_TIME: 
		case DOWN_TIME: {
			final long currentTime = System.currentTimeMillis();
			final Comparator comparator = new Comparator() {
		
				public int compareItems(final BrowsableItem object1, final BrowsableItem object2) {
					long time1 = object1.getModified();
		
					long time2 = object2.getModified();
		
					if (object1.isDirectory())
						time1 += (order == SortOrder.UP_TIME) ? -currentTime : currentTime;
		
					if (object2.isDirectory())
						time2 += (order == SortOrder.UP_TIME) ? -currentTime : currentTime;
		
					if (time1 == time2)
						return 0;
		
					if (order == SortOrder.UP_TIME) {
						return (time1 >= time2) ? 1 : -1;
					} else {
						return (time1 <= time2) ? 1 : -1;
					}
				}
		
				@Override
				public int compare(final Object o1, final Object o2) {
					return compareItems((BrowsableItem) o1, (BrowsableItem) o2);
				}
		
			};
			Arrays.sort(items, comparator);
			break;
		}
		case UP_SIZE: 
		case DOWN_SIZE: {
			final Comparator comparator = new Comparator() {
		
				public int compareItems(final BrowsableItem object1, final BrowsableItem object2) {
					long size1 = object1.getLength();
					long size2 = object2.getLength();
		
					if (object1.isDirectory() != object2.isDirectory()) {
						return object1.isDirectory() ? -1 : 1;
					}
		
					if (size1 == size2)
						return 0;
		
					if (order == SortOrder.UP_SIZE) {
						return (size1 >= size2) ? 1 : -1;
					} else {
						return (size1 <= size2) ? 1 : -1;
					}
				}
		
				@Override
				public int compare(final Object o1, final Object o2) {
					return compareItems((BrowsableItem) o1, (BrowsableItem) o2);
				}
		
			};
			Arrays.sort(items, comparator);
			break;
		}
		case UP_TYPE: 
		case DOWN_TYPE: {
			final Comparator comparator = new Comparator() {
		
				public int compareItems(final BrowsableItem object1, final BrowsableItem object2) {
					String mime1;
					if (object1.isDirectory()) {
						mime1 = (order == SortOrder.UP_TYPE) ? "" : "\ufdfd";
					} else {
						mime1 = object1.getExtension();
						if (AppUtils.isBlank(mime1))
							mime1 = "\u0000";
					}
		
					String mime2;
					if (object2.isDirectory()) {
						mime2 = (order == SortOrder.UP_TYPE) ? "" : "\ufdfd";
					} else {
						mime2 = object2.getExtension();
						if (AppUtils.isBlank(mime2))
							mime2 = "\u0000";
					}
		
					if (order == SortOrder.UP_TYPE) {
						return mime1.compareToIgnoreCase(mime2);
					} else {
						return mime2.compareToIgnoreCase(mime1);
					}
				}
		
				@Override
				public int compare(final Object o1, final Object o2) {
					return compareItems((BrowsableItem) o1, (BrowsableItem) o2);
				}
		
			};
			Arrays.sort(items, comparator);
			break;
		}
		default: {
			break;
		}
		}
	}

	public void toggleSelection(final BrowsableItem item) {
		boolean checked = item.isChecked();
		if (!multiSelect) {
			for (final Object obj : new ArrayList(adapter.getItems())) {
				final BrowsableItem item2 = (BrowsableItem) obj;
				item2.setChecked(false);
			}
		}
		item.setChecked(!checked);
		adapter.notifyDataSetChanged();
		updateDoneState();
		
	}

	public void reloadList(final ProgressListener listener) {

		if (currentItem == null)
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (loaderLock) {
					while (loader != null) {
						loader.cancel();
						try {
							loaderLock.wait();
						} catch (InterruptedException e) {
						}
					}
					loader = new ListLoaderThread(listener);
					loader.start();
				}
			}
		}).start();
	}

	public BrowsableItem[] getItems() {
		return (BrowsableItem[]) new ArrayList(adapter.getItems())
			.toArray(new BrowsableItem[] {});
	}

	public int getSelectableCount() {
		int count = 0;
		for (final Object obj : new ArrayList(adapter.getItems())) {
			final BrowsableItem item = (BrowsableItem) obj;
			if (isSelectable(item))
				count++;
		}
		return count;
	}
	
	public BrowsableItem getSelectedItem() {
		BrowsableItem[] items = getSelectedItems();
		if (items.length > 0) return items[0]; 
		else if (!multiSelect && selectionType.includesDirs()) return currentItem;
		else return null;
	}

	public BrowsableItem[] getSelectedItems() {
		final List items = new ArrayList(adapter.getItems());
		final List checkedItems = new ArrayList();
		for (final Object obj : items) {
			final BrowsableItem item = (BrowsableItem) obj;
			if (item.isChecked())
				checkedItems.add(item);
		}
		return (BrowsableItem[]) checkedItems.toArray(new BrowsableItem[] {});
	}

	public int getSelectionCount() {
		int count = 0;
		for (final Object obj : new ArrayList(adapter.getItems())) {
			final BrowsableItem item = (BrowsableItem) obj;
			if (item.isChecked())
				count++;
		}
		return count;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (loader != null)
			loader.cancel();
		
		adapter.releaseResources();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (isInEditMode()) return; 
		if (visibility == View.VISIBLE) {
			adapter.getSelectionManager().setCancelling(false);
			adapter.notifyDataSetChanged();
		} else {
			adapter.getSelectionManager().setCancelling(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void applyDesign(ChooserDesign design) {
		adapter.setViewMode(design);
		setScrollPosition(firstVisibleItem);
		adapter.notifyDataSetChanged();
	}

	public void applyOrder(SortOrder newOrder) {
		setOrder(newOrder);
		BrowsableItem[] items = getItems();
		sortItems(items);
		adapter.getItems().clear();
		adapter.getItems().addAll(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}
	
	public boolean isSelectable(final BrowsableItem item) {
		if (!item.isVisible()) return false;
		if (item.isDirectory()) {
			return selectionType.includesDirs();
		} else {
			return selectionType.includesFiles();
		}
	}

	public boolean isSelectionAllowed() {
		if (!selectionType.isNotExplorer()) return false;
		switch (selectionMode) {
		case AUTO:
			return multiSelect || clearOnUniqueSelect;
		case ENABLED:
			return false;
		case STARTED:
			return true;
		default:
			throw new IllegalArgumentException("Unk. selection mode: " + selectionMode);
		}
	}

	/**
	 * Enables item checkboxes in automatic selection mode even when multiSelect is disabled.
	 */
	public void setCheckableOnUniqueSelect(boolean clearOnUniqueSelect) {
		this.clearOnUniqueSelect = clearOnUniqueSelect;
	}
	
	public void setAllowStartSelectionMode(boolean allowStartSelectionMode) {
		this.allowStartSelectionMode = allowStartSelectionMode;
	}
	
	public void setDoneIcon(int doneIconRes) {
		this.doneIconRes = doneIconRes;
	}

	/**
	 * Indicates whether, in automatic mode with multiSelect, item clicks toggle the selection
	 * instead of opening items while a selection exists.
	 * By default is enabled.
	 * @param enable
	 */
	public void setDontOpenWithSelection(boolean enable) {
		this.dontOpenWithSelection = enable;
	}
	
	public void setEditOnItemLongClick(boolean editOnLongClick) {
		this.editOnItemLongClick = editOnLongClick;
	}

	public void setEmptyText(String text) {
		emptyMessage = text;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public void setExpandSinglePathTag(boolean expandSinglePathTag) {
		this.expandSinglePathTag = expandSinglePathTag;
	}

	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}
	
	public void setGenDisabledTags(boolean genDisabledTags) {
		this.genDisabledTags = genDisabledTags;
	}
	
	public void setGenTags(boolean genTags) {
		this.genTags = genTags;
	}
	
	public void setHighlightTime(long highlightTime) {
		this.highlightTime = highlightTime;
	}
	
	public void setHistMaxSize(int histMaxSize) {
		this.histMaxSize = histMaxSize < 0 ? 0 : histMaxSize;
	}
	
	public void setLoadFailed(boolean loadFailed) {
		this.loadFailed = loadFailed;
	}
	
	public void setLoading(boolean loading) {
		if (usePrepareLayout)
			prepareLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			emptyText.setVisibility(View.GONE);
			getCurrentAbsListView().setVisibility(View.GONE);
		} else {	
			String emptyText = null;
			if (loadFinished || !adapter.getItems().isEmpty()) 
				;
			else if (hasNoChildren && notFoundText != null)
				emptyText = notFoundText;
			else if (loadFailed && errorText != null)
				emptyText = errorText;
			else if (emptyMessage != null)
				emptyText = emptyMessage;
			else if (!showOnlyDirs && fileFilter == null)
				emptyText = getContext().getString(StringIds.empty);
			boolean textVisible = emptyText != null;
			this.emptyText.setText(emptyText);
			this.emptyText.setVisibility(textVisible ? View.VISIBLE : View.GONE);
			getCurrentAbsListView().setVisibility(textVisible ? View.GONE : View.VISIBLE);
		}
	}
	
	public void setMultiSelect(final boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setNotFoundText(String notFoundText) {
		this.notFoundText = notFoundText;
	}

	public void setOnDoneListener(DoneListener listener) {
		if (listener == null)
			updateDoneState();
	}

	public void setOnDoneStateListener(final DoneStateListener listener) {
		this.doneStateListener = listener;
	}

	public void setOnFilteringListener(FilteringListener filteringListener) {
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listSwitcher.setOnItemClickListener(l);
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		listSwitcher.setOnItemLongClickListener(l);
	}

	public void setOnLoadListener(LoadListener loadListener) {
	}
	
	public void setOnSearchTagClickListener(SearchTagClickListener searchTagClickListener) {
		this.searchTagClickListener = searchTagClickListener;
	}

	public void setOnTagLongClickListener(TagLongClickListener tagLongClickListener) {
		this.tagLongClickListener = tagLongClickListener;
	}

	public void setOpenOnItemClick(boolean openOnItemClick) {
		this.openOnItemClick = openOnItemClick;
	}

	public void setOrder(final SortOrder order) {
		this.order = order;
	}
	
	public void setRootItem(final BrowsableItem rootItem) {
		this.rootItem = rootItem;
	}

	public void setScrollPosition(final int first) {
		listSwitcher.scrollToPosition(first);
	}
	
	public void setSelectionMode(final ActivationState listenerState) {
		this.selectionMode = listenerState;
	}

	public void setSelectionType(SelectionMode selectionType) {
		this.selectionType = selectionType;
	}

	public void setShowDesignControl(boolean showDesignControl) {
		this.showDesignControl = showDesignControl;
	}
	
	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public void setShowOnlyDirs(boolean showOnlyDirs) {
		this.showOnlyDirs = showOnlyDirs;
	}

	public void setShowOrderControl(boolean showOrderControl) {
		this.showOrderControl = showOrderControl;
	}
	
	public void setThumbCatcher(final ThumbnailCache cache) {
		if (cache == null) return;
		adapter.setSelectionManager(new ImageLoader(getContext(), cache));
	}
	
	public boolean isCurrentDirSelectable() {
		return !multiSelect && selectionType == SelectionMode.ONLY_DIRS 
			&& currentItem != null && isSelectable(currentItem);
	}

	public void resetSelection() {
		clearSelection();
	}
	
	public void clearItems() {
		adapter.getItems().clear();
		adapter.notifyDataSetChanged();
		updateDoneState();
		setLoading(false);
	}

	public void clearSelection() {
		for (final Object obj : new ArrayList(adapter.getItems())) {
			((BrowsableItem) obj).setChecked(false);
		}
		adapter.notifyDataSetChanged();
		updateDoneState();
	}
	
	public void explore(final BrowsableItem item, final ItemExploreListener listener, final String... paths) {
		if (item == null) return;
		final Thread originThread = Thread.currentThread();
		if (Looper.getMainLooper().getThread() != originThread)
			throw new IllegalStateException("Only the original thread that explore a item.");
		
		exitSelectionMode();
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (loaderLock) {
					while (loader != null) {
						loader.cancel();
						try {
							loaderLock.wait();
						} catch (InterruptedException ie) {
						}
					}
					currentItem = item;
					loader = new ExploreLoaderThread(item, paths);
					loader.start();
				}
			}
		}).start();
	}
	
	public void open(final BrowsableItem item, final String... paths) {
		explore(item, null, paths);
	}

	public AbsListView getCurrentAbsListView() {
		return listSwitcher.getActiveView();
	}

	public int getCount() {
		return adapter.getItems().size();
	}

	public BrowsableItem getCurrentItem() {
		return currentItem;
	}

	public String getFileFilter() {
		return fileFilter;
	}

	public LinearLayout getFooterLayout() {
		return this.footerLayout;
	}

	public HeaderLayout getHeaderLayout() {
		return this.header;
	}

	public long getHighlightTime() {
		return highlightTime;
	}

	public List<BrowsableItem> getHistList() {
		return history;
	}

	public int getHistMaxSize() {
		return histMaxSize;
	}

	public SortOrder getOrder() {
		return order;
	}

	public BrowsableItem getRootItem() {
		return rootItem;
	}

	public ActivationState getSelectionMode() {
		return selectionMode;
	}

	public SelectionMode getSelectionType() {
		return selectionType;
	}

	public boolean isShowingHidden() {
		return showHidden;
	}

	public boolean isOutsideRoot(final BrowsableItem item) {
		return rootItem == null ? true : !item.isParentOf(rootItem);
	}

	public void exploreCurrent(String... paths) {
		open(currentItem, paths);
	}

}
