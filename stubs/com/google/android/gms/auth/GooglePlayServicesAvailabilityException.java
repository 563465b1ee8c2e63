// Stand-in for Google Play services auth's
// com.google.android.gms.auth.GooglePlayServicesAvailabilityException (play-services-auth is not
// served): Play services missing or out of date, with its ConnectionResult code.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
