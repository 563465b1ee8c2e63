/*
 * Long-click callback for a list item that returns a boolean result.
 */
package app.model;

import android.view.View;

public interface ItemLongClickListener {
    boolean onItemLongClick(View view, Object item);
}
