package request.onedrive;

/**
 * The thumbnails of an item, reached through one request.
 */
public interface ContextThumbnailStore {
    Request getRequest();
}
