/*
 * Pairs an InputStream with a name and length; this class neither opens nor closes the stream.
 */
package app.browser;

import java.io.InputStream;

public class StreamEntry {
    private InputStream stream;
    private String name;
    private long length;

    public StreamEntry(InputStream stream, String name, long length) {
        this.stream = stream;
        this.name = name;
        this.length = length;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }
}
