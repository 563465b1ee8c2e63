/*
 * Immutable record of a recent entry: its EntryFlag type, name, date and path, all set once in the
 * constructor and read back through getters. Nothing is validated, and the stored Date is the
 * caller's own mutable instance.
 */
package app.explorer;

import app.model.EntryFlag;

import java.util.Date;

public class RecentItem {
    private final EntryFlag type;
    private final String name;
    private final Date date;
    private final String path;

    public RecentItem(EntryFlag type, String name, Date date, String path) {
        this.type = type;
        this.name = name;
        this.date = date;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public EntryFlag getType() {
        return type;
    }

}
