/*
 * FTP and FTPS protocol choices, each with a stored id and a default port: 21 for FTP and 990 for
 * FTPS.
 */
package app.model;

import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;

public enum FtpProtocol {
    FTP(1, 21),
    FTPS(2, 990);

    public final int id;
    public final int port;

    FtpProtocol(int id, int port) {
        this.id = id;
        this.port = port;
    }

    /**
     * Returns null for an unknown id, so callers must handle a missing protocol.
     */
    public static FtpProtocol fromId(int id) {
        for (FtpProtocol connectionType : values()) {
            if (connectionType.id == id)
                return connectionType;
        }
        return null;
    }

    /**
     * Like the other FTP enums, this reads its text through MyApp's static context.
     */
    public String getLabel() {
        switch (this) {
            case FTP:
                return MyApp.getContext().getString(R.string.ftp);
            case FTPS:
                return MyApp.getContext().getString(R.string.ftps);
        }
        throw new IllegalStateException("Unk. FtpConnectionType: " + this);
    }
}
