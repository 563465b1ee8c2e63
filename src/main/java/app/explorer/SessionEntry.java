/*
 * Pairs a LibraryType with a port value, a label and a Bundle of extras for each instance.
 * Equality and hashCode use only the type, so entries with different labels or extras still count
 * as the same key in sets and maps.
 */
package app.explorer;

import android.content.Context;
import android.os.Bundle;

import app.model.LibraryType;

public class SessionEntry
{
    private Bundle extras = new Bundle();
    private LibraryType protocol;
    private String label;
    private int port;

    public SessionEntry(LibraryType type, int port2, String label2) {
        protocol = type;
        port = port2;
        label = label2;
    }

    /**
     * Takes the port value from the type's getIcon and the label from its display name.
     */
    public SessionEntry(Context context, LibraryType type) {
        this(type, type.getIcon(), type.getDisplayName(context));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionEntry)) {
            return false;
        }

        return protocol == ((SessionEntry) obj).protocol;
    }

    public Bundle getExtras() {
        return extras;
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

    @Override
    public int hashCode() {
        return protocol.hashCode();
    }
}
