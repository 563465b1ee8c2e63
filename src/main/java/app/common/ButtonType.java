/*
 * Four button kinds, NONE, POSITIVE, NEUTRAL and NEGATIVE, declared as plain constants with no
 * behaviour.
 */
package app.common;

public enum ButtonType {
    NONE,
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
