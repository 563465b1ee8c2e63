/*
 * Hands back, unchanged, the request it was built with.
 */
package request.onedrive;

public class ContextThumbnailStoreImpl implements ContextThumbnailStore {

    private final Request request;

    public ContextThumbnailStoreImpl(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
