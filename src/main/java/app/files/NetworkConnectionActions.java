/*
 * Creates, edits and saves FTP-style and LAN network connections. The connect methods open the
 * matching InputDialogs form and pass a save callback. That callback runs validateConnection and
 * then writes through NetworkConnectionDao: the new-connection path always inserts and hands the
 * saved connection to a consumer, while the existing-connection path updates or inserts and then
 * runs a follow-up action. Validation checks the name first, then its uniqueness, then the fields
 * for the connection type.
 */
package app.files;

import android.content.Context;

import app.common.Action;
import app.database.NetworkConnectionDao;
import app.files2.AppUtils;
import app.model.ConnectionType;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.LanConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;
import com.torvazo.fsexplorer.beans.NetworkConnectionData;

public abstract class NetworkConnectionActions {

    /**
     * Builds an unsaved connection (id 0, null name) with empty data for the type and opens the
     * new-connection dialog for it.
     */
    public static void createAndConnect(Context context, ConnectionType connectionType,
                                        Action.Consumer onCreateSuccessAction,
                                        Action localeAction) {
        NetworkConnectionData networkConnectionData = NetworkConnectionData.create(connectionType);
        NetworkConnection networkConnection = new NetworkConnection(0,
                connectionType, null, networkConnectionData);
        connectNetwork(context, networkConnection, true,
                onCreateSuccessAction, localeAction);
    }

    /**
     * Returns false without writing when validation fails. Otherwise an id of 0 means the
     * connection was never stored, so it is inserted and the new row id is written back as an int;
     * any other id is updated. localeAction runs only after a successful save.
     */
    private static boolean saveExistingConnection(Context context, NetworkConnection networkConnection,
                                                  Action localeAction) {
        if (!validateConnection(context, networkConnection)) {
            return false;
        }
        if (networkConnection.getConnectionId() != 0) {
            NetworkConnectionDao.getInstance().update(networkConnection);
        } else {
            long changeId = NetworkConnectionDao.getInstance().insert(networkConnection);
            networkConnection.setConnectionId((int) changeId);
        }
        if (localeAction != null) {
            localeAction.execute();
        }
        return true;
    }


    /**
     * Checks for a non-blank name, then asks the DAO whether another connection already uses the
     * name, passing the own id so editing keeps its name. It then delegates to the type-specific
     * check. The data object is cast to the class that matches the type, and types other than
     * FTP-based and LAN throw.
     */
    public static boolean validateConnection(Context context, NetworkConnection networkConnection) {
        if (AppUtils.isBlank(networkConnection.getName())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_name));
            return false;
        }
        boolean exists = NetworkConnectionDao.getInstance().exists(
                networkConnection.getConnectionId(), networkConnection.getName());
        if (exists) {
            AppUtils.showLongToast(context,
                    context.getString(R.string.already_exists_connection_name) + ": " +
                            networkConnection.getName());
            return false;
        }
        if (networkConnection.getType().isFtpBased()) {
            FtpConnection ftpConnection = (FtpConnection) networkConnection.getData();
            return validateFtpConnection(context, ftpConnection);
        } else if (networkConnection.getType() == ConnectionType.LAN) {
            LanConnection lanConnection = (LanConnection) networkConnection.getData();
            return validateLanConnection(context, lanConnection);
        } else {
            throw new IllegalArgumentException("Unk. NetworkConnectionType: " +
                    networkConnection.getType());
        }
    }

    /**
     * Checks in order: host, non-zero port, user, then password. The user "anonymous" is the only
     * one allowed without a password. The first failure shows a toast and stops.
     */
    public static boolean validateFtpConnection(Context context,
                                                FtpConnection ftpConnection) {
        if (AppUtils.isBlank(ftpConnection.getHost())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_server));
            return false;
        } else if (ftpConnection.getPort() == 0) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_port));
            return false;
        } else if (AppUtils.isBlank(ftpConnection.getUser())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_username));
            return false;
        } else if (!"anonymous".equals(ftpConnection.getUser()) &&
                AppUtils.isBlank(ftpConnection.getPassword())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_password));
            return false;
        }
        return true;
    }

    /**
     * For anonymous LAN connections the user and password checks are skipped, so only the server
     * is required.
     */
    public static boolean validateLanConnection(Context context, LanConnection lanConnection) {
        if (AppUtils.isBlank(lanConnection.getServer())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_server));
            return false;
        } else if (!lanConnection.isAnonymous() && AppUtils.isBlank(lanConnection.getUser())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_username));
            return false;
        } else if (!lanConnection.isAnonymous() && AppUtils.isBlank(lanConnection.getPassword())) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_password));
            return false;
        }
        return true;
    }

    /**
     * Inserts without looking at the current id, then passes the connection, now carrying its new
     * id, to onSuccessAction.
     */
    private static boolean saveNewConnection(Context context,
                                             NetworkConnection networkConnection,
                                             Action.Consumer onSuccessAction) {
        if (!validateConnection(context, networkConnection)) {
            return false;
        }
        long changeId = NetworkConnectionDao.getInstance().insert(networkConnection);
        networkConnection.setConnectionId((int) changeId);
        if (onSuccessAction != null) {
            onSuccessAction.accept(networkConnection);
        }
        return true;
    }


    /**
     * Opens the edit dialog for a stored connection, with newConnection false and no action of its
     * own. localeAction runs from inside the save callback, and only when saving succeeds.
     */
    public static void connectExisting(Context context, NetworkConnection networkConnection,
                                       Action localeAction) {
        if (networkConnection.getType().isFtpBased()) {
            InputDialogs.showFtpConnection(context,
                    context.getString(R.string.ftp_connection),
                    networkConnection, false,
                    () -> saveExistingConnection(context, networkConnection, localeAction),
                    null);
        } else if (networkConnection.getType() == ConnectionType.LAN) {
            InputDialogs.showLanConnection(context,
                    context.getString(R.string.lan_connection),
                    networkConnection,
                    () -> saveExistingConnection(context, networkConnection, localeAction),
                    null);
        } else {
            throw new IllegalArgumentException("Unk. NetworkConnectionType: " +
                    networkConnection.getType());
        }
    }

    /**
     * Unlike connectExisting, the save callback always inserts and localeAction goes to the dialog
     * itself instead of the save step. The newConnection flag reaches only the FTP dialog.
     */
    public static void connectNetwork(Context context, NetworkConnection networkConnection,
                                      boolean newConnection,
                                      Action.Consumer connectionAction,
                                      Action localeAction) {
        if (networkConnection.getType().isFtpBased()) {
            InputDialogs.showFtpConnection(context,
                    context.getString(R.string.ftp_connection),
                    networkConnection, newConnection,
                    () -> saveNewConnection(context, networkConnection,
                            connectionAction), localeAction);
        } else if (networkConnection.getType() == ConnectionType.LAN) {
            InputDialogs.showLanConnection(context,
                    context.getString(R.string.lan_connection),
                    networkConnection,
                    () -> saveNewConnection(context, networkConnection,
                            connectionAction), localeAction);
        } else {
            throw new IllegalArgumentException("Unk. NetworkConnectionType: " +
                    networkConnection.getType());
        }
    }
}
