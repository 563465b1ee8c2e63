/*
 * Menu action that copies the menu item's path and web view link to the clipboard.
 */
package drive.share;

import app.common.Action;

class CopyLinkAction implements Action {
    final ItemMenuClickListener menu;

    @Override
    public void execute() {
        DriveShareHelper.copyLinks(menu.items.helper.context, false, menu.item);
    }

    CopyLinkAction(ItemMenuClickListener menu) {
        this.menu = menu;
    }
}
