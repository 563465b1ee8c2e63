/*
 * Preference keys with numeric values: NO_ADS and PREMIUM_SUBSCRIPTION use -1 and -2, and the rest
 * run from 100 to 107.
 */
package app.model;

public enum PreferenceKey {
    NO_ADS(-1),
    PREMIUM_SUBSCRIPTION(-2),
    FTP_SERVER_STOP_ON_EXIT(100),
    FTP_SERVER_ANONYMOUS(101),
    FTP_SERVER_PORT(102),
    FTP_SERVER_SSL(103),
    HIDDEN_PASSWORD(104),
    REDUNDANT_LAST_LOAD(105),
    REVIEW_LAST_REQUEST(106),
    THUMB_LAST_CLEAN(107);

    public final int value;

    PreferenceKey(int value) {
        this.value = value;
    }
}
