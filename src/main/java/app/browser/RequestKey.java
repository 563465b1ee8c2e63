/*
 * Wraps a request key and derives two companion keys by suffix: e.g. feed gives feed-lr from
 * getLastReadKey and feed-lu from getLastUpdatedKey.
 */
package app.browser;

import app.files2.AppUtils;

public class RequestKey {
    private final String key;
    private final String lastUpdatedKey;
    private final String lastReadKey;

    public RequestKey(String key) {
        // A key for which AppUtils.isBlank is true is rejected before any suffix is built.
        if (AppUtils.isBlank(key)) {
            throw new IllegalArgumentException("Invalid request key: " + key);
        }
        this.key = key;
        this.lastReadKey = key + "-lr";
        this.lastUpdatedKey = key + "-lu";
    }

    public String getKey() {
        return key;
    }

    public String getLastReadKey() {
        return lastReadKey;
    }

    public String getLastUpdatedKey() {
        return lastUpdatedKey;
    }

    @Override
    public String toString() {
        return key;
    }
}
