/*
 * Renders one row per ChooserSession in a task list, turning its load mode, progress counters and
 * end status into a title, message, description, icon, progress bar and progress text. While the
 * task runs, the text shows a percentage, a 1-based index out of a count, or both. Once the
 * session is closed with a status, the row shows an outcome label, an item tally and the duration,
 * and it hides the bar. Finished rows may get an action button that closes the drawer through the
 * TaskBar before running the session's own handler. Releasing a touch on a row is forwarded to the
 * parent AdapterView as an item click.
 */
package app.chooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analyzer.TaskBar;
import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.common.ChooserSession;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;

import com.torvazo.fsexplorer.R;

import java.util.List;

public class TaskListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final TaskBar listener;
    /**
     * Set from AppUtils.isRtlContext. It moves the icon to the right side of the description and
     * flips margins on new rows.
     */
    private final boolean compactLayout;

    public TaskListAdapter(Context context, List items, TaskBar listener) {
        super(context, 0, items);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        compactLayout = AppUtils.isRtlContext(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View itemView = convertView;

        if (itemView == null)
            itemView = inflater.inflate(R.layout.task_item, null);

        ChooserSession chooserSession = (ChooserSession) getItem(position);
        NotificationBuilder loadMode = chooserSession.getLoadMode();
        OperationStatus status = chooserSession.getConflictPolicy();

        // When this is set, the title becomes the generic warning string and the alternate
        // task-bar icon is used.
        boolean warning = chooserSession.isSelectionEnabled();

        String title = warning ? getContext().getString(R.string.warning) : loadMode.getNotificationSubtext();
        String desc = loadMode.getNotificationTicker();
        String message = chooserSession.getTitle();

        Drawable icon = warning ? loadMode.getTaskBarAltIcon() : loadMode.getTaskBarIcon();

        boolean indeterminate;
        boolean signleLine = true;
        boolean done = false;

        // Any value at or below -1 means there is no known percentage, which makes the bar
        // indeterminate.
        int percent = chooserSession.getSelectionCount();
        indeterminate = percent <= -1;

        // Worked example with ready true, count 5 and index 1: percent 40 gives "40% - 2/5", and
        // percent -1 gives "2/5". When the session is not ready or count is 0, percent 40 gives
        // "40%" and percent -1 gives an empty string.
        String progress = chooserSession.isReady() && chooserSession.getCount() > 0 ?

                indeterminate ?
                        chooserSession.getIndex() + 1 + "/" + chooserSession.getCount() :
                        percent + "% - " + (chooserSession.getIndex() + 1) + "/" + chooserSession.getCount() :

                !indeterminate ? percent + "%" : "";

        // In the warning state with no title, the query fills the message and the message may
        // wrap.
        if (warning && chooserSession.getQuery() != null && message == null) {
            message = chooserSession.getQuery();
            signleLine = false;
        }

        // Only a closed session that has a status switches to the finished form. A closed session
        // without a status keeps the running layout.
        if (status != null && chooserSession.isClosed()) {
            message = loadMode.getNotificationInfo();
            desc = loadMode.getNotificationSubtext();
            String info1;

            // isCancelled picks the complete text and isFlagSet picks the canceled text. Anything
            // else picks the failed text, and in that case a status message, if present, replaces
            // the row message and may wrap.
            if (status.isCancelled())
                info1 = loadMode.getCompleteText();
            else if (status.isFlagSet())
                info1 = loadMode.getCanceledText();
            else {
                info1 = loadMode.getFailedText();
                if (status.getMessage() != null) {
                    message = status.getMessage();
                    signleLine = false;
                }
            }

            // With count 5 and flags 3, the title reads as the label followed by " (3/5)". With
            // count 0, only the label shows.
            title = chooserSession.getCount() > 0 ? info1 + " (" + chooserSession.getFlags() + "/" + chooserSession.getCount() + ")" : info1;
            indeterminate = false;
            progress = AppUtils.formatDuration(status.getDuration(), true);
            done = true;

        }

        TextView titleView = itemView.findViewById(R.id.textViewTitle);
        titleView.setText(title);

        TextView messageView = itemView.findViewById(R.id.textViewMessage);
        messageView.setSingleLine(signleLine);
        messageView.setText(message);

        TextView descView = itemView.findViewById(R.id.textViewDesc);

        // The icon goes in the left compound slot normally and in the right slot when
        // compactLayout is set.
        descView.setCompoundDrawablesWithIntrinsicBounds(!compactLayout ? icon : null,
                null, !compactLayout ? null : icon, null);

        descView.setText(desc);

        ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        progressBar.setProgress(percent);
        progressBar.setIndeterminate(indeterminate);
        progressBar.setVisibility(done ? View.GONE : View.VISIBLE);

        TextView progressView = itemView.findViewById(R.id.textViewProgress);
        progressView.setText(progress);

        ImageView actionView = itemView.findViewById(R.id.imageViewGoTo);

        // The action button appears only on finished rows that have a handler, and the wrapper
        // closes the drawer before delegating to that handler. Running rows hide the button.
        if (done) {
            DebouncedClickListener onClickListener = chooserSession.getStatus();
            actionView.setOnClickListener(onClickListener != null ? new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.closeDrawer();
                    onClickListener.onDebouncedClick(v);
                }
            } : null);
            actionView.setVisibility(onClickListener != null ? View.VISIBLE : View.GONE);
        } else actionView.setVisibility(View.GONE);

        // A touch released on the row is passed to the parent list as an item click
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the release after forwarding it. Down and move events return false and
                // are left to default handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AdapterView adapterView = (AdapterView) parent;
                    adapterView.performItemClick(v, position, adapterView.getItemIdAtPosition(position));
                    return true;
                }

                return false;
            }
        });

        // Margins are flipped once per inflated row, because recycled rows already carry the flip.
        if (convertView == null && compactLayout) {
            AppUtils.flipViewMargins(actionView, false);
            AppUtils.flipViewMargins(descView, true);
        }

        return itemView;

    }

}
