/*
 * Looks up accounts by id or as the current or default one, signs in with options, callback,
 * activity and logger, and signs out.
 */
package account;

import android.app.Activity;

import app.auth.LoginOptions;
import app.logging.Logger;
import request.onedrive.LoginCallback;

public interface AccountManager {
    Account getAccount(String id);

    Account getCurrentAccount();

    Account getDefaultAccount();

    void signIn(LoginOptions options, LoginCallback callback, Activity activity, Logger logger);

    void signOut();
}
