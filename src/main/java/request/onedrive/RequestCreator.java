/*
 * Builds the thumbnail store that is reached through a given request.
 */
package request.onedrive;

public interface RequestCreator {
    ContextThumbnailStore create(Request request);
}
