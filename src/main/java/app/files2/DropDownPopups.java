/*
 * Builds drop-down menus as PopupWindows from groups of menu entries and places them beside an
 * anchor view. Every factory method ends in createPopup, which lays each group out as an optional
 * header followed by either a vertical list or fixed-column grid rows, all inside one scrolling
 * column. Each option view keeps a reference to its popup so a click can dismiss it before running
 * the entry's action. showAt measures the finished content, clamps it to maxSize when that is set,
 * and picks a corner from the anchor's screen half when the caller passes none.
 */
package app.files2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import widgets.ThemedAlertDialog;
import app.browser.GridGroup;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.common.Corner;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownPopups {
	
	/**
	 * Optional size cap shared by every popup shown through showAt; it applies only when both x
	 * and y are positive, and it then also replaces the screen size used to pick a corner.
	 */
	private static Point maxSize;

	public static PopupWindow createPopup(Context context, List<ItemGroup> groups) {
		
		// An attribute the theme does not define resolves to 0; a zero background is skipped
		// below, while zero styles are passed on to ContextThemeWrapper as they are.
		TypedArray array =
			context.obtainStyledAttributes(
				new int[] {
					ResourceAttrs.dropDownBackground,
					ResourceAttrs.dropDownSectionDivider,
					ResourceAttrs.dropDownGridItemText});

		int dropDownBackground = array.getResourceId(0, 0);
		int sectionDivider = array.getResourceId(1, 0);
		int columnTitle = array.getResourceId(2, 0);
		array.recycle();
		
		ScrollView scrollView = new ScrollView(context);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		
		scrollView.addView(container);
		
		// In a right-to-left context the popup is forced to left-to-right (0 is the LTR
		// direction), and list items mirror their own margins in createOptionView instead.
		boolean rtl = AppUtils.isRtlContext(context);
		if (rtl) {
			androidx.core.view.ViewCompat.setLayoutDirection(scrollView, 0);
		}

		// The last argument makes the popup focusable, so it takes key input and can be dismissed
		// by touches outside it.
		PopupWindow popup = new PopupWindow(scrollView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		List<View> titleHeaders = new ArrayList<View>();
		
		for (int i = 0; i < groups.size(); i++) {
			ItemGroup groupHolder = groups.get(i);
			if (groupHolder.getTitle() != null) {
				View sectionHeader = createSectionHeader(context, groupHolder.getTitle(), sectionDivider);
				container.addView(sectionHeader);
				titleHeaders.add(sectionHeader);
				// Headers start hidden so the measurement below sizes the column from the items
				// alone.
				sectionHeader.setVisibility(View.GONE);
			}
			if (groupHolder instanceof GridGroup) {
				GridGroup grid = (GridGroup) groupHolder;
				if (!grid.getCells().isEmpty()) {
					// Column titles, when present, must match the column count one for one; for
					// example, three titles for a two-column grid throws.
					if (grid.getCells().size() != grid.getColumnCount()) {
						throw new IllegalArgumentException("Invalid number of column titles: " + grid.getCells().size() + "/" + grid.getColumnCount() + " cols");
					}
					LinearLayout row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					for (String currentText : grid.getCells()) {
						row.addView(createColumnTitle(context, currentText, columnTitle));
					}
					container.addView(row);
				}
				LinearLayout currentRow = null;
				// A row starts when j is a multiple of the column count and is added once full or
				// at the last entry: 5 entries in 2 columns give rows of 2, 2 and 1. A column
				// count of zero makes the modulo throw ArithmeticException.
				for (int j = 0; j < grid.getChildren().size(); j++) {
					MenuEntry currentEntry = grid.getChildren().get(j);
					if (j % grid.getColumnCount() == 0) {
						currentRow = new LinearLayout(context);
						currentRow.setOrientation(LinearLayout.HORIZONTAL);
					}
					currentRow.addView(createOptionView(context, popup, currentEntry, true, rtl));
					if ((j + 1) % grid.getColumnCount() == 0 || j == grid.getChildren().size() - 1) {
						container.addView(currentRow);
					}
				}
			} else {
				for (MenuEntry currentEntry : groupHolder.getChildren()) {
					container.addView(createOptionView(context, popup, currentEntry, false, rtl));
				}
			}
		}

		// Fixing the column to its measured width before revealing the headers keeps a long header
		// title from widening the popup past its items.
		if (!titleHeaders.isEmpty()) {
			container.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			container.setLayoutParams(new FrameLayout.LayoutParams(container.getMeasuredWidth(), LayoutParams.WRAP_CONTENT));
			
			for (View view : titleHeaders) {
				view.setVisibility(View.VISIBLE);
			}
		}

		if (dropDownBackground != 0) {
			popup.setBackgroundDrawable(AppUtils.getDrawableCompat(context, dropDownBackground));
		}
		
		return popup;
	}
	
	public static PopupWindow createGridPopup(Context context, List<MenuEntry> items, int columnCount) {
		
		GridGroup grid = new GridGroup(columnCount);
		grid.getChildren().addAll(items);
		
		return createPopupFromGrid(context, grid);
	}
	
	public static PopupWindow createPopupFromGrid(Context context, GridGroup groupHolder) {
		List<ItemGroup> list = new ArrayList<ItemGroup>();
		
		list.add(groupHolder);
		return createPopup(context, list);
	}
	
	public static PopupWindow createListPopup(Context context, List<MenuEntry> items) {
		
		ItemGroup group = new ItemGroup();
		group.getChildren().addAll(items);
		return createPopupFromList(context, group);
	}
	
	public static PopupWindow createPopupFromList(Context context, ItemGroup groupHolder) {
		List<ItemGroup> list = new ArrayList<ItemGroup>();
		
		list.add(groupHolder);
		return createPopup(context, list);
	}
	
	private static View createColumnTitle(
			Context context, String title, int textStyle) {
		
		// Zero width with weight 1 gives every column title an equal share of the row.
		Context mctx = new ContextThemeWrapper(context, textStyle);
		TextView text = new TextView(mctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setText(title);
		return text;
	}

	/**
	 * The inflated layout must contain the icon, text and extra view ids looked up below.
	 */
	private static View createOptionView(Context context, final PopupWindow popup,
			final MenuEntry menuEntry, boolean grid, boolean rtl) {
		
		int entityStyle = grid ? LayoutIds.drop_down_grid_item : LayoutIds.drop_down_list_item;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating without a parent drops the root's layout attributes from XML; the view gets
		// default params when added to a row or the column.
		View container = inflater.inflate(entityStyle, null);
		
		ImageView imageViewIcon = (ImageView) container.findViewById(ViewIds.imageViewIcon);
		if (menuEntry.getIcon() != null) {
			imageViewIcon.setImageDrawable(menuEntry.getIcon());
			imageViewIcon.setVisibility(View.VISIBLE);
		} else {
			imageViewIcon.setVisibility(View.GONE);
		}
		
		TextView textViewText = (TextView) container.findViewById(ViewIds.textViewText);
		if (!AppUtils.isBlank(menuEntry.getTitle())) {
			textViewText.setText(menuEntry.getTitle());
			textViewText.setVisibility(View.VISIBLE);
		} else {
			textViewText.setVisibility(View.GONE);
		}
		
		TextView textViewExtra = (TextView) container.findViewById(ViewIds.textViewExtra);
		if (!AppUtils.isBlank(menuEntry.getSubtitle())) {
			textViewExtra.setText(menuEntry.getSubtitle());
			textViewExtra.setVisibility(View.VISIBLE);
		} else {
			// A blank subtitle stays INVISIBLE rather than GONE, so items with and without
			// subtitles keep the same height.
			textViewExtra.setVisibility(View.INVISIBLE);
		}
		
		container.setEnabled(menuEntry.isEnabled());
		container.setSelected(menuEntry.isChecked());
		if (menuEntry.isEnabled()) {
			// The popup is dismissed before the entry's action runs; disabled entries get no
			// listener and are only faded.
			container.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View clickedView) {
					popup.dismiss();
					menuEntry.getAction().execute();
				}
			});
		} else {
			AppUtils.setViewAlpha(container, 0.4f);
		}
		
		// Only list items mirror margins to offset the forced left-to-right direction; grid items
		// are left unchanged.
		if (!grid) {
			if (rtl) {
				AppUtils.flipViewMargins(imageViewIcon, true);
				AppUtils.flipViewMargins(textViewExtra, false);
			}
		}
		
		return container;
	}

	private static View createSectionHeader(Context context, String title, int sectionStyle) {
		
		Context mContext = new ContextThemeWrapper(context, sectionStyle);
		
		ThemedAlertDialog dialog = new ThemedAlertDialog(mContext);
		if (!AppUtils.isBlank(title)) {
			dialog.setTitle(title);
		} else {
			// A blank title leaves the header without title text and aligns it to the left.
			dialog.setTitle(null);
			dialog.setGravity(Gravity.LEFT);
		}
		
		return dialog;
	}
	
	public static void showAt(PopupWindow popup, View anchorView,
			Corner dropDownLoc) {
		
		View popupView = popup.getContentView();
		
		// The popup has not been laid out yet, so the content is measured here; its width and
		// height drive both clamping and placement.
		popupView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		Point screenSize = AppUtils.getScreenSize(anchorView.getContext());
		
		int popupWidth = popupView.getMeasuredWidth();
		int popupHeight = popupView.getMeasuredHeight();
		
		int[] pos = new int[] { 0, 0 };
		
		anchorView.getLocationInWindow(pos);
		int anchorViewX = pos[0];	
		int anchorViewY = pos[1];
		
		int anchorViewWidth = anchorView.getWidth();
		int anchorViewHeight = anchorView.getHeight();
		
		boolean heightSet = false;
		
		if (maxSize != null && (maxSize.x > 0 && maxSize.y > 0)) {
			if (popupWidth > maxSize.x) {
				popupWidth = maxSize.x;
				popup.setWidth(popupWidth);
			}
			// The height is clamped when the content plus 10dp would exceed maxSize.y, e.g. 500px
			// of content with a 30px margin against a 520px cap; a clamped popup is then shown
			// with a y offset of 0.
			if (popupHeight + AppUtils.dpToPx(anchorView.getResources(), 10) > maxSize.y) {
				popupHeight = maxSize.y;
				popup.setHeight(popupHeight);
				heightSet = true;
			}
			// the corner is then chosen relative to the maximum size
			screenSize = maxSize;
		}
		// For example, on a 1080x1920 screen an anchor at (900, 300) lies in the top and right
		// halves, giving TOP_RIGHT. A point exactly on a half-line counts as top or left.
		if (dropDownLoc == null) {
			if (anchorViewY <= screenSize.y / 2) {
				// top
				if (anchorViewX <= screenSize.x / 2) {
					dropDownLoc = Corner.TOP_LEFT;
				} else {
					dropDownLoc = Corner.TOP_RIGHT;
				}
			} else {
				// bottom
				if (anchorViewX <= screenSize.x / 2) {
					dropDownLoc = Corner.BOTTOM_LEFT;
				} else {
					dropDownLoc = Corner.BOTTOM_RIGHT;
				}
			}
		}
		
		int popupX = anchorViewX;
		int popupY = 0;			
		
		// The RIGHT cases fall through to share the y of their LEFT case; TOP corners open below
		// the anchor, BOTTOM corners above it. For example, anchor x 900, width 100 and popup
		// width 400 give x 600, lining up the right edges.
		switch (dropDownLoc) {
		case TOP_RIGHT:	
			// x : right align
			popupX = anchorViewX + anchorViewWidth - popupWidth;
		case TOP_LEFT:
			// y : at view bottom
			popupY = anchorViewY + anchorViewHeight;
			break;
		case BOTTOM_RIGHT:
			// x : right align
			popupX = anchorViewX + anchorViewWidth - popupWidth;
		case BOTTOM_LEFT:
			// y : at view top
			popupY = anchorViewY - popupHeight;
			break;
		default:
			throw new IllegalArgumentException("Unk. dropdown location: " + dropDownLoc);
		}
		
		// LEFT|TOP gravity makes x and y offsets from the window's top-left, the same origin
		// getLocationInWindow used.
		popup.showAtLocation(anchorView, 
				Gravity.LEFT | Gravity.TOP, popupX, 
				heightSet ? 0 : popupY); 
	}

	public static void showAtDefault(PopupWindow popup, View anchorView) {
		showAt(popup, anchorView, null);
	}

}
