/*
 * Sends raw byte requests by wrapping a RequestImpl that holds the URL, client and options.
 * getInputStream and putBytes each set the HTTP method on that inner request before handing this
 * object to the client's HTTP provider. getMethod, getUrl and getOptions read from the inner
 * request, so the provider sees the method set just before each call.
 */
package request.onedrive;

import com.onedrive.sdk.extensions.d0_2;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The provider for InputStream requests
 */
public abstract class BinaryRequest implements Request {
    private final RequestImpl request;

    public BinaryRequest(final String requestUrl,
                          final d0_2 client,
                          final List options,
                          Class entityClass){
        // An anonymous subclass is used because RequestImpl is instantiated through an empty class
        // body here.
        request = new RequestImpl(requestUrl, client, options, entityClass){};
    }

    protected InputStream getInputStream(){
        request.setMethod(HttpMethod.GET);
        // The method is set first because the provider receives this object, whose getMethod reads
        // the inner request.
        return (InputStream) request.getClient().getHttpProvider().b(this, InputStream.class, null);
    }

    /**
     * Sets PUT, then passes the request URL and the raw bytes to the provider along with this
     * object.
     */
    protected Object putBytes(byte[] bytes){
        request.setMethod(HttpMethod.PUT);
        return request.getClient().getHttpProvider().b(this, request.getRequestUrl(), bytes);
    }

    @Override
    public void addHeader(String header, String value) {
        request.addHeader(header, value);
    }

    @Override
    public List getOptions() {
        return request.getOptions();
    }

    @Override
    public HttpMethod getMethod() {
        return request.getMethod();
    }

    @Override
    public URL getUrl() {
        return request.getUrl();
    }
}
