/*
 * Service commands mapped to action strings; fromAction does an exact, case-sensitive match and
 * returns null for unknown or null input.
 */
package app.model;

public enum ServiceAction {
    START_FOREGROUND("start-foreground"),
    STOP_FOREGROUND("stop-foreground"),
    STOP("stop");

    public final String action;

    ServiceAction(String action) {
        this.action = action;
    }

    public static ServiceAction fromAction(String action) {
        for (ServiceAction serviceAction : values()) {
            if (serviceAction.action.equals(action))
                return serviceAction;
        }

        return null;
    }
}
