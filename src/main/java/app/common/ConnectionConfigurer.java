/*
 * Callback handed an HttpURLConnection to configure; it may throw IOException while doing so.
 */
package app.common;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ConnectionConfigurer {
    void configure(HttpURLConnection conn) throws IOException;
}
