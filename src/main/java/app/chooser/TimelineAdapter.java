/*
 * Lays out a vertical timeline of DateKey rows, each with an icon, a connecting line, a relative
 * date, an optional "more" link, and a nested RecyclerView filled by a caller-supplied
 * NestedListBinder. Default colors come from four theme styles read once in the constructor, and
 * each row may override any of them with its own color resource. The more link appears only while
 * a listener is set. Row holders are not recyclable, so each row keeps its own views and nested
 * list.
 */
package app.chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvazo.fsexplorer.R;

import app.explorer.AutoHeightViewHolder;
import app.explorer.DateKey;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.AttrIndex;
import app.files2.DebouncedClickListener;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter {

    /**
     * Fills a row's nested list and is called on every bind of that row.
     */
    public interface NestedListBinder {
        void bindNestedList(RecyclerView nestedList, DateKey row);
    }

    public interface OnMoreClickListener {
        void onMoreClick(DateKey row);
    }

    private final List entries;
    private final NestedListBinder nestedListBinder;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Theme defaults, used when a row supplies 0 for the matching color resource.
     */
    private final int iconTint;
    private final int lineColor;
    private final int moreColor;
    private final int dateColor;
    private OnMoreClickListener moreClickListener;

    public TimelineAdapter(Context context, List entries, NestedListBinder nestedListBinder) {
        this.context = context;
        this.entries = entries;
        this.nestedListBinder = nestedListBinder;
        inflater = LayoutInflater.from(context);

        // Each attribute points to a style resource. The four lookups below each read one color
        // attribute from one of those styles, with 0 as the fallback.
        int[] attrs = new int[]{
                R.attr.timelineRowIcon,
                R.attr.timelineRowLine,
                R.attr.timelineRowDate,
                R.attr.timelineRowMore};

        TypedArray ta = context.obtainStyledAttributes(attrs);

        int iconRes = ta.getResourceId(0, 0);
        int lineRes = ta.getResourceId(1, 0);
        int dateRes = ta.getResourceId(2, 0);
        int moreRes = ta.getResourceId(3, 0);
        ta.recycle();

        // AttrIndex supplies both the attrs array and the index to read, and each style here is
        // read for a single attribute.
        AttrIndex idx = new AttrIndex(android.R.attr.tint);
        ta = context.obtainStyledAttributes(iconRes, idx.attrs);
        iconTint = ta.getColor(idx.nextIndex(), 0);
        ta.recycle();

        idx = new AttrIndex(android.R.attr.background);
        ta = context.obtainStyledAttributes(lineRes, idx.attrs);
        lineColor = ta.getColor(idx.nextIndex(), 0);
        ta.recycle();

        idx = new AttrIndex(android.R.attr.textColor);
        ta = context.obtainStyledAttributes(dateRes, idx.attrs);
        dateColor = ta.getColor(idx.nextIndex(), 0);
        ta.recycle();

        idx = new AttrIndex(android.R.attr.textColor);
        ta = context.obtainStyledAttributes(moreRes, idx.attrs);
        moreColor = ta.getColor(idx.nextIndex(), 0);
        ta.recycle();

    }

    public void bindRow(AutoHeightViewHolder holder, int position) {

        View itemView = holder.content;
        DateKey row = (DateKey) entries.get(position);

        ImageView icon = itemView.findViewById(R.id.timelineIcon);
        View line = itemView.findViewById(R.id.timelineLine);
        TextView date = itemView.findViewById(R.id.timelineDate);
        TextView more = itemView.findViewById(R.id.timelineMore);
        RecyclerView nestedList = itemView.findViewById(R.id.timelineList);

        // These row getters hold color resource ids: getRow for the icon, getSlot for the line,
        // getPosition for the date and getColumn for the more link. A value of 0 falls back to the
        // theme default.
        int iconColor = row.getRow() != 0 ? AppUtils.getColorCompat(context, row.getRow()) : iconTint;
        icon.setColorFilter(iconColor);

        int lineBgColor = row.getSlot() != 0 ? AppUtils.getColorCompat(context, row.getSlot()) : lineColor;
        line.setBackgroundColor(lineBgColor);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
        // Only the first row starts its line below the icon. Later rows pass 0 as the anchor,
        // which clears the BELOW rule so the line starts at the top of the row.
        layoutParams.addRule(RelativeLayout.BELOW, position > 0 ? 0 : R.id.timelineIcon);

        date.setText(AppUiHelper.formatTimeAgo(context, row.getDate()));

        int dateTextColor = row.getPosition() != 0 ? AppUtils.getColorCompat(context, row.getPosition()) : dateColor;
        date.setTextColor(dateTextColor);

        // The listener is checked at bind time, and without it the link is hidden along with its
        // old click handler.
        if (moreClickListener != null) {

            int moreTextColor = row.getColumn() != 0 ? AppUtils.getColorCompat(context, row.getColumn()) : moreColor;
            more.setTextColor(moreTextColor);

            more.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    moreClickListener.onMoreClick(row);
                }
            });

            more.setVisibility(View.VISIBLE);

        } else more.setVisibility(View.GONE);

        // Runs on every bind. The binder is responsible for filling the nested list.
        nestedListBinder.bindNestedList(nestedList, row);

    }

    @Override
    public AutoHeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = inflater.inflate(R.layout.timeline_row, parent, false);
        AutoHeightViewHolder viewHolder = new AutoHeightViewHolder(parent, rowView);
        // Keeps holders out of the recycled pool, so a row view and its nested list are not reused
        // for another position.
        viewHolder.setIsRecyclable(false);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((AutoHeightViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Rows already bound keep their link visibility until they are bound again.
     */
    public void setMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

}
