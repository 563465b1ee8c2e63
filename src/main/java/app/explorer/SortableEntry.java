/*
 * A node that holds generic children plus a separate attachments list, ordered by the flag of its
 * AnalysisType. buildVisibleChildren turns the raw children into AppEntry views in its own visible
 * list. Rebuilding that list leaves the children list as it was.
 */
package app.explorer;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.model.AnalysisType;

public class SortableEntry<T> extends BaseEntry implements Comparable {
    private Drawable icon;
    private String name;
    private String path;
    private long size;
    private Object payload;
    private AnalysisType sortOrder;
    private List<T> children = new ArrayList();
    private List visible = new ArrayList();
    private List attachments = new ArrayList();

    public SortableEntry() {
    }

    public SortableEntry(AnalysisType order) {
        sortOrder = order;
    }

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        return compareRank((SortableEntry) obj);
    }

    /**
     * Sorts by AnalysisType.flag in ascending order and treats a missing order as flag 0. For
     * example, flags 3 and 5 give -2, null against 5 gives -5, and two equal types or two nulls
     * give 0.
     */
    public int compareRank(SortableEntry that) {
        AnalysisType analysisType = sortOrder;
        AnalysisType analysisType2 = that.sortOrder;
        if (analysisType == analysisType2) {
            return 0;
        }
        if (analysisType == null) {
            return -analysisType2.flag;
        }
        if (analysisType2 == null) {
            return analysisType.flag;
        }
        return analysisType.flag - analysisType2.flag;
    }

    /**
     * The lists are copied into new ArrayLists, so adding to or removing from the copy's lists
     * leaves this entry's lists alone. The elements, icon and payload are shared.
     */
    public SortableEntry<T> copy() {
        SortableEntry<T> ret = new SortableEntry<>(sortOrder);
        ret.icon = icon;
        ret.name = name;
        ret.path = path;
        ret.size = size;
        ret.payload = payload;
        ret.children = new ArrayList(children);
        ret.visible = new ArrayList(visible);
        ret.attachments = new ArrayList(attachments);
        return ret;
    }

    /**
     * A max of -1 builds all children; otherwise indices 0 through max are used, so max 2 yields
     * up to three entries. Each child is cast to AppEntryBuilder, so T must be that type here or a
     * ClassCastException is thrown.
     */
    public void buildVisibleChildren(BaseExplorerFragment master, int max) {
        visible.clear();
        for (int i = 0; i < children.size() && (max == -1 || i <= max); i++) {
            AppEntry e = new AppEntry(master, (AppEntryBuilder) children.get(i));
            visible.add(e);
        }
    }

    public List getVisibleChildren() {
        return visible;
    }

    public String getPath() {
        return path;
    }

    public Drawable getIcon() {
        return icon;
    }

    public List<T> getChildren() {
        return children;
    }

    public List getAttachments() {
        return attachments;
    }

    public Object getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public AnalysisType getSortOrder() {
        return sortOrder;
    }

    /**
     * Only children and attachments count; the visible list is ignored.
     */
    public boolean hasItems() {
        return children.size() > 0 || attachments.size() > 0;
    }

    public void refreshAllVisible(BaseExplorerFragment master) {
        buildVisibleChildren(master, -1);
    }

    public void setPath(String path2) {
        path = path2;
    }

    public void setIcon(Drawable icon2) {
        icon = icon2;
    }

    /**
     * Stores the given list itself, so later changes to it show through getChildren.
     */
    public void setChildren(List<T> children2) {
        children = children2;
    }

    public void setPayload(Object payload2) {
        payload = payload2;
    }

    public void setSize(long size2) {
        size = size2;
    }
}
