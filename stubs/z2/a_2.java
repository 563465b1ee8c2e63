// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// AccountType.
package z2;

public enum a_2 {
    MicrosoftAccount, ActiveDirectory
}
