package app.model;

import app.ftp.FtpClient;

/**
 * Work that runs against an FTP client. onDone is an optional hook that does nothing by default.
 */
public abstract class ActionTask {
    public abstract void run(FtpClient ftpClient);

    public void onDone() {}
}
