/*
 * Holds a file search's criteria (text query, file-type scope, and size and modification-time
 * bounds), tests browsable items against them, and carries the scalar criteria across Android
 * parcels. matches runs its checks in a fixed order: name text, then extension scope, then size,
 * then date, and stops at the first failure. A bound of -1 is the unset value, and isDefault
 * reports whether query, scope and all four bounds are still unset. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.torvazo.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.ResettableIterator;
import app.common.SearchFileType;
import app.common.SizeFilter;
import app.common.DateFilter;

import app.files2.FileUtils;
import app.files2.AppUtils;

import app.browser.BrowsableItem;
import app.browser.SizeRange;
import app.browser.TimeRange;

public class Search implements Parcelable {

    protected ResettableIterator listener;
    protected String query;

    /**
     * Null is accepted: matchesScope treats it like ANY and writeToParcel writes 0 for it.
     */
    protected SearchFileType scope = SearchFileType.ANY;
    protected SizeFilter sortBy = SizeFilter.ANY;
    protected DateFilter order = DateFilter.ANY;

    /**
     * -1 marks all four bounds as unset; a -1 maximum makes matchesSize and matchesDate ignore
     * that end.
     */
    protected long sizeMin = -1;
    protected long sizeMax = -1;
    protected long dateMin = -1;
    protected long dateMax = -1;

    private SizeRange filters = new SizeRange();
    private TimeRange options = new TimeRange();

    public Search() {
    }

    /**
     * Receives the item's extension, not its full name. A null scope accepts everything. APP
     * matches only the extension apk, in any case. UNK matches items whose extension is blank. A
     * constant not listed throws.
     */
    protected boolean matchesScope(String s) {
        if (scope == null)
            return true;

        switch (scope) {
            case ANY:
                return true;
            case IMAGE:
                return FileUtils.isImageFileName(s);
            case AUDIO:
                return FileUtils.isAudioFileName(s);
            case VIDEO:
                return FileUtils.isVideoFileName(s);
            case APP:
                return "apk".equalsIgnoreCase(s);
            case DOC:
                return FileUtils.isDocFileName(s);
            case UNK:
                return AppUtils.isBlank(s);
            default:
                throw new IllegalArgumentException("Unk. scope: " + scope);
        }
    }

    public boolean matches(BrowsableItem item) {
        // A blank query disables text filtering; otherwise the query must appear anywhere in the
        // full name, ignoring case, e.g. query "rep" matches "Report.PDF".
        if (!AppUtils.isBlank(query) && !AppUtils.containsIgnoreCase(item.getFullName(), query))
            return false;

        if (!matchesScope(item.getExtension()))
            return false;

        if (!matchesSize(item.getLength()))
            return false;

        return matchesDate(item.getModified());
    }

    protected Search(Parcel in) {
        // Same order as writeToParcel; changing one side without the other misaligns every later
        // value.
        query = in.readString();
        scope = SearchFileType.fromValue(in.readInt());
        sortBy = SizeFilter.fromValue(in.readInt());
        order = DateFilter.fromValue(in.readInt());
        sizeMin = in.readLong();
        sizeMax = in.readLong();
        dateMin = in.readLong();
        dateMax = in.readLong();
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        // Null enums are written as 0, which the constructor later passes to fromValue.
        dest.writeInt(scope != null ? scope.value : 0);
        dest.writeInt(sortBy != null ? sortBy.value : 0);
        dest.writeInt(order != null ? order.value : 0);
        dest.writeLong(sizeMin);
        dest.writeLong(sizeMax);
        dest.writeLong(dateMin);
        dest.writeLong(dateMax);
    }

    public ResettableIterator getListener() {
        return listener;
    }

    public String getQuery() {
        return query;
    }

    public SizeRange getFilters() {
        return filters;
    }

    public TimeRange getOptions() {
        return options;
    }

    public SearchFileType getScope() {
        return scope;
    }

    public SizeFilter getSortBy() {
        return sortBy;
    }

    public long getSizeMin() {
        return sizeMin;
    }

    public long getSizeMax() {
        return sizeMax;
    }

    public DateFilter getOrder() {
        return order;
    }

    public long getDateMin() {
        return dateMin;
    }

    public long getDateMax() {
        return dateMax;
    }

    /**
     * Inclusive at both ends. Example: sizeMin 100 and sizeMax 500 accept 100, 300 and 500 but
     * reject 99 and 501; with sizeMax -1 only the lower bound applies, and sizeMin -1 admits any
     * size from -1 up.
     */
    protected boolean matchesSize(long size) {
        return size >= sizeMin && (sizeMax == -1 || size <= sizeMax);
    }

    protected boolean matchesDate(long time) {
        return time >= dateMin && (dateMax == -1 || time <= dateMax);
    }

    /**
     * sortBy and order are not consulted, so a search that changes only those still counts as
     * default.
     */
    public boolean isDefault() {
        return AppUtils.isBlank(query)
                && (scope == null || scope == SearchFileType.ANY)
                && sizeMin == -1 && sizeMax == -1
                && dateMin == -1 && dateMax == -1;
    }

    public void setListener(ResettableIterator listener) {
        this.listener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setFilters(SizeRange filters) {
        this.filters = filters;
    }

    public void setOptions(TimeRange options) {
        this.options = options;
    }

    public void setScope(SearchFileType scope) {
        this.scope = scope;
    }

    public void setSortBy(SizeFilter sortBy) {
        this.sortBy = sortBy;
    }

    public void setSizeMin(long sizeMin) {
        this.sizeMin = sizeMin;
    }

    public void setSizeMax(long sizeMax) {
        this.sizeMax = sizeMax;
    }

    public void setOrder(DateFilter order) {
        this.order = order;
    }

    public void setDateMin(long dateMin) {
        this.dateMin = dateMin;
    }

    public void setDateMax(long dateMax) {
        this.dateMax = dateMax;
    }

    @Override
    public String toString() {
        // Concatenation prints "null" for an unset query or scope.
        return query + " in scope " + scope;
    }
}
