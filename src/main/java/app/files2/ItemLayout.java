/*
 * Inflates item views for list or grid mode and reuses a recycled view only when it was inflated
 * from the same layout, using the view's id to record its layout. It also keeps a selectable
 * background drawable built from a resource id, which selected items receive.
 */
package app.files2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import app.common.ViewMode;

public class ItemLayout {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected int backgroundResId, listLayout, gridLayout;
    protected Drawable background;

    public ItemLayout(Context context, int listLayout, int gridLayout, int backgroundResId) {
        this.context = context;
        this.listLayout = listLayout;
        this.gridLayout = gridLayout;
        setBackgroundResId(backgroundResId);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A recycled view is reused only if its id matches the requested layout; for example a grid
     * item offered while the list layout is wanted is inflated again.
     */
    public View inflateView(View convertView, int layoutResId) {
        boolean calledInRecycler = convertView != null;
        boolean viewTypeChanged = calledInRecycler && convertView.getId() != layoutResId;
        if (convertView == null || viewTypeChanged) {
            convertView = inflater.inflate(layoutResId, null);
            // New views start without a background, so applyBackground alone decides how they
            // look.
            convertView.setBackgroundResource(0);
            convertView.setId(layoutResId);//the layout id marks the view type for recycling
        }
        return convertView;
    }

    public View getView2(View convertView, ViewMode mode, Object item) {
        return inflateView(convertView, mode == ViewMode.LIST ? listLayout : gridLayout);
    }

    /**
     * Changing the resource id also rebuilds the cached drawable, so the two always match.
     */
    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        this.background = AppUtils.getSelectableDrawable(getContext2(), backgroundResId);
    }

    /**
     * Selected views get their own drawable instance; unselected ones have their background removed.
     */
    public void applyBackground(View convertView, boolean selected) {
        if (selected) {
            AppUtils.setViewBackground(convertView, AppUtils.getSelectableDrawable(getContext2(), backgroundResId));
        } else {
            convertView.setBackgroundResource(0);
        }
    }

    public Context getContext2() {
        return context;
    }

    public int getGridLayout() {
        return gridLayout;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }
}
