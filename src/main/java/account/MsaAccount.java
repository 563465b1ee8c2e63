/*
 * Account backed by a Token. It reports signed-in status from the token's validity and hands out
 * the token's access token for one fixed API endpoint.
 */
package account;

import app.logging.Logger;
import app.token.Token;

public class MsaAccount implements Account {
    private final AccountManagerImpl manager;
    private final Logger logger;
    private Token token;

    public MsaAccount(AccountManagerImpl manager, Token token, Logger logger) {
        this.manager = manager;
        this.token = token;
        this.logger = logger;
    }

    @Override
    public boolean isSignedIn() {
        return token.isValid();
    }

    @Override
    public void refresh() {
        logger.log("Refreshing access token...");
        // Takes the token held by the manager's current account, which must itself be an
        // MsaAccount or the cast fails.
        token = ((MsaAccount) manager.getCurrentAccount()).token;
    }

    @Override
    public AccountType getType() {
        return AccountType.MicrosoftAccount;
    }

    @Override
    public String getToken() {
        return token.getAccessToken();
    }

    @Override
    public String getEndpoint() {
        return "https://api.onedrive.com/v1.0";
    }
}
