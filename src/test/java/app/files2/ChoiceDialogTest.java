/*
 * Shows a choice dialog of three colour entries, with the middle one selected, on a bare Activity
 * wrapped in the app's light theme, then taps the third cell. The listener records each reported
 * index. After the main looper idles, the test checks that index 2 was reported exactly once, that
 * the selection mark moved from entry 1 to entry 2, and that the dialog closed.
 */
package app.files2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.ListEntry;
import app.common.Action;

/**
 * The icon, theme and colour pickers rest on this: the choice dialog lists its entries, and a tap
 * reports the tapped index, moves the selection mark to that entry and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChoiceDialogTest {

    @Test
    public void tapReportsIndexMovesSelectionAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is inflated through this context, so it gets the app's style attributes
        // instead of the plain Activity theme.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AppTheme_Light);
        List<ListEntry> entries = new ArrayList<>(Arrays.asList(
                new ListEntry().setTitle("Red"),
                new ListEntry().setTitle("Green").setSelected(true),
                new ListEntry().setTitle("Blue")));
        final List<Integer> picked = new ArrayList<>();

        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, "Colour");
        DialogUtils.showChoiceDialog(dialog, entries, 64, new Action.Matcher2<Integer>() {
            @Override
            public boolean test(Integer index) {
                picked.add(index);
                return true;
            }
        });
        // Runs the work queued on the main looper, so the dialog is shown and laid out before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        GridView grid = (GridView) dialog.getContainer().getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh cell for position 2, the Blue entry,
        // which is then passed as the clicked view.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertTrue(containsText(cell, "Blue"));

        grid.performItemClick(cell, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // A list holding only 2 proves the listener ran once, with the tapped position.
        assertEquals(Arrays.asList(2), picked);
        assertTrue(entries.get(2).isSelected());
        assertFalse(entries.get(1).isSelected());
        assertFalse(dialog.isShowing());
    }

    private static boolean containsText(View view, String text) {
        // Depth-first search: a TextView matches only on an exact character match through
        // contentEquals, a ViewGroup matches if any descendant does, and any other leaf view gives
        // false.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
