package app.files;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

/**
 * Undo and redo for the text of an EditText. Every change of the text is recorded as the text
 * replaced at an offset and the text put in its place; undo puts the replaced text back, redo
 * applies the change again. Changes made by undo and redo themselves are not recorded. A new
 * change after an undo drops the changes that could have been redone.
 */
public class TextHistory {

    /**
     * One change of the text: at start, before was replaced by after.
     */
    private static final class Edit {
        private final int start;
        private final CharSequence before;
        private final CharSequence after;

        private Edit(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private final EditText editText;
    private final LinkedList<Edit> undoList = new LinkedList<>();
    private final LinkedList<Edit> redoList = new LinkedList<>();
    /**
     * Most changes kept for undo; 0 or less keeps all of them.
     */
    private int limit;
    /**
     * Set while undo or redo changes the text, so the watcher ignores those changes.
     */
    private boolean applying;

    private final TextWatcher watcher = new TextWatcher() {
        private CharSequence beforeChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (applying) {
                return;
            }
            // Copied, because s is the live text and changes right after this call.
            beforeChange = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (applying) {
                return;
            }
            CharSequence afterChange = s.subSequence(start, start + count).toString();
            redoList.clear();
            undoList.addLast(new Edit(start, beforeChange, afterChange));
            trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public TextHistory(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(watcher);
    }

    private void trim() {
        if (limit > 0) {
            while (undoList.size() > limit) {
                undoList.removeFirst();
            }
        }
    }

    /**
     * Replaces length characters at start by text and puts the caret after the new text.
     */
    private void replace(int start, int length, CharSequence text) {
        Editable editable = editText.getEditableText();
        applying = true;
        try {
            editable.replace(start, start + length, text);
        } finally {
            applying = false;
        }
        editText.setSelection(start + text.length());
    }

    public void setLimit(int limit) {
        this.limit = limit;
        trim();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    /**
     * Does nothing when there is nothing to undo.
     */
    public void undo() {
        if (undoList.isEmpty()) {
            return;
        }
        Edit edit = undoList.removeLast();
        replace(edit.start, edit.after.length(), edit.before);
        redoList.addLast(edit);
    }

    /**
     * Does nothing when there is nothing to redo.
     */
    public void redo() {
        if (redoList.isEmpty()) {
            return;
        }
        Edit edit = redoList.removeLast();
        replace(edit.start, edit.before.length(), edit.after);
        undoList.addLast(edit);
    }

    /**
     * Forgets every recorded change, for example after a file was loaded or saved.
     */
    public void clear() {
        undoList.clear();
        redoList.clear();
    }

    /**
     * Stops recording; the history can't be used afterwards.
     */
    public void release() {
        editText.removeTextChangedListener(watcher);
        clear();
    }
}
