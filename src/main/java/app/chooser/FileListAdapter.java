/*
 * Binds RecordEntry objects to reused card_item rows. The host is shown as the name, and the path
 * is shown as the details, or ".." when the path is null. The value from getPort() is passed to
 * the tinted icon lookup, and the value from getTimeout() drives the progress bar.
 */
package app.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import java.util.List;

import app.explorer.RecordEntry;
import app.files.AppUiHelper;

public class FileListAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    public FileListAdapter(Context context, List objects) {
        super(context, 0, objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with no parent, and only when there is no recycled view to reuse.
        if(convertView == null) convertView = inflater.inflate(R.layout.card_item, null);

        RecordEntry entry = (RecordEntry) getItem(position);

        int port = entry.getPort();

        String hostName = entry.getHost();
        int progress = entry.getTimeout();
        String name = entry.getPath();

        ImageView iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        iconView.setImageDrawable(AppUiHelper.getTintBodyIconDrawable(getContext(), port));

        TextView textView = (TextView) convertView.findViewById(R.id.textViewName);
        textView.setText(hostName);

        textView = (TextView) convertView.findViewById(R.id.textViewDetails);
        textView.setText((name != null ? name : ".."));

        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        progressBar.setProgress(progress);
        // A value of -1 switches the bar to indeterminate; any other value is shown as determinate
        // progress.
        progressBar.setIndeterminate(progress == -1);

        return convertView;
    }
}
