/*
 * Describes a progress dialog: title, message, error message, and whether it is indeterminate or
 * cancelable, plus the Executable to run. The constructor is private, so instances are made
 * through builder(), whose setters write straight into the dialog being built. setType ends the
 * chain and returns that dialog. applyDefaults then fills any text still null from string
 * resources.
 */
package app.browser;

import android.content.Context;

import app.common.Executable;
import app.files2.StringIds;

public class ProgressDialog {

    /**
     * Each setter changes the owner at once; no copy is made at the end.
     */
    public static class Builder {
        private final ProgressDialog owner;

        private Builder(ProgressDialog progress) {
            this.owner = progress;
        }

        public Builder setIndeterminate() {
            owner.indeterminate = true;
            return this;
        }

        public Builder setMessage(String message) {
            owner.message = message;
            return this;
        }

        public Builder setErrorMessage(String message) {
            owner.errorMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            owner.title = title;
            return this;
        }

        public Builder setCancelable() {
            owner.cancelable = true;
            return this;
        }

        /**
         * Terminal step: returns the dialog itself rather than the builder, so it must be the last
         * call in a chain.
         */
        public ProgressDialog setType(Executable type) {
            owner.type = type;
            return owner;
        }
    }

    private String title;
    private String message;
    private String errorMessage;
    private boolean indeterminate;
    private boolean cancelable;
    private Executable type;

    private ProgressDialog() {
    }

    public static Builder builder() {
        return new Builder(new ProgressDialog());
    }

    /**
     * Replaces only null fields, so text set through the builder is kept; the default message gets
     * " .." appended after the resource string.
     */
    public void applyDefaults(Context context) {
        if (this.title == null) {
            this.title = context.getString(StringIds.preparing);
        }
        if (this.message == null) {
            this.message = context.getString(StringIds.please_wait) + " ..";
        }
        if (this.errorMessage == null) {
            this.errorMessage = context.getString(StringIds.operation_failed);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Executable getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
