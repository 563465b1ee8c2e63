/*
 * An EditText whose input connection keeps the editor action on the enter key even when the
 * field's options would suppress it.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ActionEditText extends EditText {

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // super fills editorInfo first, so clearing the flag afterwards overrides whatever it set.
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Keep the editor action available on the enter key
        editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return ic;
    }
}
