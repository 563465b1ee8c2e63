/*
 * Keeps accounts in an insertion-ordered map guarded by the instance lock, where the default is
 * the earliest added entry. signIn starts no sign-in of its own: it reports success with the
 * current account when that account is signed in, and failure otherwise. signOut empties both the
 * map and the current account.
 */
package account;

import android.app.Activity;

import app.auth.LoginOptions;
import app.logging.Logger;
import request.onedrive.LoginCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in accounts by id; the first one is the default. Signing in itself is left to the
 * service's sign-in helper.
 */
public class AccountManagerImpl implements AccountManager {

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private Account current;

    @Override
    public synchronized Account getAccount(String id) {
        return accounts.get(id);
    }

    @Override
    public synchronized Account getCurrentAccount() {
        return current;
    }

    @Override
    public synchronized Account getDefaultAccount() {
        return accounts.isEmpty() ? null : accounts.values().iterator().next();
    }

    @Override
    public void signIn(LoginOptions options, LoginCallback callback, Activity activity, Logger logger) {
        // The current account is read under the lock, but the callback then runs outside it.
        Account account = getCurrentAccount();
        if (account != null && account.isSignedIn()) {
            logger.log("Already signed in");
            callback.onSuccess(account);
        } else {
            callback.onFailure(new AccountException("No signed-in account", com.onedrive.sdk.core.e_2.AuthenticationFailure));
        }
    }

    @Override
    public synchronized void signOut() {
        accounts.clear();
        current = null;
    }
}
