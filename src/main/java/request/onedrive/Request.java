package request.onedrive;

import java.net.URL;
import java.util.List;

/**
 * An HTTP request to the drive service: its method, address, headers and options.
 */
public interface Request {
    void addHeader(String header, String value);

    List getOptions();

    HttpMethod getMethod();

    URL getUrl();
}
