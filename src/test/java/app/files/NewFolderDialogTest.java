package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.torvazo.common.comps.ActionEditText;
import com.torvazo.fsexplorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.Action;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;

/**
 * The new-folder dialog (InputDialogs' value input) offers a default name, refuses a blank or
 * illegal name with the invalid-name message and stays open, and closes once a valid name is
 * accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewFolderDialogTest {

    @Test
    public void refusesInvalidNamesAndAcceptsAValidOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AppTheme_Light);
        final List<String> created = new ArrayList<>();

        ChooserActions.showNewItemDialog(context, true, new Action.Matcher2<String>() {
            @Override
            public boolean test(String name) {
                // as the explorer's new-folder action does before creating the folder
                if (!FileActions.checkValidName(context, name)) return false;
                created.add(name);
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ExtendedAlertDialog dialog = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ActionEditText edit = (ActionEditText) dialog.findViewById(R.id.editTextValue);
        assertEquals(context.getString(R.string.folder), edit.getText().toString());

        String refusal = context.getString(R.string.invalid_file_name_avoids_these_chars);
        for (String bad : new String[]{"   ", "a/b"}) {
            edit.setText(bad);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(refusal));
        }
        assertTrue(created.isEmpty());

        edit.setText(" Docs ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Docs"), created);
        assertFalse(dialog.isShowing());
    }
}
