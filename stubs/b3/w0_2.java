// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IItemRequest: get, delete, h(expand) = expand, g(item) = patch.
package b3;

import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.extensions.m0_2;
import com.onedrive.sdk.extensions.z_2;

public class w0_2 {

    protected final LocalDrive drive;
    protected final String id;

    public w0_2(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public m0_2 get() {
        return drive.item(drive.existing(id), false);
    }

    public void delete() {
        drive.delete(id);
    }

    public z_2 h(String expand) {
        return new z_2(drive, id);
    }

    public m0_2 g(m0_2 changes) {
        return drive.patch(id, changes);
    }
}
