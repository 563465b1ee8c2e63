/*
 * Feeds an ExpandableListView from a map whose keys are ProfileEntry groups and whose values are
 * lists of SessionEntry children. Group positions follow the map's key iteration order, which is
 * rebuilt into a list on each lookup, and child positions index into each group's list. Group rows
 * show an icon, a title and an expand indicator, and child rows show an icon and a label. Theme
 * colors and indicator icons are resolved once in the constructor. When largeScreen is set,
 * margins are flipped once on each newly inflated row.
 */
package app.chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.explorer.ProfileEntry;
import app.explorer.SessionEntry;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.model.LibraryType;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NavMenuAdapter extends BaseExpandableListAdapter {

    private final int expandedIconRes;
    private final int collapsedIconRes;
    private final int titleColor;
    /**
     * Not copied. Group positions come from keySet order, so the map must iterate in a stable
     * order (a LinkedHashMap, for example) for a position to mean the same row between calls.
     */
    private final Map childrenByGroup;
    private final LayoutInflater inflater;
    private final Context context;
    private final boolean largeScreen;

    public NavMenuAdapter(ExpandableListView listView, Map childrenByGroup) {

        context = listView.getContext();
        this.childrenByGroup = childrenByGroup;
        inflater = LayoutInflater.from(context);

        // navMenuItemText gives a style resource rather than a color, and the title color is read
        // from that style in a second lookup.
        int[] attrs = new int[]{R.attr.expanderIconMinimized, R.attr.expanderIconMaximized, R.attr.navMenuItemText};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        collapsedIconRes = ta.getResourceId(0, 0);
        expandedIconRes = ta.getResourceId(1, 0);
        int textStyle = ta.getResourceId(2, 0);
        ta.recycle();

        attrs = new int[]{android.R.attr.textColor};
        ta = context.obtainStyledAttributes(textStyle, attrs);
        titleColor = ta.getColor(0, 0);
        ta.recycle();

        // largeScreen is set from AppUtils.isRtlContext. When it is true, the list is forced to
        // layout direction 0 (ViewCompat.LAYOUT_DIRECTION_LTR), and rows compensate by flipping
        // their margins when inflated.
        largeScreen = AppUtils.isRtlContext(context);

        if (largeScreen) ViewCompat.setLayoutDirection(listView, 0);

    }

    /**
     * A resId of 0 gives no icon and hides the view. UPDATE entries get the icon tinted
     * indian_red, and every other type, including the null that child rows pass, goes through
     * getListBodyIcon.
     */
    private void bindIcon(LibraryType libraryType, ImageView imageView, int resId) {
        Drawable icon;

        if (resId != 0) {
            if (libraryType == LibraryType.UPDATE)
                icon = AppUiHelper.getTintedDrawable(context, resId, R.color.indian_red);
            else icon = AppUiHelper.getListBodyIcon(context, resId);
        } else icon = null;

        imageView.setImageDrawable(icon);
        imageView.setVisibility(icon != null ? View.VISIBLE : View.GONE);

    }

    /**
     * Matches bindIcon: UPDATE rows get indian_red text and all others get the themed titleColor.
     * Both branches set a color, so a recycled row never keeps the previous one.
     */
    private void bindTitleColor(LibraryType libraryType, TextView titleView) {
        if (libraryType == LibraryType.UPDATE)
            titleView.setTextColor(AppUtils.getColorCompat(context, R.color.indian_red));
        else titleView.setTextColor(titleColor);
    }

    /**
     * Returns null when the group is null, has no list, or when childPosition is at or past the
     * end of the list.
     */
    @Override
    public SessionEntry getChild(int groupPosition, int childPosition) {

        ProfileEntry profile = getGroup(groupPosition);

        if (profile == null) return null;

        List items = (List) childrenByGroup.get(profile);

        if (items != null && items.size() > childPosition)
            return (SessionEntry) items.get(childPosition);

        return null;

    }

    /**
     * Ids are simply positions, which fits hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View itemView = convertView;

        // Inflated without a parent, so the root layout params from the XML are not applied. A
        // reused convertView skips inflation.
        if (itemView == null)
            itemView = inflater.inflate(R.layout.nav_menu_item, null);

        SessionEntry entry = getChild(groupPosition, childPosition);

        ImageView iconView = itemView.findViewById(R.id.imageViewIcon);

        // getPort supplies the icon resource id, and a value of 0 hides the icon.
        bindIcon(null, iconView, entry.getPort());

        TextView titleView = itemView.findViewById(R.id.textViewTitle);

        titleView.setText(entry.getLabel());

        // Only freshly inflated rows are flipped, because a recycled convertView already carries
        // the flip and would otherwise get it twice.
        if (convertView == null && largeScreen) {
            AppUtils.flipViewMargins(iconView, true);
        }

        return itemView;

    }

    /**
     * Returns 0 for a null group or for a group that has no list in the map.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        ProfileEntry profile = getGroup(groupPosition);

        if (profile == null) return 0;

        List items = (List) childrenByGroup.get(profile);

        if (items == null) return 0;

        return items.size();

    }

    @Override
    public ProfileEntry getGroup(int groupPosition) {
        // A new key list is built on each call, so every group lookup walks the whole key set. A
        // position out of range throws from ArrayList.get.
        List profiles = new ArrayList<>(childrenByGroup.keySet());
        return (ProfileEntry) profiles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return childrenByGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View itemView = convertView;

        if (itemView == null)
            itemView = inflater.inflate(R.layout.nav_menu_group, null);

        ProfileEntry profile = getGroup(groupPosition);
        // The child count only controls the indicator, which is hidden for groups with no
        // children.
        List children = (List) childrenByGroup.get(profile);
        int count = children != null ? children.size() : 0;

        ImageView iconView = itemView.findViewById(R.id.imageViewIcon);

        // getProtocol supplies the library type that drives the tinting, and getPort supplies the
        // icon resource.
        bindIcon(profile.getProtocol(), iconView, profile.getPort());

        TextView titleView = itemView.findViewById(R.id.textViewTitle);

        titleView.setText(profile.getLabel());
        bindTitleColor(profile.getProtocol(), titleView);

        ImageView groupIndicator = itemView.findViewById(R.id.groupIndicator);
        groupIndicator.setImageResource(isExpanded ? expandedIconRes : collapsedIconRes);
        groupIndicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // The icon and the indicator are flipped with opposite flags, and only once per inflated
        // row.
        if (convertView == null && largeScreen) {
            AppUtils.flipViewMargins(iconView, true);
            AppUtils.flipViewMargins(groupIndicator, false);
        }

        return itemView;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
