/*
 * Transfer failure kinds, from server problems to missing space, file access errors and an unknown
 * catch-all.
 */
package app.common;

public enum TransferError {
    SERVER_NOT_REPLY,
    SERVER_REQUEST_FAILED,
    NOT_ENOUGH_SPACE,
    FILE_NOT_FOUND,
    UNABLE_CREATE_FILE,
    FILE_READING_ERROR,
    FILE_WRITING_ERROR,
    UNKNOWN_ERROR
}
