/*
 * Supplies an input stream without needing any arguments.
 */
package app.model;

import java.io.InputStream;

public interface StreamSource {
    InputStream openStream();
}
