/*
 * Holds what the service requests share: the base address, the client, a copy of the given
 * options, the headers in insertion order and the method. The method stays null until setMethod is
 * called. getUrl joins the base address with the options that are query parameters and leaves the
 * others out.
 */
package request.onedrive;

import com.onedrive.sdk.extensions.d0_2;

import e3.c_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of the requests: the address with its query options, the headers and the
 * method, and the client that sends it.
 */
public abstract class RequestImpl implements Request {

    private final String requestUrl;
    private final d0_2 client;
    private final List options = new ArrayList();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Class responseClass;
    private HttpMethod method;

    public RequestImpl(final String requestUrl, final d0_2 client, final List options, final Class responseClass) {
        this.requestUrl = requestUrl;
        this.client = client;
        this.responseClass = responseClass;
        // A null list gives no options; otherwise the entries are copied, so later changes to the
        // caller's list do not reach this request.
        if (options != null) {
            this.options.addAll(options);
        }
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    @Override
    public void addHeader(String header, String value) {
        // Putting the same header name again replaces its earlier value but keeps its first place
        // in the order.
        headers.put(header, value);
    }

    @Override
    public List getOptions() {
        // The live list is returned, so options added through it become part of the next getUrl.
        return options;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * The address with the query options appended, e.g. ".../items/1?expand=children".
     */
    @Override
    public URL getUrl() {
        StringBuilder url = new StringBuilder(requestUrl);
        // Picks '&' when the base already has a query, e.g. ".../items/1?select=id" with
        // expand=children gives ".../items/1?select=id&expand=children".
        char separator = requestUrl.contains("?") ? '&' : '?';
        for (Object option : options) {
            // Options of other types add nothing to the address.
            if (option instanceof c_2) {
                c_2 query = (c_2) option;
                url.append(separator).append(query.getName()).append('=').append(query.getValue());
                separator = '&';
            }
        }
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so getUrl keeps the interface's signature with no throws clause.
            throw new IllegalArgumentException("Invalid URL: " + url, e);
        }
    }

    public d0_2 getClient() {
        return client;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
