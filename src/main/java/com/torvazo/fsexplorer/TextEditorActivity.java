package com.torvazo.fsexplorer;

import base.BaseViewerActivity;
import app.model.ViewerType;

/**
 * Only the viewer type differs from other editors; all editing behaviour comes from
 * BaseViewerActivity.
 */
public class TextEditorActivity extends BaseViewerActivity {

    @Override
    protected ViewerType getViewerType() {
        return ViewerType.TEXT_EDITOR;
    }
}
