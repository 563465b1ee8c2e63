/*
 * Data for one menu entry: title, icon resource, click listener and state flags. The setters
 * return this so that calls can be chained. Enabled and visible start true.
 */
package app.browser;

import android.view.View;

public class MenuItem {
    private int iconRes;
    private String title;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean highlighted;
    private View.OnClickListener listener;

    /**
     * Leaves title null, iconRes 0 and listener null until the setters are called.
     */
    public MenuItem() {
    }

    public MenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public MenuItem(String title, int iconRes, View.OnClickListener listener) {
        this(title, iconRes);
        this.listener = listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MenuItem setListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public MenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Highlighted can be set here but has no getter.
     */
    public MenuItem setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        return this;
    }
}
