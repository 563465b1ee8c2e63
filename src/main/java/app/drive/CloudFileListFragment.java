/*
 * Makes a deactivating, still-attached fragment open the cloud sub-fragment instead of passing the
 * inactive state up.
 */
package app.drive;

import app.model.LibraryType;

public abstract class CloudFileListFragment extends FileListFragment
{
    @Override
    protected void setActiveState(boolean active)
    {
        if(!active && isAttached()){
            openSubFragment(LibraryType.CLOUD, null);
            return;
        }

        super.setActiveState(active);
    }
}
