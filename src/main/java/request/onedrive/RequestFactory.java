/*
 * Creates a ContextThumbnailStoreImpl around each request passed to create.
 */
package request.onedrive;

public class RequestFactory implements RequestCreator {
    @Override
    public ContextThumbnailStore create(Request request) {
        return new ContextThumbnailStoreImpl(request);
    }
}
