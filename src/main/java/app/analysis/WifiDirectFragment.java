/*
 * Fragment that moves files between two devices over Wi-Fi Direct. In onResume it registers a
 * broadcast receiver and starts peer discovery. Peer changes refill the tapable device list, and
 * connection changes lead to onConnected, where the group owner starts the receiving server and
 * the other side records the owner's address. sendFile needs that address and reuses one connector
 * for every send. The address system property replaces the whole P2P path, and onDestroy shuts
 * down whichever server and connector were started.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.common.Action;
import app.files2.DebouncedClickListener;
import app.files2.LocalNetwork;
import app.files2.StorageFile;
import app.model.Toggleable;

import java.util.ArrayList;
import java.util.List;

import wifidirect.ClientConnector;
import wifidirect.ConnectionServer;

/**
 * Wi-Fi Direct file transfer. "Receive" listens for peers (ConnectionServer, port 8899), whose
 * files are saved where the user chooses. "Send file" connects to the peer (ClientConnector) and
 * sends the file the user picks. The peer is the group owner found over Wi-Fi P2P; the system
 * property "wifidirect.peer" names a peer address directly instead.
 */
public class WifiDirectFragment extends BaseExplorerFragment implements Toggleable {

    /**
     * Read in onCreate; when set, the P2P manager is never created, so discovery and the receiver
     * are skipped and sendFile targets this address.
     */
    public static final String PEER_PROPERTY = "wifidirect.peer";

    /**
     * Null when the property is set or the device offers no P2P service; onResume and onPause test
     * it to decide whether the receiver is registered.
     */
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private ConnectionServer server;
    private ClientConnector connector;
    /**
     * Set from the property or, on the side that does not own the group, from the owner's address
     * once a group forms.
     */
    private String peerAddress;
    private TextView statusView;
    private Button receiveButton;
    /**
     * Kept in the same order as peerAdapter's rows, so the list's click position indexes straight
     * into it.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<>();
    private ArrayAdapter<String> peerAdapter;

    /**
     * Registered in onResume and unregistered in onPause, and only while manager is non-null. Both
     * branches ask the manager for fresh data asynchronously instead of reading the intent extras.
     */
    private final BroadcastReceiver p2pReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList list) {
                        showPeers(list);
                    }
                });
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(WifiP2pInfo info) {
                        onConnected(info);
                    }
                });
            }
        }
    };

    /**
     * Rebuilds the device list and the adapter rows from scratch, one row per device with name and
     * address on two lines, so the indices stay aligned for connectPeer.
     */
    private void showPeers(WifiP2pDeviceList list) {
        peers.clear();
        peers.addAll(list.getDeviceList());
        peerAdapter.clear();
        for (WifiP2pDevice device : peers) {
            peerAdapter.add(device.deviceName + "\n" + device.deviceAddress);
        }
        peerAdapter.notifyDataSetChanged();
    }

    private void onConnected(WifiP2pInfo info) {
        // Skips connection changes that carry no formed group or no owner address.
        if (info == null || !info.groupFormed || info.groupOwnerAddress == null) {
            return;
        }
        if (info.isGroupOwner) {
            // The owner receives; the other side connects to it.
            startReceiving();
        } else {
            peerAddress = info.groupOwnerAddress.getHostAddress();
            setStatus(getStringResource(R.string.connected) + ": " + peerAddress);
        }
    }

    private void connectPeer(WifiP2pDevice device) {
        // Only the device address is set; the rest of the config keeps the platform defaults.
        android.net.wifi.p2p.WifiP2pConfig config = new android.net.wifi.p2p.WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // onSuccess only means the request was accepted; the formed group arrives later through
        // the connection-changed broadcast and onConnected.
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                setStatus(getStringResource(R.string.connect_to) + " " + device.deviceName);
            }

            @Override
            public void onFailure(int reason) {
                showMessage(getStringResource(R.string.connection_failed_try_again_later));
            }
        });
    }

    private void setStatus(String status) {
        // statusView exists only after onCreateView, so this check lets status updates arrive
        // before the view is built.
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    /**
     * Starts the server once; each connecting peer gets its own session.
     */
    public void startReceiving() {
        // Later calls, from the button or from another group forming, return here, so one server
        // runs until onDestroy clears it.
        if (server != null) {
            return;
        }
        server = new ConnectionServer(pickerHelper);
        server.start();
        setStatus(getStringResource(R.string.connected) + ": " + LocalNetwork.getLocalAddress() + ":8899");
        if (receiveButton != null) {
            receiveButton.setEnabled(false);
        }
    }

    /**
     * Connects to the peer (once) and sends the file over a new connection.
     */
    public void sendFile(StorageFile file) {
        // Until a group forms or the property is set there is no address to connect to, so the
        // user is asked to retry.
        if (peerAddress == null) {
            showMessage(getStringResource(R.string.connection_failed_try_again_later));
            return;
        }
        // Created and started on the first send and reused afterwards; it keeps the address it was
        // built with.
        if (connector == null) {
            connector = new ClientConnector(pickerHelper, peerAddress, LocalNetwork.getLocalAddress());
            connector.start();
        }
        connector.sendFile(file);
    }

    private void pickAndSend() {
        pickerHelper.pickFile(getStringResource(R.string.send_file), null, null, new Action.Consumer() {
            @Override
            public void accept(Object selected) {
                // The selection is turned into a path with toString; a null selection sends
                // nothing.
                if (selected != null) {
                    sendFile(new StorageFile(selected.toString()));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A set property takes precedence: the fragment then skips Wi-Fi P2P entirely and treats
        // the named address as the peer.
        peerAddress = System.getProperty(PEER_PROPERTY);
        if (peerAddress == null) {
            manager = (WifiP2pManager) getContext().getSystemService(Context.WIFI_P2P_SERVICE);
            if (manager != null) {
                // The channel uses the main looper, so the peer and connection listeners run on
                // the main thread, where they touch the views.
                channel = manager.initialize(getContext(), getContext().getMainLooper(), null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        statusView = new TextView(context);
        statusView.setText(getStringResource(R.string.disconnected));
        root.addView(statusView);

        receiveButton = new Button(context);
        receiveButton.setText(getStringResource(R.string.download_file));
        receiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startReceiving();
            }
        });
        root.addView(receiveButton);

        Button sendButton = new Button(context);
        sendButton.setText(getStringResource(R.string.send_file));
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pickAndSend();
            }
        });
        root.addView(sendButton);

        ListView peerList = new ListView(context);
        peerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        peerList.setAdapter(peerAdapter);
        peerList.setOnItemClickListener((parent, view, position, id) -> connectPeer(peers.get(position)));
        root.addView(peerList);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a manager, the property address is the peer, so the status shows it as connected
        // at once and no discovery runs.
        if (manager == null) {
            if (peerAddress != null) {
                setStatus(getStringResource(R.string.connected) + ": " + peerAddress);
            }
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        getContext().registerReceiver(p2pReceiver, filter);
        setStatus(getStringResource(R.string.scanning) + " ..");
        // Results come back as peers-changed broadcasts to p2pReceiver; the null listener drops
        // the outcome of the request itself.
        manager.discoverPeers(channel, null);
    }

    @Override
    public void onPause() {
        // Mirrors the registration condition in onResume, because unregistering a receiver that
        // was never registered throws.
        if (manager != null) {
            getContext().unregisterReceiver(p2pReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both ends are shut down and cleared here, the only place in this fragment where they are
        // released.
        if (server != null) {
            server.shutdown();
            server = null;
        }
        if (connector != null) {
            connector.shutdown();
            connector = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isAvailable() {
        // Reports the fragment as unavailable whatever the device or connection state.
        return false;
    }
}
