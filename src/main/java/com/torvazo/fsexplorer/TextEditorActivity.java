package com.torvazo.fsexplorer;

import app.base.EditorBaseActivity;
import app.model.ViewerType;

/**
 * Only the viewer type differs from other editors; all editing behaviour comes from
 * EditorBaseActivity.
 */
public class TextEditorActivity extends EditorBaseActivity {

    @Override
    protected ViewerType getViewerType() {
        return ViewerType.TEXT_EDITOR;
    }
}
