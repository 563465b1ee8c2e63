package request.onedrive;

import com.onedrive.sdk.extensions.d0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base class for all Request Builders.
 */
public abstract class RequestBuilderBase implements RequestBuilder {

	private final d0_2 client;

    private final List options = new ArrayList();

    private final String requestUrl;

	/**
	 * Creates the base request builder which all request builders extend
	 * @param requestUrl the URL for the request to be created
	 * @param client the {@link d0_2} for the request
	 * @param options the list of option for this request
	 */
	public RequestBuilderBase(final String requestUrl, final d0_2 client, final List options) {
        this.requestUrl = requestUrl;
		this.client = client;

        // Options are copied, so later changes to the caller's list don't affect this builder; a
        // null list leaves it empty.
        if (options != null) {
            this.options.addAll(options);
        }
	}

	public d0_2 getClient() {
		return client;
	}

    /**
	 * Gets the query options of the request.
	 *
	 * @return The list of query options for this request.
	 */
	public List getOptions() {
		// Read-only view; adding through it throws UnsupportedOperationException.
		return Collections.unmodifiableList(this.options);
	}

	public String getRequestUrl() {
		return requestUrl;
	}

    /**
     * Builds the relative request URL.
     *
     * @param path the relative path to be appended
     * @return the relative request URL
     */
    public String buildUrl(final String path) {
        // No slash handling: "base" and "items" give "base/items", but "base/" gives
        // "base//items".
        return requestUrl + "/" + path;
    }

}
