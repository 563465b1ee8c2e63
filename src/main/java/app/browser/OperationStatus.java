/*
 * Collects the outcome of an operation: a message, a result object, an error, a duration and
 * cancel/flag state. Recording the duration is what marks the operation finished. The flag is a
 * ToggleState owned by this object and exposed through getFlag.
 */
package app.browser;

public class OperationStatus {
    private String message;
    private Object result;
    private Throwable error;
    private long duration;
    private boolean finished;
    private boolean cancelled;

    /**
     * Final and created here, so setFlag and isFlagSet always act on the same ToggleState
     * instance.
     */
    private final ToggleState flag = new ToggleState();

    /**
     * The only method that sets finished, so isFinished stays false until a duration is recorded.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.finished = true;
    }

    public Throwable getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ToggleState getFlag() {
        return flag;
    }

    public Object getResult() {
        return result;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isFlagSet() {
        return flag.isEnabled();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setFlag(boolean value) {
        flag.setEnabled(value);
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setMessage(String message) {
        // Leading and trailing whitespace is trimmed, so "  done\n" is stored as "done"; null
        // stays null.
        this.message = message != null ? message.trim() : null;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
