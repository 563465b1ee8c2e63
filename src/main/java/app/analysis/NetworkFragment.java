/*
 * Shows network connections in three collapsible grids, one each for FTP, FTPS and LAN, and lets
 * the user open, add, edit, delete and scan for them. Each type has a list of MenuEntry items
 * drawn by its own HomeListAdapter, and every MenuEntry carries its NetworkConnection as its tag;
 * getItems, getAdapter and getExpander map a type to its list, adapter and expander. reloadAll
 * refills the lists from NetworkConnectionDao whenever the fragment is navigated to by anything
 * other than back. The LAN scan runs on a background thread and posts list changes through
 * messenger to the UI thread. It adds unsaved entries with connection id 0, which are connected
 * before opening and deleted without a confirmation dialog.
 */
package app.analysis;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvazo.common.comps.ExpanderLayout;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.LanConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;
import com.torvazo.fsexplorer.beans.NetworkConnectionData;

import app.chooser.HomeListAdapter;
import app.common.Action;
import app.database.NetworkConnectionDao;
import app.explorer.MenuEntry;
import app.browser.ItemGroup;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files.NetworkConnectionActions;
import app.files.ViewBuilder;
import app.files2.ArrayUtils;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.LocalNetwork;
import app.model.ConnectionType;
import app.model.FtpProtocol;
import app.model.LibraryType;
import app.model.NavAction;
import app.model.Toggleable;
import app.netbios.SmbSession;
import app.lanscan.NetworkScanner;
import app.discovery.ScanResult;

import jcifs.UniAddress;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetworkFragment extends BaseExplorerFragment implements Toggleable {

    private static final String TAG = "j2.n";

    private ExpanderLayout expanderFtp;
    private ExpanderLayout expanderFtps;
    private ExpanderLayout expanderLan;

    private GridView gridFtp;
    private GridView gridFtps;
    private GridView gridLan;

    private HomeListAdapter ftpAdapter;
    private HomeListAdapter ftpsAdapter;
    private HomeListAdapter lanAdapter;

    /**
     * These lists are handed to the adapters in onCreate and are only changed in place, with the
     * adapter notified afterwards, so the grids show whatever these lists hold.
     */
    private List ftpItems = new ArrayList<>();
    private List ftpsItems = new ArrayList<>();
    private List lanItems = new ArrayList<>();

    /**
     * Blocks a second scan while one is running. It is set on the UI thread in startLanScan and
     * cleared on the scan thread when the scan finishes or no local address is found.
     */
    private boolean scanning;

    /**
     * Builds the labels in ConnectionType.values() order, so the index the dialog returns maps
     * straight back into the types array of the same order.
     */
    private void showTypePicker() {

        final ConnectionType[] types = ConnectionType.values();

        List<String> labels = new ArrayList<>();
        for (ConnectionType type : ConnectionType.values()) {
            labels.add(type.getLabel());
        }


        InputDialogs.showMultiChoiceList(getContext(),
                getStringResource(R.string.select_connection_type),
                labels,
                -1,
                new Action.Matcher2() {
                    public boolean selectType(Integer selectedIndex) {
                        ConnectionType type = types[selectedIndex];
                        createConnection(type);
                        return true;
                    }

                    @Override
                    public boolean test(Object value) {
                        return selectType((Integer) value);
                    }
                }
        );
    }

    /**
     * Starts a blank connection of the chosen type with id 0 and no name. For FTP data the
     * protocol is set to match the type, FTP or FTPS, and the port to that protocol's default port
     * value. The consumer passed to connectNetwork receives the resulting connection and adds it
     * to its type's grid.
     */
    private void createConnection(ConnectionType type) {

        NetworkConnectionData data = NetworkConnectionData.create(type);
        NetworkConnection connection = new NetworkConnection(0, type, null, data);

        if (data instanceof FtpConnection) {
            ((FtpConnection) data).setProtocol(type == ConnectionType.FTP ? FtpProtocol.FTP : FtpProtocol.FTPS);
            ((FtpConnection) data).setPort(((FtpConnection) data).getProtocol().port);
        }

        NetworkConnectionActions.connectNetwork(getContext(), connection, false, new Action.Consumer() {
            public void onCreated(NetworkConnection connection) {
                final MenuEntry item = toItem(connection);
                addItem(item);
            }

            @Override
            public void accept(Object value) {
                onCreated((NetworkConnection) value);
            }
        }, null);

    }

    /**
     * The type on the item's tag picks which list and adapter change. The title count follows, so
     * adding a third FTP entry turns the header into "label (3)".
     */
    private void addItem(final MenuEntry item) {

        ConnectionType type = ((NetworkConnection) item.getTag()).getType();

        List items = getItems(type);
        HomeListAdapter adapter = getAdapter(type);

        items.add(item);
        adapter.notifyDataSetChanged();

        updateTitle(type);
    }

    /**
     * Runs on the scan thread. It returns false when the SMB connect fails with any IOException
     * other than SmbAuthException; an auth failure still counts as a reply from an SMB server. It
     * then returns true only if no LAN entry already has this name and server.
     */
    private boolean isNewLanHost(SmbFile fh, final String netbiosName) {

        try {
            fh.connect();
        } catch (IOException ioe) {
            if (!(ioe instanceof SmbAuthException)) {
                return false;
            }
        }

        // Loops over a copy, because posted runnables on the UI thread may add to lanItems while
        // this runs.
        List items = new ArrayList<>(lanItems);

        boolean registered = false;

        for (int i = 0; i < items.size(); i++) {

            final MenuEntry item = (MenuEntry) items.get(i);
            final NetworkConnection connection = (NetworkConnection) item.getTag();

            if (connection.getType() != ConnectionType.LAN) {
                continue;
            }

            LanConnection data = (LanConnection) connection.getData();

            // Both name and server must match, and equals is case-sensitive, so a saved entry
            // named "nas" for the same server does not stop a scanned "NAS-1" from being added as
            // a new entry.
            if (connection.getName().equals(netbiosName) &&
                    data.getServer().equals(fh.getServer())) {
                registered = true;
                break;
            }
        }

        return !registered;
    }

    /**
     * FTP and FTPS share LibraryType.FTP_CLIENT and one icon, so only the tag's type tells them
     * apart. Any other type throws, and the item is titled with the connection name and subtitled
     * with the data's URL.
     */
    private MenuEntry toItem(final NetworkConnection connection) {

        final MenuEntry item;

        switch (connection.getType()) {

            case FTP:
            case FTPS:
                item = new MenuEntry(LibraryType.FTP_CLIENT, connection.getName(),
                        connection.getData().getUrl(), R.drawable.ic_ftp_client);
                break;

            case LAN:
                item = new MenuEntry(LibraryType.LAN_CLIENT, connection.getName(),
                        connection.getData().getUrl(), R.drawable.ic_lan_client);

                break;

            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + connection.getType());

        }

        item.setTag(connection);
        return item;
    }

    /**
     * Choosing Edit (index 0) runs connectItem with no follow-up action, and Remove (index 1) goes
     * through confirmDelete. Any other index does nothing.
     */
    private void showItemMenu(final MenuEntry item) {

        List<String> labels = ArrayUtils.asList(new String[]{
                getStringResource(R.string.edit),
                getStringResource(R.string.remove)
        });

        InputDialogs.showMultiChoiceList(getContext(), item.getTitle(), labels, -1,
                new Action.Matcher2() {
                    public boolean onItemSelected(Integer selectedIndex) {

                        if (selectedIndex == 0) {
                            connectItem(item, null);

                        } else if (selectedIndex == 1) {
                            confirmDelete(item);
                        }

                        return true;
                    }

                    @Override
                    public boolean test(Object value) {
                        return onItemSelected((Integer) value);
                    }
                });
    }

    /**
     * On success the title is refreshed from the connection, since the connect flow may have
     * changed its name. onSuccess then runs; the grid click listener uses it to open an unsaved
     * entry once it has been connected.
     */
    private void connectItem(final MenuEntry item, final Action onSuccess) {

        final NetworkConnection connection = (NetworkConnection) item.getTag();

        NetworkConnectionActions.connectExisting(getContext(), connection, new Action() {
            @Override
            public void execute() {

                item.setTitle(connection.getName());

                // refresh list
                getAdapter(connection.getType()).notifyDataSetChanged();

                if (onSuccess != null) {
                    onSuccess.execute();
                }
            }
        });

    }

    /**
     * getAdapter, getExpander and getItems share the same type mapping. A new ConnectionType needs
     * a case in all three, or every caller throws IllegalArgumentException for it.
     */
    private HomeListAdapter getAdapter(ConnectionType type) {

        switch (type) {
            case FTP:
                return ftpAdapter;
            case FTPS:
                return ftpsAdapter;
            case LAN:
                return lanAdapter;
            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + type);
        }
    }

    private ExpanderLayout getExpander(ConnectionType type) {

        switch (type) {
            case FTP:
                return expanderFtp;
            case FTPS:
                return expanderFtps;
            case LAN:
                return expanderLan;
            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + type);
        }
    }

    private List getItems(ConnectionType type) {

        switch (type) {
            case FTP:
                return ftpItems;
            case FTPS:
                return ftpsItems;
            case LAN:
                return lanItems;
            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + type);
        }

    }

    /**
     * Throws away whatever the list held, including unsaved scan results, and rebuilds it from
     * listByProtocol for this type. The section is expanded only when at least one connection came
     * back.
     */
    private void reloadType(ConnectionType type) {

        List items = getItems(type);
        HomeListAdapter adapter = getAdapter(type);
        ExpanderLayout expander = getExpander(type);

        items.clear();

        List<NetworkConnection> connections = NetworkConnectionDao.getInstance().listByProtocol(type);
        for (NetworkConnection connection : connections) {
            final MenuEntry item = toItem(connection);
            items.add(item);
        }

        adapter.notifyDataSetChanged();
        expander.setExpanded(!items.isEmpty());
        updateTitle(type);
    }

    /**
     * Refreshes all three sections. Each reloadType call also updates its section's title and
     * expanded state.
     */
    private void reloadAll() {
        reloadType(ConnectionType.FTP);
        reloadType(ConnectionType.FTPS);
        reloadType(ConnectionType.LAN);
    }

    /**
     * The connection must be stored in the extras before navigateTo, so the target receives it
     * under "net-connection".
     */
    private void openItem(final MenuEntry item) {
        storeConnectionArg(item);
        navigateTo(item.getType(), item.getExtras());
    }

    /**
     * An id of 0 means the entry was never saved, such as a scan result, so it is removed at once
     * without a dialog. deleteItem still passes that 0 to the DAO.
     */
    private void confirmDelete(final MenuEntry item) {

        final NetworkConnection connection = (NetworkConnection) item.getTag();

        if (connection.getConnectionId() == 0) {
            deleteItem(item);
            return;
        }

        DialogUtils.showAcceptDialog(ExtendedAlertDialog.createWithMessage(getContext(),
                getStringResource(R.string.confirmation),
                getStringResource(R.string.sure_delete_record) + "\n" + connection.getName()), new Action.BooleanAction() {
            @Override
            public boolean execute() {
                deleteItem(item);
                return true;
            }
        });

    }

    /**
     * Deletes the database row first, then drops the entry from its list and refreshes the title
     * count.
     */
    private void deleteItem(MenuEntry item) {
        NetworkConnection connection = (NetworkConnection) item.getTag();
        NetworkConnectionDao.getInstance().delete(connection.getConnectionId());
        removeItem(item);
    }

    private void removeItem(MenuEntry item) {

        ConnectionType type = ((NetworkConnection) item.getTag()).getType();

        List items = getItems(type);
        HomeListAdapter adapter = getAdapter(type);

        items.remove(item);
        adapter.notifyDataSetChanged();

        updateTitle(type);
    }

    /**
     * With label L and two items the title reads "L (2)" and the loading state is switched off. An
     * empty list shows the expander's empty content instead.
     */
    private void updateTitle(ConnectionType type) {
        ExpanderLayout expander = getExpander(type);
        List items = getItems(type);
        expander.setTitle(type.getLabel() + " (" + items.size() + ")");
        if (!items.isEmpty()) {
            expander.setLoading(false);
        } else {
            expander.showEmptyContent();
        }
    }

    /**
     * Writes the parcelable connection into the bundle from item.getExtras(), which openItem then
     * hands to navigateTo.
     */
    private void storeConnectionArg(final MenuEntry item) {
        final NetworkConnection connection = (NetworkConnection) item.getTag();
        Bundle args = item.getExtras();
        args.putParcelable("net-connection", connection);
    }


    /**
     * Back navigation keeps the current lists, including unsaved scan results. Every other
     * navigation reloads all three sections from the database.
     */
    @Override
    protected void onNavigate(NavAction navAction) {
        if (navAction == NavAction.BACK) {
            return;
        }
        reloadAll();
    }

    /**
     * The window width can change with multi-window mode, so the column count of each grid is
     * worked out again.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        ViewBuilder.applyGridColumns(gridFtp);
        ViewBuilder.applyGridColumns(gridFtps);
        ViewBuilder.applyGridColumns(gridLan);
    }

    /**
     * Resolved once in onCreate and used as the icon tint for all three adapters.
     */
    private int accentColor;

    /**
     * The adapters are built here, once per fragment instance, over the long-lived lists.
     * onCreateView only attaches them to grids, so the lists survive a rebuilt view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ftpAdapter = new HomeListAdapter(getContext(), ftpItems);
        ftpsAdapter = new HomeListAdapter(getContext(), ftpsItems);
        lanAdapter = new HomeListAdapter(getContext(), lanItems);

        accentColor = AppUtils.getColorCompat(getContext(), AppUiHelper.getTintBodyIconColor(getContext()));
        ftpAdapter.setIconTint(accentColor);
        ftpsAdapter.setIconTint(accentColor);
        lanAdapter.setIconTint(accentColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_network, container, false);

        expanderFtp = view.findViewById(R.id.expanderLayoutFtp);
        expanderFtps = view.findViewById(R.id.expanderLayoutFtps);
        expanderLan = view.findViewById(R.id.expanderLayoutLan);

        gridFtp = view.findViewById(R.id.gridViewFtp);
        gridFtps = view.findViewById(R.id.gridViewFtps);
        gridLan = view.findViewById(R.id.gridViewLan);

        ViewBuilder.applyGridColumns(gridFtp);
        ViewBuilder.applyGridColumns(gridFtps);
        ViewBuilder.applyGridColumns(gridLan);

        // One listener serves all three grids. Unsaved entries (id 0) are connected first and
        // opened only if the connect succeeds; saved entries open directly.
        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    final AdapterView<?> adapterView, final View view,
                    final int position, final long itemId
            ) {

                final MenuEntry item = (MenuEntry) adapterView.getItemAtPosition(position);
                final NetworkConnection connection = (NetworkConnection) item.getTag();

                if (connection.getConnectionId() == 0) {
                    connectItem(item, new Action() {
                        @Override
                        public void execute() {
                            openItem(item);
                        }
                    });
                    return;
                }

                openItem(item);
            }
        };

        // Returns true so the long press is consumed and no ordinary click follows it.
        final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(
                    final AdapterView<?> adapterView, final View view,
                    final int position, final long itemId
            ) {

                final MenuEntry item = (MenuEntry) adapterView.getItemAtPosition(position);

                showItemMenu(item);

                return true;
            }
        };

        gridFtp.setAdapter(ftpAdapter);
        gridFtp.setOnItemClickListener(itemClickListener);
        gridFtp.setOnItemLongClickListener(itemLongClickListener);

        gridFtps.setAdapter(ftpsAdapter);
        gridFtps.setOnItemClickListener(itemClickListener);
        gridFtps.setOnItemLongClickListener(itemLongClickListener);

        gridLan.setAdapter(lanAdapter);
        gridLan.setOnItemClickListener(itemClickListener);
        gridLan.setOnItemLongClickListener(itemLongClickListener);

        // The search icon in the LAN header starts a scan, and the debounced listener keeps rapid
        // taps from stacking.
        Drawable drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
        expanderLan.setMenuIcon(drawable);
        expanderLan.setOnMenuClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startLanScan();
            }
        });

        return view;
    }

    /**
     * Does nothing while a scan is running. Otherwise it shows the LAN section in loading state,
     * with ".." in place of the count, until the scan finishes.
     */
    private void startLanScan() {

        if (scanning) {
            return;
        }

        scanning = true;

        expanderLan.setExpanded(true);
        expanderLan.setLoading(true);

        expanderLan.setTitle(ConnectionType.LAN.getLabel() + " ..");

        // Loops over a copy, because removing from lanItems while looping over it would throw
        // ConcurrentModificationException. Saved entries stay, and the adapter only hears of the
        // removals in the next updateLanList.
        List<MenuEntry> items = new ArrayList<>(lanItems);

        for (MenuEntry item : items) {
            final NetworkConnection connection = (NetworkConnection) item.getTag();
            if (connection.getConnectionId() == 0) {
                // drop unsaved entries
                lanItems.remove(item);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // With no local address there is nothing to scan. The list and title are refreshed
                // and the flag is cleared right away.
                final String deviceName = LocalNetwork.getLocalAddress();
                if (deviceName == null) {
                    updateLanList(true);
                    scanning = false;
                    return;
                }

                NetworkScanner scanner = NetworkScanner.forLocalAddress(deviceName);
                scanner.scan(new NetworkScanner.ScanListener() {
                    @Override
                    public void onDeviceFound(final ScanResult device) {

                        // Results that arrive after the fragment is destroyed are dropped.
                        if (isDestroyed()) {
                            return;
                        }

                        if (device.address.equals(deviceName)) {
                            // this is our own device
                            return;
                        }

                        final SmbFile fh;

                        try {
                            fh = new SmbFile("smb://" + device.address);
                        } catch (MalformedURLException murle) {
                            return;
                        }

                        // The server part of the URL, which is the plain address, is the fallback
                        // name if resolving fails.
                        String netbiosName = fh.getServer();

                        try {

                            // look up the device's name
                            UniAddress resolver = UniAddress.getByName(device.address, true);

                            Object session = resolver.getAddress();
                            if (session instanceof SmbSession) {
                                ((SmbSession) session).close();
                            }

                            netbiosName = resolver.getHostName();

                        } catch (UnknownHostException uhe) {
                            // keep the server name
                        }

                        // A new host becomes an unsaved entry with id 0, its resolved name and
                        // fh.getServer() as server. The item is built here, but it is added to
                        // lanItems only inside a posted runnable, so the list changes on the UI
                        // thread.
                        if (isNewLanHost(fh, netbiosName)) {
                            final LanConnection data = new LanConnection(null, fh.getServer(), null, null, false);
                            final NetworkConnection netConnection = new NetworkConnection(0, ConnectionType.LAN, netbiosName, data);
                            final MenuEntry item = toItem(netConnection);

                            messenger.post(new Runnable() {
                                @Override
                                public void run() {
                                    lanItems.add(item);
                                    lanAdapter.notifyDataSetChanged();
                                }
                            });

                            // update the list view
                            updateLanList(false);

                            // Turns the spinner off once the first new host is shown. The header
                            // title is left as it is.
                            messenger.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (isDestroyed()) {
                                        return;
                                    }

                                    // stop loading mode
                                    expanderLan.setLoading(false);
                                }
                            });

                        }
                    }

                    @Override
                    public void onScanFinished(ArrayList devices) {
                        updateLanList(true);
                        scanning = false;
                    }
                });

            }
        }).start();
    }

    /**
     * Always posts to the UI thread, because it is called from the scan thread. The section is
     * expanded only when lanItems is not empty, and the title is rewritten only when the flag is
     * true.
     */
    private void updateLanList(final boolean updateTitleFlag) {
        messenger.post(new Runnable() {
            @Override
            public void run() {

                if (isDestroyed()) {
                    return;
                }

                lanAdapter.notifyDataSetChanged();
                expanderLan.setExpanded(!lanItems.isEmpty());

                if (updateTitleFlag) {
                    updateTitle(ConnectionType.LAN);
                }
            }
        });
    }

    /**
     * Adds the overflow menu the first time the fragment is shown, with two entries: one reloads
     * all sections from the database, the other opens the connection type picker.
     */
    @Override
    protected void onFirstShow() {

        addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                List<ItemGroup> groups = new ArrayList<>();
                ItemGroup group;

                group = new ItemGroup();
                Drawable drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
                group.getChildren().add(new app.browser.MenuEntry(drawable, getStringResource(R.string.reload),
                        new Action() {
                            @Override
                            public void execute() {
                                reloadAll();
                            }
                        }));

                drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_add);
                group.getChildren().add(new app.browser.MenuEntry(drawable, getStringResource(R.string.add_connection),
                        new Action() {
                            @Override
                            public void execute() {
                                showTypePicker();
                            }
                        }));
                groups.add(group);

                DropDownPopups.showAtDefault(DropDownPopups.createPopup(getContext(), groups), v);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
