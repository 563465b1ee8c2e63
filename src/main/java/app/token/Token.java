package app.token;

/**
 * A sign-in session's access token and whether it is still valid.
 */
public interface Token {
    boolean isValid();

    String getAccessToken();
}
