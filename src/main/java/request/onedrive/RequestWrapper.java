/*
 * Adapts a RequestImpl to the Request interface with the HTTP method fixed to GET. Headers,
 * options, method and URL calls all go to the inner request. Subclasses reach the inner request
 * through getRequest.
 */
package request.onedrive;

import com.onedrive.sdk.extensions.d0_2;

import java.net.URL;
import java.util.List;

/**
 * Wraps a GET request.
 */
public abstract class RequestWrapper implements Request {
    private final RequestImpl request;
    private final Class entityClass;
    private final Class collectionClass;

    public RequestWrapper(final String requestUrl,
                          final d0_2 client,
                          final List options,
                          Class entityClass,
                          Class collectionClass) {

        this.entityClass = entityClass;
        this.collectionClass = collectionClass;
        // An anonymous subclass of RequestImpl is built with the same URL, client, options and
        // entity class passed to this constructor.
        request = new RequestImpl(requestUrl, client, options, entityClass){};
        // Set once here; nothing in this class changes the method afterwards.
        request.setMethod(HttpMethod.GET);
    }

    @Override
    public void addHeader(String header, String value) {
        request.addHeader(header, value);
    }

    @Override
    public List getOptions() {
        return request.getOptions();
    }

    /**
     * Gives subclasses the inner request, so headers or method changes made on it show up in this
     * wrapper's getters.
     */
    protected RequestImpl getRequest(){
        return this.request;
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
