/*
 * Holds the settings for a chooser (a selection mode, title, MIME type, default path, filter and
 * seven boolean flags) and carries them between Android components as a Parcelable. The public
 * constructor fills only type, title and mimeType, so the other strings start null and every flag
 * starts false until a setter or a Parcel read changes it. writeToParcel and the Parcel
 * constructor must visit the twelve fields in the same order, since a Parcel holds no field names.
 * equals and hashCode both cover all twelve fields, so two configs match only when every setting
 * matches.
 */
package com.torvazo.fsexplorer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.SelectionMode;

public class ChooserConfig implements Parcelable {
    private SelectionMode type;
    private String title;
    private String mimeType;
    private String defaultPath;
    private String filter;
    private boolean showHidden;
    private boolean selectable;
    private boolean dismissable;
    private boolean confirmable;
    private boolean enabled;
    private boolean showThumbnails;
    private boolean allowNew;

    public ChooserConfig(SelectionMode type, String title, String mimeType) {
        this.type = type;
        this.title = title;
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChooserConfig)) return false;

        ChooserConfig that = (ChooserConfig) o;

        if (showHidden != that.showHidden) return false;
        if (selectable != that.selectable) return false;
        if (dismissable != that.dismissable) return false;
        if (confirmable != that.confirmable) return false;
        if (enabled != that.enabled) return false;
        if (showThumbnails != that.showThumbnails) return false;
        if (allowNew != that.allowNew) return false;
        // type is compared with !=, so two configs match only when they refer to the same
        // SelectionMode object.
        if (type != that.type) return false;
        // Each string check treats two nulls as equal and a null against a non-null as different.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null)
            return false;
        if (defaultPath != null ? !defaultPath.equals(that.defaultPath) : that.defaultPath != null)
            return false;
        return filter != null ? filter.equals(that.filter) : that.filter == null;
    }

    @Override
    public int hashCode() {
        // Starts from the type's hash, or 0 for null, then folds in each field with the factor 31,
        // a flag adding 1 when true; with every field null or false the result is 0, and with only
        // allowNew true it is 1.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (defaultPath != null ? defaultPath.hashCode() : 0);
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        result = 31 * result + (showHidden ? 1 : 0);
        result = 31 * result + (selectable ? 1 : 0);
        result = 31 * result + (dismissable ? 1 : 0);
        result = 31 * result + (confirmable ? 1 : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (showThumbnails ? 1 : 0);
        result = 31 * result + (allowNew ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as 0, and the Parcel constructor hands that 0 to
        // SelectionMode.fromValue, so what a null type reads back as depends on fromValue(0).
        dest.writeInt(type == null ? 0 : type.value);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(defaultPath);
        dest.writeString(filter);
        // Each flag goes out as 1 or 0 and is read back as true only when the int equals 1.
        dest.writeInt(showHidden ? 1 : 0);
        dest.writeInt(selectable ? 1 : 0);
        dest.writeInt(dismissable ? 1 : 0);
        dest.writeInt(confirmable ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(showThumbnails ? 1 : 0);
        dest.writeInt(allowNew ? 1 : 0);
    }

    protected ChooserConfig(Parcel in) {
        // Reads in exactly the order writeToParcel writes: the type int, four strings, then seven
        // flag ints; moving or adding a field on one side only shifts every later read.
        type = SelectionMode.fromValue(in.readInt());
        title = in.readString();
        mimeType = in.readString();
        defaultPath = in.readString();
        filter = in.readString();
        showHidden = in.readInt() == 1;
        selectable = in.readInt() == 1;
        dismissable = in.readInt() == 1;
        confirmable = in.readInt() == 1;
        enabled = in.readInt() == 1;
        showThumbnails = in.readInt() == 1;
        allowNew = in.readInt() == 1;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilter() {
        return filter;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getTitle() {
        return title;
    }

    public SelectionMode getType() {
        return type;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public boolean isConfirmable() {
        return confirmable;
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    public boolean isAllowNew() {
        return allowNew;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(SelectionMode type) {
        this.type = type;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    /**
     * Android uses CREATOR to rebuild a ChooserConfig from a Parcel through the protected
     * constructor, and newArray to make typed arrays.
     */
    public static final Creator<ChooserConfig> CREATOR = new Creator<ChooserConfig>() {
        @Override
        public ChooserConfig createFromParcel(Parcel in) {
            return new ChooserConfig(in);
        }

        @Override
        public ChooserConfig[] newArray(int size) {
            return new ChooserConfig[size];
        }
    };
}
