/*
 * Flags that can mark an entry, each with a distinct numeric flagBit.
 */
package app.model;

public enum EntryFlag {
    HIDDEN(1),
    ENCRYPTED(2),
    TEXT_EDITOR_RECENT(3);

    public final int flagBit;

    EntryFlag(int flagBit) {
        this.flagBit = flagBit;
    }
}
