/*
 * Menu action that opens the helper's permissions dialog for the menu's item, using the permission
 * list captured when the menu was built.
 */
package drive.share;

import app.common.Action;

import com.google.api.services.drive.model.Permission;

import java.util.List;

class EditPermissionAction implements Action {
    final List<Permission> ps;
    final ItemMenuClickListener menu;

    @Override
    public void execute() {
        menu.items.helper.showPermissions(menu.item, ps);
    }

    EditPermissionAction(ItemMenuClickListener menu, List<Permission> ps) {
        this.menu = menu;
        this.ps = ps;
    }
}
