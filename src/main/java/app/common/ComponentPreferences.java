/*
 * Stores per intent and MIME type pair a default and a last-used ComponentName, with separate
 * calls to remove or clear an entry.
 */
package app.common;

import android.content.ComponentName;

public interface ComponentPreferences {
    void removeEntry(String intent, String mimeType);
    void clearEntry(String intent, String mimeType);
    void setDefault(String intent, String mimeType, ComponentName cn);
    ComponentName getDefault(String intent, String mimeType);
    void setLast(String intent, String mimeType, ComponentName cn);
    ComponentName getLast(String intent, String mimeType);
}
