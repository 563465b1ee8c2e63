/*
 * Shows every matching image or video in one folder as a swipeable pager with a horizontal
 * thumbnail ribbon, starting at the file passed in the entry arguments. onNavigate validates those
 * arguments and calls loadGalleryItems, which lists and filters the folder on a background thread
 * and then posts the result back through messenger. That result fills galleryItems, the one list
 * both adapters read. showItem is the single place that sets currentItem and currentFile and syncs
 * pager, ribbon and title; the overflow menu, delete and rotate actions all act on that selection.
 * When there is nothing to show, openParentFolder decides where to go instead.
 */
package app.analysis;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.browser.ThumbnailRequest;
import app.chooser.GalleryPagerAdapter;
import app.chooser.GalleryRibbonAdapter;
import app.common.Action;
import app.common.FileType;
import app.common.MediaType;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.FileDialogs;
import app.files.InputDialogs;
import app.files.MediaIcons;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.BooleanCallback;
import app.model.LibraryType;
import app.model.MediaFilter;
import app.model.NavAction;
import app.model.Toggleable;

import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.Sketch;
import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.viewfun.e_2;

import imageoptions.ImageOptions;
import imageoptions.ImageRequest;

import imagefilters.ImageFilter;

public class GalleryFragment extends BaseExplorerFragment implements Toggleable {

	/**
	 * Raw list of ThumbnailRequest objects, shared by reference with both adapters, so it is only
	 * changed in place (clear, addAll, remove) and never reassigned.
	 */
	private List galleryItems = new ArrayList();
	private GalleryPagerAdapter pagerAdapter;
	private GalleryRibbonAdapter ribbonAdapter;
	private LinearLayoutManager ribbonLayoutManager;
	private ProgressBar progressBar;
	private ViewPager pager;
	private RecyclerView ribbon;
	private StorageFile initialFile;
	private StorageFile currentFile;
	private ThumbnailRequest currentItem;
	/**
	 * Chosen from the "gallery-mode" argument; it decides whether images, videos or both are
	 * collected, and ALL is used when the argument is absent.
	 */
	private MediaFilter galleryMode;
	/**
	 * Created lazily on the first play tap and then reused for every later tap.
	 */
	private ImageOptionsApplier optionsApplier;
	/**
	 * In pixels; besides the ribbon's height, showItem also uses it as the width of one thumbnail
	 * when centring.
	 */
	private int ribbonHeight;
	private int navWidth;

	@Override
	protected void onNavigate(NavAction action) {
		// Returning to this screen keeps the loaded list; only forward navigation rereads the
		// arguments and reloads.
		if (action == NavAction.BACK) return;
		String initialFileName = getEntryArgs().getString("file-path");
		this.galleryMode = (MediaFilter) getEntryArgs().getSerializable("gallery-mode");

		if (initialFileName == null) {
			showMessage(getStringResource(R.string.invalid_file));
			openParentFolder();
			return;
		} else if (this.galleryMode == null) {
			this.galleryMode = MediaFilter.ALL;
		}
		initialFile = new StorageFile(initialFileName);

		// Both the file itself and its parent folder must pass the checks, because the gallery
		// lists the parent's children.
		if (!FileActions.checkExists(getContext(), initialFile)) {
			openParentFolder();
			return;
		} else if (!FileActions.checkReadable(getContext(), initialFile.getParentFile())) {
			openParentFolder();
			return;
		}
		loadGalleryItems();
	}

	@Override
	protected void onFirstShow() {
		setHeaderIcon(0);

		// The menu is rebuilt on every click, so each entry's enabled state reflects currentFile
		// and currentItem at the moment the menu opens.
		addMoreMenuItem(true, true, new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				ItemGroup menu = new ItemGroup();
				Drawable defaultIcon;
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_colorize);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.background_color), new Action() {
					@Override
					public void execute() {
						int defaultColor = adManager.getGalleryBackground();
						InputDialogs.showColorPicker(getContext(), defaultColor, new Action.Consumer<Integer>() {
							@Override
							public void accept(Integer value) {
								// The picked colour is applied to the pager at once and also
								// stored, so onCreateView restores it the next time the gallery
								// opens.
								pager.setBackgroundColor(value);
								adManager.setGalleryBackground(value);
								adManager.commit2();
							}
						});
					}
				}));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_info);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.details), new Action() {
					@Override
					public void execute() {
						FileDialogs.showDetails(getContext(), currentFile);
					}
				}).setEnabled(currentFile != null));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_share);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.share), new Action() {
					@Override
					public void execute() {
						FileActions.shareFiles(getContext(), currentFile);
					}
				}).setEnabled(currentFile != null));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_wallpaper);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.set_as_wallpaper), new Action() {
					@Override
					public void execute() {
						fileLoader.setWallpaper(currentFile);
					}
				}).setEnabled(currentFile != null && FileUtils.categoryOfFile(currentFile) == FileType.IMAGE));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_rotate_left);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.rotate_to_left), new Action() {
					@Override
					public void execute() {
						rotateLeft();
					}
				}).setEnabled(currentItem != null && MediaIcons.isStill(currentItem)));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_rotate_right);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.rotate_to_right), new Action() {
					@Override
					public void execute() {
						rotateRight();
					}
				}).setEnabled(currentItem != null && MediaIcons.isStill(currentItem)));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_arrow_forward);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.go_to_location), new Action() {
					@Override
					public void execute() {
						fileLoader.navigateTo(currentFile);
					}
				}).setEnabled(currentFile != null));
				defaultIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_delete);
				menu.getChildren().add(new MenuEntry(defaultIcon, getStringResource(R.string.remove), new Action() {
					@Override
					public void execute() {
						deleteCurrent();
					}
				}).setEnabled(currentFile != null));
				DropDownPopups.showAtDefault(DropDownPopups.createPopupFromList(getContext(), menu), v);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getAppResources();
		// Both values are in pixels: 64 dp at a density of 3 becomes 192 px.
		this.navWidth = resources.getDimensionPixelSize(R.dimen.nav_view_width);
		this.ribbonHeight = AppUtils.dpToPx(resources, 64);
		Sketch.d(getContext()).c().l().a(true);
		Sketch.d(getContext()).c().e().a(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		this.progressBar = view.findViewById(R.id.progressBar);
		this.pager = view.findViewById(R.id.viewPager);
		this.ribbon = view.findViewById(R.id.recyclerViewRibbon);

		// Both adapters receive the same list object, so filling galleryItems and calling
		// notifyDataSetChanged updates the pager and the ribbon together.
		pagerAdapter = new GalleryPagerAdapter(getContext(), galleryItems);
		pager.setAdapter(pagerAdapter);
		ribbonAdapter = new GalleryRibbonAdapter(getContext(), galleryItems);
		ribbon.setAdapter(ribbonAdapter);
		ribbonLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		ribbon.setLayoutManager(ribbonLayoutManager);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int index) {
				// Swiping the pager goes through showItem, which keeps the ribbon selection and
				// the title in step with the visible page.
				showItem(index);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		pagerAdapter.setImageClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				toggleRibbon();
			}
		});
		pagerAdapter.setOverlayClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (currentFile == null || !FileActions.checkExists(getContext(), currentFile))
					return;
				ChooserActions.launchFileIntent(getContext(), currentFile, false);
			}
		});
		pagerAdapter.setPlayListener(new GalleryPagerAdapter.ImageTapListener() {
			@Override
			public void onPlayClick(SketchImageView imageView) {
				if (optionsApplier == null)
					optionsApplier = new ImageOptionsApplier();
				// All tapped views get the same shared applier instance.
				imageView.c(optionsApplier);
			}
		});
		ribbon.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Thumbnail loading is paused while the ribbon is dragged or flinging; once it is
				// idle, loading resumes and the adapter is redrawn so skipped thumbnails get
				// filled in.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
					ribbonAdapter.getImageLoader().setPaused(true);
				} else {
					ribbonAdapter.getImageLoader().setPaused(false);
					ribbonAdapter.notifyDataSetChanged();
				}
			}
		});
		ribbonAdapter.setItemClickListener(new GalleryRibbonAdapter.RibbonItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				showItem(position);
			}
		});
		pager.setBackgroundColor(adManager.getGalleryBackground());
		return view;
	}

	@Override
	public void onDestroy() {
		// Adapter resources are released before super.onDestroy, while the context used by the
		// Sketch calls is still reachable.
		pagerAdapter.destroy();
		ribbonAdapter.releaseImages();
		Sketch.d(getContext()).c().l().clear();
		Sketch.d(getContext()).c().e().clear();
		Sketch.d(getContext()).c().a().clear();
		super.onDestroy();
	}

	private void openParentFolder() {
		if (isDestroyed())
			return;
		// A parent-folder explorer opens only when the arguments did not come from this app and
		// the parent still exists; otherwise canGoBack is called and its result ignored.
		if (!ChooserActions.isSentByThisApp(getContext(), getEntryArgs()) && initialFile != null && initialFile.getParentFile() != null
				&& initialFile.getParentFile().exists()) {
			Bundle args = new Bundle();
			args.putString("explorer-current", initialFile.getParentFile().getAbsolutePath());
			// When an item is selected, the new explorer view is asked to highlight it.
			if (currentFile != null)
				args.putStringArray("explorer-highlight", new String[]{currentFile.getAbsolutePath()});
			openSubFragment(LibraryType.ROOT, args);
		} else canGoBack();
	}

	private void deleteCurrent() {
		fileLoader.confirmDelete(new StorageFile[]{currentFile}, new BooleanCallback() {
			@Override
			public void onToggle(boolean outcome) {
				// Any outcome that leaves the file on disk is treated as a cancelled or failed
				// delete, so the gallery does not change.
				if (currentFile.exists())
					return;
				// Example with 5 items: last is 4, so if the selected index 4 was removed it
				// becomes 3, the new last item; if the index were past the end it would reset to
				// 0. Any lower index is kept and then points at the item that followed the deleted
				// one.
				int last = galleryItems.size() - 1, index = ribbonAdapter.getSelectedPosition();
				// Deleting the only item leaves nothing to show, so the folder view opens instead.
				if (last <= 0) {
					openParentFolder();
					return;
				} else if (last <= index) {
					if (last <= --index)
						index = 0;
				}
				// The pager adapter is told about the removal before the shared list shrinks;
				// showItem then notifies both adapters.
				pagerAdapter.markRemoved();
				galleryItems.remove(currentItem);
				showItem(index);
			}
		});
	}

	private void loadGalleryItems() {
		progressBar.setVisibility(View.VISIBLE);
		pager.setVisibility(View.GONE);
		ribbon.setVisibility(View.GONE);

		// Listing and sorting run off the UI thread; both posted runnables check isDestroyed,
		// because the fragment can close before they run.
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				StorageFile[] childFiles = initialFile.getParentFile().listFiles();
				// If the folder cannot be listed, the gallery still opens with just the initial
				// file.
				if (childFiles == null)
					childFiles = new StorageFile[]{initialFile};
				// Items follow the same order as the explorer's sort setting, so swiping matches
				// the folder listing.
				FileUtils.sortFiles(childFiles, adManager.getExpOrder());
				final List loadedItems = new ArrayList();

				int initialItemIndex = 0, loadedItemIdx = 0;
				for (StorageFile childFile : childFiles) {
					if (isDestroyed())
						return;
					if (!ChooserActions.isVisibleFile(childFile))
						continue;
					String mimeType = FileUtils.mimeTypeOfFile(childFile);
					MediaType mediaType = null;
					if (galleryMode.includesImages() && FileUtils.isImageMime(mimeType))
						mediaType = MediaType.IMAGE;
					else if (galleryMode.includesVideos() && FileUtils.isVideoMime(mimeType))
						mediaType = MediaType.VIDEO;
					// The initial file is kept as an image even when its MIME type fails the mode
					// filter, but only if it also passed isVisibleFile above.
					if (mediaType == null && childFile.equals(initialFile))
						mediaType = MediaType.IMAGE;
					if (mediaType != null) {
						Bitmap.CompressFormat compressionFormat = ThumbnailRequest.formatForFile(childFile);
						String extension = FileUtils.extensionOfFile(childFile);
						loadedItems.add(new ThumbnailRequest(mediaType.value, compressionFormat, childFile.getAbsolutePath(),
								extension));
						// The index counts only accepted files, matching the file's position in
						// loadedItems rather than in childFiles.
						if (childFile.equals(initialFile))
							initialItemIndex = loadedItemIdx;
						++loadedItemIdx;
					}
				}

				if (loadedItems.isEmpty()) {
					messenger.post(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed())
								return;
							messenger.showLongToast(getStringResource(R.string.no_content_found) + ":\n" + initialFile.getParentFile());
							openParentFolder();
						}
					});
					return;
				}
				final int initialIndex = initialItemIndex;

				messenger.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed())
							return;
						// The list is replaced in one step on the posted runnable, and showItem
						// then notifies both adapters of the change.
						galleryItems.clear();
						galleryItems.addAll(loadedItems);
						showItem(initialIndex);
						progressBar.setVisibility(View.GONE);
						pager.setVisibility(View.VISIBLE);
						showRibbon();
					}
				});
			}
		});
		loadThread.start();
	}

	private void showItem(int position) {
		// Positions past the end are ignored, which covers the stale indexes possible right after
		// a deletion.
		if (position >= galleryItems.size())
			return;
		currentItem = (ThumbnailRequest) galleryItems.get(position);
		currentFile = new StorageFile(currentItem.getFileId());
		setTitle(currentFile.getName());
		pagerAdapter.notifyDataSetChanged();
		ribbonAdapter.notifyDataSetChanged();
		pager.setCurrentItem(position);
		ribbonAdapter.setSelectedPosition(position);
		int screenWidth = AppUtils.getScreenSize(getContext()).x;
		Activity activity = getActivity();
		// In two-pane layout the navigation panel takes part of the screen width
		if (activity instanceof MainActivity && ((MainActivity) activity).isWideLayout())
			screenWidth -= navWidth;
		// Centres the selected thumbnail: on a 1080 px screen with 192 px thumbnails the offset is
		// 540 minus 96, or 444. In the wide layout the nav width is removed first.
		int offset = screenWidth / 2 - ribbonHeight / 2;
		ribbonLayoutManager.scrollToPositionWithOffset(position, offset);
	}

	private void showRibbon() {
		// The search control is shown and hidden together with the ribbon, so a tap on the image
		// toggles both.
		setSearchVisible(true);
		ribbon.setVisibility(View.VISIBLE);
	}

	private void hideRibbon() {
		setSearchVisible(false);
		ribbon.setVisibility(View.GONE);
	}

	private void toggleRibbon() {
		if (ribbon.getVisibility() == View.VISIBLE)
			hideRibbon();
		else
			showRibbon();
	}

	private void rotateLeft() {
		e_2 zoomView = pagerAdapter.getPrimaryImage();
		if (zoomView == null || zoomView.getZoomer() == null) return;
		int rotation = zoomView.getZoomer().l();
		// The new value is the old one minus 90 and is not wrapped to any range here; rotateRight
		// does the same with plus 90.
		rotation -= 90;
		zoomView.getZoomer().C(rotation);
	}

	private void rotateRight() {
		e_2 zoomView = pagerAdapter.getPrimaryImage();
		if (zoomView == null || zoomView.getZoomer() == null) return;
		int rotation = zoomView.getZoomer().l();
		rotation += 90;
		zoomView.getZoomer().C(rotation);
	}

	@Override
	public boolean isAvailable() {
		// Always leaves the gallery for the parent folder or the previous screen, and always
		// reports true.
		openParentFolder();
		return true;
	}

	/**
	 * Applies display options to images shown in the pager.
	 */
	private static class ImageOptionsApplier implements ImageOptions {
		@Override
		public void apply(String uri, ImageRequest request) {
			// A new filter is created for each request, and each request is also marked as
			// animated.
			request.setFilter(new ImageFilter());
			request.setAnimated(true);
		}
	}
}
