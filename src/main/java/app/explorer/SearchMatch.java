package app.explorer;

/**
 * One match of a text search: the start offset and the end offset (exclusive) in the text, as an
 * EditText selection takes them.
 */
public class SearchMatch {
    private final int start;
    private final int end;

    public SearchMatch(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
