/*
 * Creates an OperationResult from an untyped parameter.
 */
package app.model;

import app.browser.OperationResult;

public interface SourceFactory {
    OperationResult createSource(Object param);
}
