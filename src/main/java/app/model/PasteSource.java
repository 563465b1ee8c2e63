/*
 * Where pasted items come from: a task or the clipboard.
 */
package app.model;

public enum PasteSource {
    TASK,
    CLIPBOARD
}
