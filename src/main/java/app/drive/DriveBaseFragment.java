package app.drive;

import android.os.Bundle;

import app.explorer.FileEntry;
import app.model.ConnectionType;
import app.model.LibraryType;
import app.model.StorageType;

import com.torvazo.fsexplorer.beans.NetworkConnection;

/**
 * Base of the screens that browse a saved network connection (FTP, LAN). The connection comes in
 * the entry arguments as "net-connection"; each reload takes it from there, shows its name and
 * lets the subclass connect. Going inactive while attached goes back to the network library.
 */
public abstract class DriveBaseFragment extends FileListFragment
{
    protected NetworkConnection networkConnection;

    /**
     * Opens the connection and shows its root; networkConnection is set when this runs.
     */
    protected abstract void onConnect();

    /**
     * The storage type the move picker browses, so items move within the same server.
     */
    protected abstract StorageType getClientType();

    protected abstract ConnectionType getProtocol();

    protected abstract LibraryType getSettingsType();

    /**
     * Shows the screen's title with the connection name as subtitle; subclasses set both.
     */
    protected void updateTitle()
    {
    }

    protected void setTitle(String title, String subtitle)
    {
        showStatus(title, subtitle);
    }

    @Override
    protected void reloadContent2()
    {
        networkConnection = getEntryArgs().getParcelable("net-connection");
        updateTitle();
        if(networkConnection == null){
            setActiveState(false);
            return;
        }
        onConnect();
    }

    @Override
    protected void setActiveState(boolean active)
    {
        // Like the cloud lists: an attached screen that goes inactive returns to the network list.
        if(!active && isAttached()){
            openSubFragment(LibraryType.NETWORK, null);
            return;
        }

        super.setActiveState(active);
    }

    @Override
    protected void moveItems(final FileEntry[] items)
    {
        // The destination picker browses the same connection.
        final Bundle args = new Bundle();
        args.putParcelable("net-connection", networkConnection);
        pickMoveDestination(items, getClientType(), args);
    }
}
