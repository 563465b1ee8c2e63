package json;

/**
 * Turns service objects into JSON text and back.
 */
public interface JsonSerializer {
    <T> T deserialize(String text, Class<T> type);

    String serialize(Object object);
}
