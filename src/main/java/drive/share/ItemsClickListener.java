/*
 * Opens a dialog listing the items being shared. Each row shows the item's path and web view link,
 * with a more icon that opens an ItemMenuClickListener menu for that item. The title count comes
 * from links.length, which share builds for every input item, while the rows come from items.
 */
package drive.share;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torvazo.fsexplorer.R;

import app.explorer.DriveFileEntry;

import java.util.ArrayList;
import java.util.List;

import app.files.AppUiHelper;

import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;

import app.browser.ActionItem;

class ItemsClickListener extends DebouncedClickListener {
    final DriveFileEntry[] items;
    final DriveShareHelper helper;
    final String[] links;

    @Override
    public void onDebouncedClick(View view) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(helper.context,
                helper.context.getString(R.string.items) + " (" + links.length + ")");

        List<ActionItem> its = new ArrayList<>();
        Drawable icon = AppUiHelper.getDefaultBodyIcon(helper.context, R.drawable.ic_more);
        for (DriveFileEntry item : items) {
            String desc = item.getPath();
            // The link is read again from the item's own file rather than from links, so each row
            // shows its own item's link.
            String wl = item.getDriveFile().getWebViewLink();
            its.add(new ActionItem().setTitle(desc)
                    .setSubtitle(wl).withEndIconAndResult(icon, new ItemMenuClickListener(this, item)));
        }
        DialogUtils.showSimpleItemList(dialog, its);

    }

    ItemsClickListener(DriveShareHelper helper, String[] links,
                       DriveFileEntry[] items) {
        this.helper = helper;
        this.links = links;
        this.items = items;
    }
}
