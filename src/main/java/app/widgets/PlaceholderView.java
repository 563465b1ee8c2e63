/*
 * Builds a full-size frame holding two centred children: a vertical column with the app icon and
 * three text lines, and an indeterminate spinner. setLoading shows one and hides the other, and
 * isLoading reads the state back from the spinner, so no separate flag is kept.
 */
package app.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.files2.AppUtils;
import com.torvazo.fsexplorer.R;

/**
 * The About view, built in code: the app's icon, name, version and about text, centred. With
 * loading set it shows a centred indeterminate progress spinner instead.
 */
public class PlaceholderView extends FrameLayout {

    private final ProgressBar progressBar;
    private final LinearLayout content;

    public PlaceholderView(Context context, boolean loading) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // content must be created before addText runs, because addText appends to it.
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        // Uses the icon resource id from the application info, so it follows the icon the manifest
        // sets.
        icon.setImageResource(context.getApplicationInfo().icon);
        content.addView(icon);
        addText(context.getString(R.string.app_name));
        addText(context.getString(R.string.version) + ": " + AppUtils.getVersionName(context));
        addText(context.getString(R.string.about_app));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs last because it touches both progressBar and content; any earlier, progressBar
        // would still be null.
        setLoading(loading);
    }

    private void addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        content.addView(view);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        content.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * Only setLoading changes the spinner's visibility here, so it stands for the loading state.
     */
    public boolean isLoading() {
        return progressBar.getVisibility() == VISIBLE;
    }
}
