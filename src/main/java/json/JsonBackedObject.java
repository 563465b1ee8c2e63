package json;

import com.google.gson.JsonObject;

/**
 * An object read from JSON that keeps the raw JSON and the serializer it came from.
 */
public interface JsonBackedObject {
    void init(JsonSerializer serializer, JsonObject json);
}
