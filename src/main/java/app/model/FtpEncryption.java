/*
 * FTP encryption choices with stored ids. fromId returns null rather than a default for an unknown
 * id, so callers must check. Labels are read through MyApp's static context, so getLabel takes no
 * Context.
 */
package app.model;

import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;

public enum FtpEncryption {
    IMPLICIT(1),
    EXPLICIT(2);

    public final int id;

    FtpEncryption(int id) {
        this.id = id;
    }

    public static FtpEncryption fromId(int id) {
        for (FtpEncryption encryption : values()) {
            if (encryption.id == id)
                return encryption;
        }
        return null;
    }

    public String getLabel() {
        switch (this) {
            case IMPLICIT:
                return MyApp.getContext().getString(R.string.implicit);
            case EXPLICIT:
                return MyApp.getContext().getString(R.string.explicit);
        }
        // Unreachable while both constants have a case above.
        throw new IllegalStateException("Unk. FtpConnectionEncryption: " + this);
    }
}
