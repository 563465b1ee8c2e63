/*
 * Keys naming FTP server settings, with no values attached.
 */
package app.model;

public enum FtpSetting {
    STOP_ON_EXIT,
    ANONYMOUS,
    USERS,
    PORT,
    SSL,
    RESTORE
}
