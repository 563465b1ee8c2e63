// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// OneDriveErrorCodes.
package com.onedrive.sdk.core;

public enum e_2 {
    AccessDenied, ActivityLimitReached, AuthenticationCancelled, AuthenticationFailure, GeneralException,
    InvalidRange, InvalidRequest, ItemNotFound, MalformedValue, NameAlreadyExists, NotAllowed, NotSupported,
    QuotaLimitReached, ResourceModified, ServiceNotAvailable, Timeout, Unauthenticated
}
