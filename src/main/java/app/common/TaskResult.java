/*
 * Task outcomes where only FAILED and FAILED_ALLOWS_RETRY count as failures; CANCELED does not.
 */
package app.common;

public enum TaskResult {
    SUCCESS,
    CANCELED,
    FAILED,
    FAILED_ALLOWS_RETRY;

    public boolean isFailure() {
        return this == FAILED || this == FAILED_ALLOWS_RETRY;
    }
}
