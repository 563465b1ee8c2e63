/*
 * Three load states, LOADING, NO_SELECTION and DONE, as plain constants with no behaviour.
 */
package app.common;

public enum LoadState {
    LOADING,
    NO_SELECTION,
    DONE
}
