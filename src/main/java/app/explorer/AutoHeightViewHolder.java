/*
 * Wraps a row view for a RecyclerView and can resize the enclosing container so its height equals
 * the full vertical extent of its scrollable content plus padding. Call resizeToContent after the
 * content has been laid out, so the scroll range reflects every row.
 */
package app.explorer;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AutoHeightViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup container;
    public final View content;

    public AutoHeightViewHolder(ViewGroup container, View content) {
        super(content);
        this.container = container;
        this.content = content;
    }

    public void resizeToContent() {
        ViewGroup.LayoutParams params = this.container.getLayoutParams();
        // The cast requires the container to be a RecyclerView, or a ClassCastException is thrown.
        // Height is the total scroll range plus top and bottom padding: a range of 600 with
        // padding 8 and 8 gives 616.
        params.height = ((RecyclerView) this.container).computeVerticalScrollRange() + this.container.getPaddingTop() + this.container.getPaddingBottom();

        // Setting the params back is what makes the new height take effect on the next layout
        // pass.
        this.container.setLayoutParams(params);
    }
}
