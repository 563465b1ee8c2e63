/*
 * IOException that carries an ErrorType category and optional detail, and turns them into a
 * localized message. Each constructor builds the exception message from the type's name, adding ":
 * " and the detail when one is given, and can also attach a cause. describe maps the type to a
 * string resource and appends the detail on a new line.
 */
package app.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvazo.fsexplorer.R;

import java.io.IOException;

public class FileOperationException extends IOException {
    @Nullable
    private ErrorType errorType;
    /**
     * Free-form extra information; its string form is appended both to the exception message and
     * to describe's text.
     */
    private Object detail;

    public FileOperationException(@NonNull ErrorType type) {
        super(type.name());
        this.errorType = type;
    }

    public FileOperationException(ErrorType type, Object additionalInfo) {
        super(type .name() + ": "  + additionalInfo);
        this.errorType = type;
        this.detail = additionalInfo;
    }

    public FileOperationException(@NonNull Throwable cause, @NonNull ErrorType type, Object additionalInfo) {
        super(type.name() + ": " + additionalInfo, cause);
        this.errorType = type;
        this.detail = additionalInfo;
    }

    public FileOperationException(@NonNull Throwable cause, @NonNull ErrorType type) {
        super(type.name(), cause);
        this.errorType = type;
    }

    @NonNull
    public ErrorType getErrorType() {
        return errorType;
    }

    @Nullable
    public String describe(Context context) {
        // Returns null only when no type is set; otherwise it either yields a string or throws.
        if(errorType == null)
            return null;

        int res;
        switch (errorType) {
            case UNABLE_CREATE_FILE:
                res = R.string.unable_create_file;
                break;
            case NOT_ENOUGH_SPACE:
                res = R.string.not_enough_space;
                break;
            case WRITE_ERROR:
                res = R.string.unable_write_file;
                break;
            case READ_ERROR:
                res = R.string.unable_read_file;
                break;
            // Format problems and unavailable data share the unsupported-format text.
            case UNSUPPORTED_FORMAT:
            case UNAVAILABLE_DATA:
                res = R.string.unsupported_format;
                break;
            case SECURITY_VULNERABILITY:
                res = R.string.path_traversal_vulnerability;
                break;
            case UNSUPPORTED_ENCRYPTION:
                res = R.string.unsupported_encryption;
                break;
            // Missing and wrong passwords give the same invalid-password message.
            case NO_PASSWORD:
            case WRONG_PASSWORD:
                res = R.string.invalid_password;
                break;
            case DUPLICATE_ENTRY:
                res = R.string.duplicate_entry;
                break;
            case UNKNOWN_ERROR:
                res = R.string.operation_failed;
                break;
            default:
                // Reached only if an ErrorType constant is added without a case here.
                throw new IllegalArgumentException("Unk. error type: " + errorType);
        }

        String result = context.getString(res);
        // Example: WRITE_ERROR with detail "/sdcard/a.txt" gives the write-error string, a colon,
        // a newline and that path; with no detail, only the string.
        return detail != null ? result + ":\n" + detail : result;
    }

    public enum ErrorType {
        UNABLE_CREATE_FILE,
        NOT_ENOUGH_SPACE,
        WRITE_ERROR,
        READ_ERROR,
        UNSUPPORTED_FORMAT,
        SECURITY_VULNERABILITY,
        UNSUPPORTED_ENCRYPTION,
        NO_PASSWORD,
        WRONG_PASSWORD,
        UNAVAILABLE_DATA,
        DUPLICATE_ENTRY,
        UNKNOWN_ERROR
    }
}
