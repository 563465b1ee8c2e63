// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IOneDriveClient over a LocalDrive: getDrive, getAuthenticator().e().c() = the account type,
// getHttpProvider().b(...) = send.
package com.onedrive.sdk.extensions;

public class d0_2 {

    private final LocalDrive drive;

    public d0_2(LocalDrive drive) {
        this.drive = drive;
    }

    public v_2 getDrive() {
        return new v_2(drive);
    }

    /** The stand-in has one drive, whatever the account. */
    public v_2 getDrive(String accountId) {
        return new v_2(drive);
    }

    public Authenticator getAuthenticator() {
        return new Authenticator();
    }

    public HttpProvider getHttpProvider() {
        return new HttpProvider();
    }

    public static class Authenticator {
        public AccountInfo e() {
            return new AccountInfo();
        }
    }

    public static class AccountInfo {
        public z2.a_2 c() {
            return z2.a_2.MicrosoftAccount;
        }
    }

    /** The stand-in answers no raw HTTP requests; the app's requests go through the builders. */
    public static class HttpProvider {
        public Object b(Object request, Object resultOrUrl, Object body) {
            throw new UnsupportedOperationException("Raw requests are not served by the OneDrive stand-in");
        }
    }
}
