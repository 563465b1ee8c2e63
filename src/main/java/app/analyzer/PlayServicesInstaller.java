/*
 * Asks Google Play services to update the device's security provider, but only after a resolution
 * result with request code 104 has been reported through handleResolution. The next
 * installIfNeeded call then starts the asynchronous install.
 */
package app.analyzer;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

public class PlayServicesInstaller implements ProviderInstaller.ProviderInstallListener {

    private Activity activity;
    /**
     * Armed by handleResolution and consumed by installIfNeeded.
     */
    private boolean installRequested;

    public PlayServicesInstaller(Activity activity) {
        this.activity = activity;
    }

    /**
     * Start install request
     */
    public void installIfNeeded() {
        // The install runs only when armed, and the flag is cleared afterwards in every case, so
        // each resolution result triggers at most one install attempt.
        if (installRequested) {
            ProviderInstaller.installIfNeededAsync(activity, this);
        }
        installRequested = false;
    }

    @Override
    public void onProviderInstalled() {
        //nothing to do
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Errors the user can resolve take the first branch; all other codes go to
        // handleInstallError.
        if (availability.isUserResolvableError(errorCode)) {
            // Recoverable error.
            new StringBuilder().append("Google Play Services, install failed: ").append(availability.getErrorString(errorCode));
        } else {
            // Google Play services is not available.
            handleInstallError();
        }
    }

    private void handleInstallError() {
    }

    /**
     * Returns true when the request code is the one this class handles, so the caller can stop
     * looking for another handler.
     */
    public boolean handleResolution(int request, int result, Intent data) {
        if (request == 104) {
            installRequested = true;
            return true;
        }
        return false;
    }
}
