/*
 * Named on/off flag: the name is fixed at construction, and the enabled state can change through
 * setEnabled. The constructor always overwrites the field's false default.
 */
package app.explorer;

public class NamedToggle {
    private String name;
    private boolean enabled = false;

    public NamedToggle(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
