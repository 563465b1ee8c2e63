/*
 * Models one menu row: a LibraryType, title, optional subtitle, icon resource, color, count, tag
 * and a Bundle of extras for each instance. The type is fixed once the entry is built. The setters
 * change the other fields in place and return this, so calls can be chained.
 */
package app.explorer;

import android.content.Context;
import android.os.Bundle;

import app.model.LibraryType;

public class MenuEntry
{
    private Bundle extras = new Bundle();
    private Object tag;
    private int badge;
    private String subtitle;
    private String title;
    private final LibraryType type;
    private int iconRes;
    private int color;
    private int count;

    /**
     * Uses LibraryType.NONE for entries not tied to a library type.
     */
    public MenuEntry(String title, String summary, int iconResource2) {
        this(LibraryType.NONE, title, summary, iconResource2);
    }

    /**
     * The title and icon come from the type, and the subtitle stays null.
     */
    public MenuEntry(Context context, LibraryType type) {
        this.type = type;
        this.title = type.getDisplayName(context);
        this.iconRes = type.getLibraryIcon();
    }

    public MenuEntry(LibraryType type, String title, String subtitle, int iconRes) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    /**
     * Returns the live Bundle, so callers add extras by writing into it directly.
     */
    public Bundle getExtras() {
        return extras;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBadge() {
        return badge;
    }

    public int getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public LibraryType getType() {
        return type;
    }

    public MenuEntry setIconRes(int iconRes2) {
        iconRes = iconRes2;
        return this;
    }

    public MenuEntry setColor(int color2) {
        color = color2;
        return this;
    }

    public MenuEntry setCount(int count2) {
        count = count2;
        return this;
    }

    public MenuEntry setTag(Object tag2) {
        tag = tag2;
        return this;
    }

    public MenuEntry setTitle(String name) {
        title = name;
        return this;
    }
}
