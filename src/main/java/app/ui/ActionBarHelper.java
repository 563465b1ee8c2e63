package app.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvazo.fsexplorer.BaseActivity;

/**
 * The title block of the action bar: the title with a one-line description under it. It is a
 * view, so the activity puts it into the toolbar's title container and anchors popups to it.
 */
public class ActionBarHelper extends LinearLayout {

    private final TextView titleView;
    private final TextView descriptionView;

    public ActionBarHelper(BaseActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        descriptionView = new TextView(activity);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descriptionView.setSingleLine(true);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setVisibility(GONE);
        addView(descriptionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A null or empty description hides the second line.
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }
}
