// Stand-in for Google Play services auth's com.google.android.gms.auth.GoogleAuthUtil
// (play-services-auth is not served). The real one asks Google for an OAuth token of the account;
// this one hands out a fixed token per account and scope, which the loopback Drive server
// replacement accepts. The account must exist in the device's AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws java.io.IOException, GoogleAuthException {
        return getToken(context, new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
    }

    public static String getToken(Context context, Account account, String scope) throws java.io.IOException, GoogleAuthException {
        if (account == null || account.name == null) {
            throw new GoogleAuthException("BadUsername");
        }
        boolean known = false;
        for (Account a : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            known |= a.name.equals(account.name);
        }
        if (!known) {
            throw new GoogleAuthException("BadUsername");
        }
        return "token-" + account.name;
    }
}
