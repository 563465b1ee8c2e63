/*
 * Pairs a LibraryType with a display label and an int taken from the type's getIcon, stored as
 * port. Two entries are equal, and hash alike, exactly when their types are the same. The label,
 * which setLabel can change, plays no part in equality.
 */
package app.explorer;

import android.content.Context;

import app.model.LibraryType;

public class ProfileEntry
{
    private LibraryType protocol;
    private String label;
    private int port;

    public ProfileEntry(Context context, LibraryType type) {
        protocol = type;
        label = type.getDisplayName(context);
        port = type.getIcon();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileEntry)) {
            return false;
        }

        return protocol == ((ProfileEntry) obj).protocol;
    }

    public int getPort() {
        return port;
    }

    public String getLabel() {
        return label;
    }

    public LibraryType getProtocol() {
        return protocol;
    }

    public void setLabel(String name) {
        label = name;
    }

    @Override
    public int hashCode() {
        return protocol.hashCode();
    }
}
