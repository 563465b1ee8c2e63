/*
 * Holds the icon, label, description, tag and package name shown for one app row. The
 * three-argument constructor leaves tag and package name null, and the with-methods fill them in
 * on the same object. AppEntry shows the description as its size text and the package name as its
 * date text.
 */
package app.explorer;

import android.graphics.drawable.Drawable;

public class AppIconInfo {

    private Drawable icon;

    private String label;

    private String description;

    private String packageName;

    private String tag;

    public AppIconInfo(Drawable icon, String label, String description) {
        this(icon, label, description, null, null);
    }

    public AppIconInfo(Drawable icon, String label, String description, String tag, String packageName) {
        this.icon = icon;
        this.label = label;
        this.description = description;
        this.tag = tag;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public AppIconInfo withPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public AppIconInfo withTag(String tag) {
        this.tag = tag;
        return this;
    }
}
