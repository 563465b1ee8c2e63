/*
 * Drives a list view and a grid view as one control: adapter and listeners go to every view that
 * is present, while the mode decides which one is visible and which one scrolling acts on. At
 * least one of the two views must be given.
 */
package app.files2;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.common.ViewMode;

public class ListOrGridView {
    protected final ListView listView;
    protected final GridView gridView;
    protected ViewMode mode;

    public ListOrGridView(ListView list, GridView grid) {
        listView = list;
        gridView = grid;
        // Fails early because every later call assumes at least one view exists.
        if (list == null && grid == null) {
            throw new IllegalArgumentException("No AbsListView has been indicated!");
        }
        // When both views are given, the list is the starting mode.
        mode = list != null ? ViewMode.LIST : ViewMode.GRID;
    }

    /**
     * Both views share one adapter, so switching modes needs no rebinding.
     */
    public void setAdapter(ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
        if (gridView != null) {
            gridView.setOnItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (listView != null) {
            listView.setOnItemLongClickListener(listener);
        }
        if (gridView != null) {
            gridView.setOnItemLongClickListener(listener);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        if (listView != null) {
            listView.setOnScrollListener(listener);
        }
        if (gridView != null) {
            gridView.setOnScrollListener(listener);
        }
    }

    /**
     * Focus is cleared first, and the selection is posted to run after pending layout work on the
     * active view.
     */
    public void scrollToPosition(final int position) {
        final AbsListView active = getActiveView();
        if (active != null) {
            active.clearFocus();
            active.post(new Runnable() {
                public void run() {
                    active.setSelection(position);
                }
            });
        }
    }

    /**
     * A mode whose view is missing is ignored, leaving the current mode and visibility as they
     * are.
     */
    public void setMode(ViewMode mode2) {
        if (mode2 == ViewMode.LIST && listView == null) {
            return;
        }
        if (mode2 == ViewMode.GRID && gridView == null) {
            return;
        }
        this.mode = mode2;
        if (listView != null) {
            listView.setVisibility(mode2 == ViewMode.LIST ? View.VISIBLE : View.GONE);
        }
        if (gridView != null) {
            gridView.setVisibility(mode2 == ViewMode.GRID ? View.VISIBLE : View.GONE);
        }
    }

    public AbsListView getActiveView() {
        return mode == ViewMode.LIST ? listView : gridView;
    }

    public GridView getGridView() {
        return gridView;
    }
}
