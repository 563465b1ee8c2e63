/*
 * Reports success or failure of an operation on items from a paste source.
 */
package app.model;

public interface OperationListener {
    void onSuccess(PasteSource source, Object[] items);

    void onError(PasteSource source, Object[] items);
}
