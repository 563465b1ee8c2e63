/*
 * Viewer screen that leaves all behaviour to the base viewer and fixes the type to the gallery.
 */
package com.torvazo.fsexplorer;

import app.model.ViewerType;

import base.BaseViewerActivity;

public class GalleryActivity extends BaseViewerActivity {

    @Override
    protected ViewerType getViewerType() {
        return ViewerType.GALLERY;
    }
}
