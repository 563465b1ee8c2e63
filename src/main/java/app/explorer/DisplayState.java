/*
 * Mutable holder for a name plus read, write, execute and hidden flags, filled only through
 * setters. Every flag starts false and the name null until set. Nothing here checks the flags
 * against one another or against a real file.
 */
package app.explorer;

public class DisplayState {
    private String name;
    private boolean readable;
    private boolean writable;
    private boolean executable;
    private boolean hidden;

    public String getName() {
        return name;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }
}
