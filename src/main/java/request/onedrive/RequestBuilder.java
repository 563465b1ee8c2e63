package request.onedrive;

/**
 * Builds the requests of one resource of the drive service.
 */
public interface RequestBuilder {
    String getRequestUrl();

    String buildUrl(String path);
}
