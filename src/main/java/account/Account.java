/*
 * Signed-in account: its status, token refresh, account type, access token and API endpoint.
 */
package account;

public interface Account {
    boolean isSignedIn();

    void refresh();

    AccountType getType();

    String getToken();

    String getEndpoint();
}
