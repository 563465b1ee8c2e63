/*
 * Pairs a saved FTP server setting with the flags, name and size text handed to ListItemInfo for
 * display.
 */
package app.explorer;

import app.model.FtpSetting;

public class FtpServerEntry extends ListItemInfo {

    private final FtpSetting server;

    public FtpServerEntry(FtpSetting server, int flags, String name, String size) {
        super(flags, name, size);
        this.server = server;
    }

    public FtpSetting getServer() {
        return server;
    }
}
