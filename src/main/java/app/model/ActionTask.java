/*
 * Unit of work run on an FTP client, with an optional completion hook that does nothing unless
 * overridden.
 */
package app.model;

import org.apache.commons.net.ftp.FTPClient;

public abstract class ActionTask {
    public abstract void run(FTPClient ftpClient);

    public void onDone() {}
}
