/*
 * Android screen that controls an FTP server: a toolbar toggle starts and stops it, and the screen
 * shows its local and public URLs with copy and share buttons, plus the current network state.
 * onCreate obtains and sets up the server manager. onCreateView binds the views and registers a
 * connectivity receiver, which onDestroyView unregisters. updateNetStatus and updateServerUi
 * redraw the screen from the current network and server state, and are called after every start,
 * stop and restart, on navigation, on resume and on each connectivity broadcast. After a
 * successful start the public address is fetched in the background and kept in publicAddress,
 * which the public URL text and its buttons read.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.common.Action;
import app.common.ChooserException;

import app.model.NavAction;
import app.model.PreferenceKey;
import app.model.SettingsScreen;
import app.model.Toggleable;

import app.analyzer.FtpServerManager;

import app.browser.MenuItem;

import app.files.AppUiHelper;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.LocalNetwork;

import org.apache.ftpserver.FtpServerConfigurationException;

public class FtpServerFragment extends BaseExplorerFragment implements Toggleable {

    private static final String TAG = "j2.i";

    /**
     * Runs on every connectivity broadcast. It compares the address the running server is bound to
     * with the device's current local address, then refreshes the network status row.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Restart the server when the local address it is bound to has changed
            if (server.isRunning()) {
                String addr = LocalNetwork.getLocalAddress();
                // A null local address, meaning no usable network, counts as a change. So losing
                // Wi-Fi, or moving to a network that hands out a different address, both lead to
                // restartServer.
                if (addr == null || !addr.equals(server.getAddress())) {
                    // restartServer force-stops the server and redraws the toolbar, so the play
                    // button is shown again.
                    restartServer();
                }
            }
            // A false result means offline. The message is shown even when the server was not
            // running.
            if (!updateNetStatus()) {
                showMessage(getStringResource(R.string.internet_offline_try_again));
            }
        }
    };

    /**
     * Set in onCreate and used by nearly every method. When setup fails it stays uninitialized,
     * and isInitialized() guards the UI against that.
     */
    private FtpServerManager server;
    private LinearLayout serverInfoLayout;
    private TextView serverDescText, privateUrlText, publicUrlText, netStatusText, noWifiWarn, sameNetWarn;
    private ImageView netStatusIcon, copyPrivateUrlButton, sharePrivateUrlButton, copyPublicUrlButton, sharePublicUrlButton;
    /**
     * connectedColor comes from the theme accent and disconnectedColor from the body icon tint.
     * Both are resolved once in onCreate.
     */
    private int connectedColor, disconnectedColor;
    /**
     * Null until the request started in startServer answers. Until then buildUrl and the public
     * copy and share buttons receive null.
     */
    private String publicAddress;

    /**
     * Returns true when the fragment is destroyed, so the receiver does not report "offline" for a
     * screen that no longer exists.
     */
    private boolean updateNetStatus() {
        if (isDestroyed()) {
            return true;
        }
        NetworkInfo netInf = LocalNetwork.getActiveNetworkInfo(getContext());
        // A null NetworkInfo (no active network) is treated the same as disconnected.
        boolean online = netInf != null && netInf.isConnected();
        if (online) {
            netStatusIcon.setImageResource(R.drawable.ic_wifi);
            netStatusIcon.setColorFilter(connectedColor);
            netStatusText.setText(String.format("%s (%s)", getStringResource(R.string.connected), netInf.getTypeName()));
        } else {
            netStatusIcon.setImageResource(R.drawable.ic_wifi_off);
            netStatusIcon.setColorFilter(disconnectedColor);
            netStatusText.setText(getStringResource(R.string.disconnected));
        }
        // Both warnings are shown only while connected through a network other than Wi-Fi
        boolean noWifi = online && netInf.getType() != ConnectivityManager.TYPE_WIFI;
        noWifiWarn.setVisibility(noWifi ? View.VISIBLE : View.GONE);
        sameNetWarn.setVisibility(noWifi ? View.VISIBLE : View.GONE);
        return online;
    }

    /**
     * Does nothing if the fragment is gone or setup failed. Otherwise it adds a toolbar item whose
     * icon matches the state: stop while running, play while stopped.
     */
    private void updateServerUi() {
        if (isDestroyed() || !server.isInitialized()) {
            return;
        }
        // The listener acts on the state captured here rather than re-reading it. That is why
        // every start, stop or restart must call this method again.
        final boolean running = server.isRunning();
        addToolbarItem(running ? R.drawable.ic_stop : R.drawable.ic_play,
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (running) {
                            stopServer();
                        } else {
                            startServer();
                        }
                    }
                });
        serverInfoLayout.setVisibility(running ? View.VISIBLE : View.GONE);
        if (running) {
            serverDescText.setText(getStringResource(R.string.enter_address_on_client));
            privateUrlText.setText(server.getUrl());
            // Uses whatever publicAddress holds now. The callback in startServer calls this method
            // again once the address arrives.
            publicUrlText.setText(server.buildUrl(publicAddress));
        } else {
            serverDescText.setText(getStringResource(R.string.once_server_started_access_file_system));
            privateUrlText.setText(null);
            publicUrlText.setText(null);
        }
    }

    private void startServer() {
        // Refuses to start without a network, since the server would have no reachable address.
        if (!LocalNetwork.isConnected(getContext())) {
            showMessage(getStringResource(R.string.internet_offline_try_again));
            return;
        }
        try {
            server.start();
            // The public address is requested only after start() returned without throwing. The
            // callback is posted through messenger before it stores the value and redraws.
            LocalNetwork.requestPublicAddress(url -> messenger.post(() -> {
                publicAddress = url;
                updateServerUi();
            }));
        } catch (Exception e) {
            String message = null;
            if (e instanceof ChooserException) {
                message = getStringResource(R.string.cannot_create_config_file_check_access_to_internal_storage);
            } else
            if (e instanceof FtpServerConfigurationException) {
                String error = e.getMessage();
                if (error != null && error.startsWith("Failed to bind to address")) {
                    message = getStringResource(R.string.operation_failed) + ": " + getStringResource(R.string.seems_port_busy);
                }
            }
            if (message == null) {
                message = getStringResource(R.string.operation_failed_try_again_later);
            }
            showMessage(message);
        } finally {
            // Runs on success and failure alike, so the toggle icon and URL area always match the
            // server afterwards.
            updateServerUi();
        }
    }

    /**
     * A normal stop; restartServer uses forceStop instead.
     */
    private void stopServer() {
        server.stop();
        updateServerUi();
    }

    private void restartServer() {
        server.forceStop();
        updateServerUi();
    }

    @Override
    protected void onNavigate(NavAction action) {
        if (!server.isInitialized()) {
            showMessage(getStringResource(R.string.cannot_create_config_file_check_access_to_internal_storage));
            canGoBack();
            return;
        }
        updateNetStatus();
        updateServerUi();
    }

    @Override
    protected void onFirstShow() {
        addMenuItem(4,
                new MenuItem(getStringResource(R.string.config),
                            R.drawable.ic_config).setListener(
                                    new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        AppUiHelper.launchSecondaryActivity(getHostActivity(),
                                SettingsScreen.FTP_SERVER_CONFIG);
                    }
                }
        ));
    }

    @Override
    public boolean isAvailable() {
        if (server.isRunning() && settings.getConfig(PreferenceKey
                .FTP_SERVER_STOP_ON_EXIT.value).getBoolean(true)) {
            // When the notice is enabled, this shows a confirmation with a "do not show again"
            // checkbox and returns true. Stopping and going back then happen in the confirm
            // callback.
            if(adManager.isShowMsgCloseFtpServerOnExit()) {
                DialogUtils.showCheckBoxConfirm(ExtendedAlertDialog.createWithMessage(getContext(),
                        getStringResource(R.string.confirmation), getStringResource(R.string.according_your_config_server_closed_when_exiting)),
                        getStringResource(R.string.do_not_show_this_message_anymore),
                        false,
                        new Action.Matcher2<Boolean>() {
                            @Override
                            public boolean test(Boolean arg) {
                                // A checked box turns the notice off and saves that through
                                // commit2, so later exits take the silent path below.
                                if (arg) {
                                    adManager.setShowMsgCloseFtpServerOnExit(false);
                                    adManager.commit2();
                                }
                                stopServer();
                                canGoBack();
                                return true;
                            }
                        },
                        new Action.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean arg) {
                                if (arg) {
                                    adManager.setShowMsgCloseFtpServerOnExit(false);
                                    adManager.commit2();
                                }
                            }
                        }
                );
                return true;
            }
            // With the notice turned off, the server is stopped at once and false is returned.
            stopServer();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads colorAccent from the current theme. If the attribute is missing, getColor falls
        // back to 0. The TypedArray is recycled straight away.
        TypedArray typedArray = getContext().obtainStyledAttributes(
                new int[]{R.attr.colorAccent});
        connectedColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        disconnectedColor = AppUtils.getColorCompat(getContext(),
                AppUiHelper.getTintBodyIconColor(getContext()));
        server = FtpServerManager.getInstance(getContext());
        // A ChooserException is swallowed here on purpose. onNavigate and updateServerUi detect
        // the failure later through isInitialized().
        try {
            server.setup();
        } catch (ChooserException ex) {
            // handled later through server.isInitialized()
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ftp_server, container, false);
        netStatusIcon = v.findViewById(R.id.imageViewNetStatus);
        netStatusText = v.findViewById(R.id.textViewNetStatus);
        noWifiWarn = v.findViewById(R.id.textViewNoWifiWarn);
        sameNetWarn = v.findViewById(R.id.textViewSameNetWarn);
        serverDescText = v.findViewById(R.id.textViewServerDesc);
        serverInfoLayout = v.findViewById(R.id.linearLayoutServerInfo);
        privateUrlText = v.findViewById(R.id.textViewPrivateUrl);
        copyPrivateUrlButton = v.findViewById(R.id.imageViewCopyPrivateUrl);
        sharePrivateUrlButton = v.findViewById(R.id.imageViewSharePrivateUrl);
        publicUrlText = v.findViewById(R.id.textViewPublicUrl);
        copyPublicUrlButton = v.findViewById(R.id.imageViewCopyPublicUrl);
        sharePublicUrlButton = v.findViewById(R.id.imageViewSharePublicUrl);
        // Both warnings start hidden. updateNetStatus shows them only for a connection other than
        // Wi-Fi.
        noWifiWarn.setVisibility(View.GONE);
        sameNetWarn.setVisibility(View.GONE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroyView, so broadcasts arrive only while these
        // views are bound.
        getContext().registerReceiver(connectivityReceiver, filter);
        netStatusIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the network icon opens the system wireless settings.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        copyPrivateUrlButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The URL is read from the server at click time, so it reflects the current bound
                // address.
                AppUtils.copyToClipboard(getContext(), server.getUrl());
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        sharePrivateUrlButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppUtils.shareText(getContext(),
                        getStringResource(R.string.share_via),
                        getStringResource(R.string.app_name),
                        getStringResource(R.string.ftp_server_started) + ":\n" + server.getUrl());
            }
        });
        copyPublicUrlButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Uses publicAddress as it is at click time, which may still be null if the lookup
                // has not answered.
                AppUtils.copyToClipboard(getContext(), server.buildUrl(publicAddress));
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        sharePublicUrlButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppUtils.shareText(getContext(),
                        getStringResource(R.string.share_via),
                        getStringResource(R.string.app_name),
                        getStringResource(R.string.ftp_server_started) + ":\n" + server.buildUrl(publicAddress));
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView before the views are torn down.
        getContext().unregisterReceiver(connectivityReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so the toggle and URLs match the server state whenever the
        // screen returns to the foreground.
        updateServerUi();
    }
}
