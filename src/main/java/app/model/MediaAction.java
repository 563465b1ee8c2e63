/*
 * The two media-store changes that AnalysisType.getMediaAction chooses between.
 */
package app.model;

public enum MediaAction {

    ADD_TO_MEDIA,
    REMOVE_FROM_MEDIA,
    ;
}
