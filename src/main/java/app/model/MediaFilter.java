package app.model;

/**
 * Image and video filter: ALL includes both kinds, while IMAGE and VIDEO each include only one.
 */
public enum MediaFilter {
    ALL,
    IMAGE,
    VIDEO;

    public boolean includesImages() {
        return this == ALL || this == IMAGE;
    }

    public boolean includesVideos() {
        return this == ALL || this == VIDEO;
    }
}
