/*
 * Binds ListItemInfo entries to config_item rows. Each row may show a leading icon, a title, a
 * summary, a trailing value image and a switch, and each part is hidden when the entry has nothing
 * for it. When the entry is disabled, every part is disabled and its images dimmed together.
 */
package app.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torvazo.fsexplorer.R;

import app.explorer.ListItemInfo;
import app.files.AppUiHelper;
import app.files2.AppUtils;

import java.util.List;

public class ConfigAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;

    private int itemPadding;

    public ConfigAdapter(Context context, List items) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // ArrayAdapter's.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without a parent, so layout params on the root of config_item are not
            // applied.
            convertView = inflater.inflate(R.layout.config_item, null);
        }
        ListItemInfo entry = (ListItemInfo) getItem(position);
        boolean enabled = entry.isEnabled();
        ImageView iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        int iconRes = entry.getId();
        // The drawable and visibility are reset first because a recycled view still carries the
        // previous row's image. A non-zero getId is used as a drawable resource and wins over
        // getIcon; with neither, the icon is hidden.
        iconView.setImageDrawable(null);
        iconView.setVisibility(View.VISIBLE);
        iconView.setEnabled(enabled);
        if (iconRes != 0) iconView.setImageResource(iconRes);
        else if (entry.getIcon() != null) {
            iconView.setImageDrawable(entry.getIcon());
        } else {
            iconView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textViewTitle);
        String title = entry.getTitle();
        textView.setText(title);
        textView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        textView.setEnabled(enabled);
        textView = (TextView) convertView.findViewById(R.id.textViewValue);
        String summary = entry.getSummary();
        textView.setText(summary);
        textView.setVisibility(summary != null ? View.VISIBLE : View.GONE);
        textView.setEnabled(enabled);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewValue);
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.VISIBLE);
        imageView.setEnabled(enabled);
        // Same precedence for the value image: the getTitleRes resource first, then getOverlay,
        // otherwise hidden.
        if (entry.getTitleRes() != 0) imageView.setImageResource(entry.getTitleRes());
        else if (entry.getOverlay() != null) {
            imageView.setImageDrawable(entry.getOverlay());
        } else {
            imageView.setVisibility(View.GONE);
        }
        SwitchCompat switchCompat = (SwitchCompat) convertView.findViewById(R.id.switchCompat);
        switchCompat.setVisibility(entry.isVisible() ? View.VISIBLE : View.GONE);
        switchCompat.setChecked(entry.isChecked());
        switchCompat.setEnabled(enabled);
        if (iconView.getVisibility() == View.VISIBLE) {
            // Only resource icons get the theme's body-icon tint; supplied drawables keep their
            // own colours. The filter is cleared otherwise so a recycled view loses an earlier
            // tint.
            if (iconRes != 0)
                iconView.setColorFilter(AppUtils.getColorCompat(getContext(), AppUiHelper.getTintBodyIconColor(getContext())));
            else iconView.setColorFilter(null);
            // Disabled rows draw visible images at 40% opacity.
            AppUtils.setViewAlpha(iconView, enabled ? 1 : 0.4f);
        }
        if (imageView.getVisibility() == View.VISIBLE) {
            AppUtils.setViewAlpha(imageView, enabled ? 1 : 0.4f);
        }
        // Padding applies only to the value image and only once set non-zero; at 0 the view keeps
        // whatever padding it already has, including padding from an earlier bind.
        if (itemPadding != 0) {
            imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        }
        convertView.setEnabled(enabled);
        return convertView;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }
}
