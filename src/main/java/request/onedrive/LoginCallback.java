package request.onedrive;

import account.Account;
import account.AccountException;

/**
 * The outcome of a sign-in.
 */
public interface LoginCallback {
    void onSuccess(Account account);

    void onFailure(AccountException error);
}
