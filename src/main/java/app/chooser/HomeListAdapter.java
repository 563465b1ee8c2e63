/*
 * Renders MenuEntry items as list or grid cells, depending on listMode, with a title, an optional
 * subtitle, a tinted main icon and an optional small secondary icon. The main icon's color filter
 * comes from the entry's getBadge() value, then the adapter-wide iconTint, or is cleared. The
 * small icon's drawable comes from getColor(), tinted by getCount() or else by defaultTint.
 */
package app.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.explorer.MenuEntry;
import app.files.AppUiHelper;
import app.files2.AppUtils;

import java.util.List;

public class HomeListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;

    /**
     * Read only when a new cell is inflated; recycled cells keep the layout they were created
     * with.
     */
    private boolean listMode;

    private int defaultTint;

    private int iconTint;

    public HomeListAdapter(Context context, List objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            int layoutId = listMode ? R.layout.home_list_item : R.layout.home_grid_item;
            convertView = inflater.inflate(layoutId, null);
        }

        MenuEntry entry = (MenuEntry) getItem(position);

        TextView textView = (TextView) convertView.findViewById(R.id.textViewTitle);
        textView.setText(entry.getTitle());

        textView = (TextView) convertView.findViewById(R.id.textViewDetails);
        // The null check lets a layout without a details view bind without error.
        if(textView != null) {
            if(!AppUtils.isBlank(entry.getSubtitle())) {
                textView.setText(entry.getSubtitle());
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        iconView.setImageResource(entry.getIconRes());
        // A nonzero badge is applied as a color filter, otherwise the adapter's iconTint,
        // otherwise the filter is cleared so a recycled cell does not keep the previous tint.
        if(entry.getBadge() != 0) {
            iconView.setColorFilter(entry.getBadge());
        }
        else if(iconTint != 0){
            iconView.setColorFilter(iconTint);
        }
        else {
            iconView.setColorFilter(null);
        }

        ImageView smallIterView = (ImageView) convertView.findViewById(R.id.imageViewSmallIcon);
        // The getColor() value is used as a drawable resource id, and zero hides the small icon.
        // The tint comes from getCount(), falling back to defaultTint; for example, a count of 0
        // with defaultTint 0 shows the plain resource untinted.
        if(entry.getColor() != 0) {
            int tint = entry.getCount();
            if(tint == 0) tint = defaultTint;
            if(tint != 0) {
                smallIterView.setImageDrawable(AppUiHelper.getTintedDrawable(getContext(), entry.getColor(), tint));
            }
            else {
                smallIterView.setImageResource(entry.getColor());
            }

            smallIterView.setVisibility(View.VISIBLE);
        }
        else {
            smallIterView.setImageDrawable(null);
            smallIterView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void setDefaultTint(int defaultTint) {
        this.defaultTint = defaultTint;
    }
}
