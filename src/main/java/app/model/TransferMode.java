/*
 * Kind of transfer: either copy or cut.
 */
package app.model;

public enum TransferMode {
    COPY,
    CUT
}
