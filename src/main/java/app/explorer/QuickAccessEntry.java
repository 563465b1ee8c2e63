package app.explorer;

import app.model.LocationType;

/**
 * Immutable row of the quick_access table: a location of one type, keyed by its path (an account
 * id for cloud locations), with its display name and extra data (the stored credentials of an
 * account), which may be null.
 */
public class QuickAccessEntry {
    private final LocationType locationType;
    private final String path;
    private final String name;
    private final String data;

    public QuickAccessEntry(LocationType locationType, String path, String name, String data) {
        this.locationType = locationType;
        this.path = path;
        this.name = name;
        this.data = data;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
