package app.auth;

/**
 * How a sign-in runs: the account name to suggest and whether the user must be asked.
 */
public class LoginOptions {

    private final String accountHint;
    private final boolean interactive;

    public LoginOptions(String accountHint, boolean interactive) {
        this.accountHint = accountHint;
        this.interactive = interactive;
    }
}
