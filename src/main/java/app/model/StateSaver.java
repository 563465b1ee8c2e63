/*
 * Saves view state into a Bundle, keyed by a LibraryType.
 */
package app.model;

import android.os.Bundle;

public interface StateSaver {
    void saveState(LibraryType layouts, Bundle outState);
}
