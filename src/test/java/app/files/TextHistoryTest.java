package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextHistoryTest {

    @Test
    public void undoAndRedoStepThroughEdits() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        TextHistory history = new TextHistory(editText);
        editText.setText("hello");
        editText.getText().append(" world");
        editText.getText().replace(0, 5, "HELLO");
        assertEquals("HELLO world", editText.getText().toString());

        history.undo();
        assertEquals("hello world", editText.getText().toString());
        history.undo();
        assertEquals("hello", editText.getText().toString());
        assertTrue(history.canRedo());
        history.redo();
        assertEquals("hello world", editText.getText().toString());

        // a new edit after an undo drops what could be redone
        editText.getText().append("!");
        assertFalse(history.canRedo());
        history.undo();
        history.undo();
        history.undo();
        assertEquals("", editText.getText().toString());
        assertFalse(history.canUndo());
    }

    @Test
    public void limitAndClearBoundTheHistory() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        TextHistory history = new TextHistory(editText);
        history.setLimit(2);
        editText.getText().append("a");
        editText.getText().append("b");
        editText.getText().append("c");
        history.undo();
        history.undo();
        assertFalse(history.canUndo());
        assertEquals("a", editText.getText().toString());

        history.clear();
        assertFalse(history.canRedo());
        history.release();
        editText.getText().append("d");
        assertFalse(history.canUndo());
    }

    @Test
    public void everyOfferedEncodingRoundTripsItsText() throws Exception {
        assertEquals("UTF-8", TextEncodings.NAMES.get(0));
        String text = "Text 123\n";
        for (String name : TextEncodings.NAMES) {
            assertEquals(name, text, new String(text.getBytes(name), name));
        }
        String accented = "d\u00e9j\u00e0 vu";
        byte[] latin1 = accented.getBytes("ISO-8859-1");
        assertEquals(7, latin1.length);
        assertEquals(accented, new String(latin1, "ISO-8859-1"));
        assertEquals(accented, new String(accented.getBytes("UTF-16"), StandardCharsets.UTF_16));
    }
}
