/*
 * Account kinds, each constant holding one short alias string.
 */
package account;

public enum AccountType {
    MicrosoftAccount("MSA"),
    ActiveDirectory("AAD");

    private final String[] aliases;

    AccountType(String... aliases) {
        this.aliases = aliases;
    }
}
