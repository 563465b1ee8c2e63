/*
 * A MenuItem that also carries an integer position, fixed at construction and read back through
 * getPosition.
 */
package app.explorer;

import android.view.View;

import app.browser.MenuItem;

public class ActionEntry extends MenuItem {
    private int position;

    public ActionEntry(int position2, String name, int iconRes, View.OnClickListener onClick) {
        super(name, iconRes, onClick);
        position = position2;
    }

    public int getPosition() {
        return position;
    }
}
