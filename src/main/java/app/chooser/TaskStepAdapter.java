/*
 * Shows each NamedToggle as a step row with its name as the description. The row shows a check
 * mark when isEnabled is true and a progress bar while it is false. Views are reused through
 * convertView and fully rebound on every call.
 */
package app.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.explorer.NamedToggle;

import java.util.List;

public class TaskStepAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;

    public TaskStepAdapter(Context context, List items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflated without a parent, so the XML root layout params are not applied.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.task_step, null);

        NamedToggle namedToggle = (NamedToggle) getItem(position);
        String title = namedToggle.getName();
        boolean checked = namedToggle.isEnabled();

        // The check text and the progress bar are mutually exclusive, so exactly one of them is
        // visible per row.
        TextView checkView = convertView.findViewById(R.id.textViewCheck);
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);

        ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
        progressBar.setVisibility(checked ? View.GONE : View.VISIBLE);

        TextView titleView = convertView.findViewById(R.id.textViewDescription);
        titleView.setText(title);

        return convertView;

    }

}
