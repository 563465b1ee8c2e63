/*
 * Kinds of viewer: gallery, text editor or zip viewer.
 */
package app.model;

public enum ViewerType {
    GALLERY,
    TEXT_EDITOR,
    ZIP_VIEWER
}
