/*
 * Identifies the supported remote connection kinds by stable integer code, gives each a localized
 * label through the app-wide context, and groups FTP and FTPS as FTP-based.
 */
package app.model;

import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;

public enum ConnectionType {

    FTP(1),
    FTPS(2),
    LAN(3),
    ;

    public final int code;

    ConnectionType(int _code) {
        code = _code;
    }

    /**
     * Unlike the ad lookup, an unknown code returns null here, so callers must check.
     */
    public static ConnectionType fromCode(int code) {
        for (ConnectionType type : values()) {
            if (type.code == code)
                return type;
        }

        return null;
    }

    public String getLabel() {

        switch (this) {
            case FTP:
                return MyApp.getContext().getString(R.string.ftp);
            case FTPS:
                return MyApp.getContext().getString(R.string.ftps);
            case LAN:
                return MyApp.getContext().getString(R.string.lan);
            default:
                throw new IllegalStateException("Unk. NetworkConnectionType: " + this);
        }

    }

    /**
     * LAN is the only kind that is not FTP-based.
     */
    public boolean isFtpBased() {
        return this == ConnectionType.FTP || this == ConnectionType.FTPS;
    }

}
