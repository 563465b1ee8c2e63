/*
 * Callback for a click on a list item, given its view and item.
 */
package app.model;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, Object item);
}
