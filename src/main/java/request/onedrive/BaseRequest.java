package request.onedrive;

import com.google.gson.JsonObject;

import json.JsonBackedObject;
import json.JsonSerializer;

import java.util.Collections;
import java.util.List;

/**
 * Holds an unmodifiable list together with its request builder.
 */
public abstract class BaseRequest implements JsonBackedObject {

    private final RequestBuilder parent;

    private final List options;

    private transient JsonSerializer client;

    private transient JsonObject json;

    /**
     * @param optionList the list to hold; it is wrapped as unmodifiable
     * @param parent the request builder
     */
    public BaseRequest(final List optionList, final RequestBuilder parent) {
        // This is a read-only view, not a copy: later changes to optionList show through, and a
        // null list throws.
        options = Collections.unmodifiableList(optionList);
        this.parent = parent;
    }

    /** {@inheritDoc} */
    @Override
    public void init(final JsonSerializer httpClient, final JsonObject json) {
        // Both fields are transient, so they are lost on serialization and must be set again
        // through init.
        client = httpClient;
        this.json = json;
    }

    /**
     * @return the unmodifiable list given on creation.
     */
    public List getOptions() {
        return options;
    }
}
