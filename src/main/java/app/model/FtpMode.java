/*
 * Active or passive FTP mode with a stored id; fromId returns null, not a default, for any id
 * other than 1 or 2.
 */
package app.model;

import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;

public enum FtpMode {
    ACTIVE(1),
    PASSIVE(2);

    public final int id;

    FtpMode(int id) {
        this.id = id;
    }

    public static FtpMode fromId(int id) {
        for (FtpMode connectionMode : values()) {
            if (connectionMode.id == id)
                return connectionMode;
        }
        return null;
    }

    /**
     * Label text is read through MyApp's static context, so no Context parameter is needed.
     */
    public String getLabel() {
        switch (this) {
            case ACTIVE:
                return MyApp.getContext().getString(R.string.active);
            case PASSIVE:
                return MyApp.getContext().getString(R.string.passive);
        }
        throw new IllegalStateException("Unk. FtpConnectionMode: " + this);
    }
}
