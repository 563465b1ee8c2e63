/*
 * Viewer screen that leaves all behaviour to the base viewer and fixes the type to the zip viewer.
 */
package com.torvazo.fsexplorer;

import app.model.ViewerType;

import base.BaseViewerActivity;

public class ArchiveViewerActivity extends BaseViewerActivity {

    @Override
    protected ViewerType getViewerType() {
        return ViewerType.ZIP_VIEWER;
    }
}
