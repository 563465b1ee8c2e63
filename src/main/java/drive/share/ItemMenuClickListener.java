/*
 * Builds and shows a drop-down menu for one item in the items list. A Copy entry is always added
 * and runs CopyLinkAction. An Edit entry running EditPermissionAction is added only when the
 * item's Drive file has a non-empty permission list. Context and helper come through the owning
 * ItemsClickListener.
 */
package drive.share;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.torvazo.fsexplorer.R;

import app.explorer.DriveFileEntry;

import java.util.ArrayList;
import java.util.List;

import app.files.AppUiHelper;

import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;

import app.browser.MenuEntry;

class ItemMenuClickListener extends DebouncedClickListener {
    final DriveFileEntry item;
    final ItemsClickListener items;

    @Override
    public void onDebouncedClick(View view) {

        List<MenuEntry> menuEntries = new ArrayList<>();
        Drawable copyIcon = AppUiHelper.getFallbackBodyIcon(items.helper.context, R.drawable.ic_content_copy);
        menuEntries.add(new MenuEntry(copyIcon, items.helper.context.getString(R.string.copy),
                new CopyLinkAction(this)));

        File df = item.getDriveFile();
        List<Permission> ps = df.getPermissions();
        // A null list counts as no permissions, so no Edit entry appears.
        if (ps != null && !ps.isEmpty()) {
            Drawable editIcon = AppUiHelper.getFallbackBodyIcon(items.helper.context, R.drawable.ic_edit);
            menuEntries.add(new MenuEntry(editIcon, items.helper.context.getString(R.string.edit),
                    new EditPermissionAction(this, ps)));
        }
        DropDownPopups.showAtDefault(DropDownPopups.createListPopup(items.helper.context, menuEntries), view);
    }

    ItemMenuClickListener(ItemsClickListener items, DriveFileEntry item) {
        this.items = items;
        this.item = item;
    }
}
