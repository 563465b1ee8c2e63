package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.files2.AppUtils;

/**
 * Section header of a drop-down popup: a bold caption drawn with the colours of the (themed)
 * context it is created with. A null title leaves the header empty.
 */
public class ThemedAlertDialog extends TextView {

    public ThemedAlertDialog(Context context) {
        super(context);
        int padding = AppUtils.dpToPx(context.getResources(), 8);
        setPadding(padding * 2, padding, padding * 2, padding / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setSingleLine(true);
    }

    public void setTitle(String title) {
        setText(title != null ? title : "");
    }
}
