/*
 * Contract for the view that shows a file browser list: the caller pushes items and the selection,
 * checked, highlighted and refreshing state by position, and reads back item views and thumbnails.
 * It extends StateSaver, pairing saveState with restoreState, both keyed by a LibraryType.
 */
package app.model;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.browser.MenuItem;
import app.files2.DebouncedClickListener;

import java.util.List;

public interface BrowserView extends StateSaver {
    void setSelectionMode(boolean selectionMode);

    void setRefreshing(boolean refreshing);

    void setItemChecked(int position, boolean checked);

    void setItemSelected(int position, boolean selected);

    ImageView getThumbnail(int position);

    void setItems(List fileItems);

    View getItemView(int position, DebouncedClickListener itemClickListener);

    void setItemData(int position, MenuItem menuItem);

    boolean hasSelection();

    void setItemHighlighted(int position, boolean selected);

    void setSubtitle(String subtitle);

    void setProgressVisible(boolean visible);

    void setHeaderText(String title);

    void setHeaderLeftView(View leftView);

    void setSearchQuery(String searchQuery);

    void restoreState(LibraryType layouts, Bundle instanceState);

    void clearSelection();

    void setSortMode(int sortMode);
}
