/*
 * Folder colour choices, each with a stored numeric id, filled and empty icon drawables, and a
 * localized colour name. fromId restores a colour from its stored id with a caller-given fallback,
 * and getFolderIcon picks the filled or empty icon by listing the folder's children.
 */
package app.model;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.torvazo.fsexplorer.R;

import app.files2.StorageFile;

public enum  FolderColor {
    LIGHT_BLUE(1),
    PURPLE(2),
    PINK(3),
    RED(4),
    ORANGE(5),
    YELLOW(6),
    GREEN(7),
    GRAY(8),
    DARK_GRAY(9);

    /**
     * Persisted value looked up by fromId; ids run from 1 to 9 in declaration order.
     */
    public final int id;

    FolderColor(int id) {
        this.id = id;
    }

    /**
     * Any unknown id, including 0, returns def, which may itself be null.
     */
    public static FolderColor fromId(int id, FolderColor def) {
        for (FolderColor color : values()) {
            if (color.id == id)
                return color;
        }
        return def;
    }

    /**
     * A non-directory gets def unchanged. For a directory, both a null from list() and a
     * zero-length array count as empty, so only a folder with at least one child gets the filled
     * icon.
     */
    public int getFolderIcon(StorageFile folder, @DrawableRes int def) {
        if (folder.isDirectory()) {
            String[] children = folder.list();
            return getIconRes(children != null && children.length > 0);
        }
        return def;
    }

    @DrawableRes
    public int getIconRes(boolean filled) {
        // Each constant has its own pair of drawables; filled set to true selects the full-folder
        // one.
        switch (this) {
            case LIGHT_BLUE:
                return filled ? R.drawable.light_blue_full_folder : R.drawable.light_blue_empty_folder;
            case PURPLE:
                return filled ? R.drawable.purple_full_folder : R.drawable.purple_empty_folder;
            case PINK:
                return filled ? R.drawable.pink_full_folder : R.drawable.pink_empty_folder;
            case RED:
                return filled ? R.drawable.red_full_folder : R.drawable.red_empty_folder;
            case ORANGE:
                return filled ? R.drawable.orange_full_folder : R.drawable.orange_empty_folder;
            case YELLOW:
                return filled ? R.drawable.yellow_full_folder : R.drawable.yellow_empty_folder;
            case GREEN:
                return filled ? R.drawable.green_full_folder : R.drawable.green_empty_folder;
            case GRAY:
                return filled ? R.drawable.gray_full_folder : R.drawable.gray_empty_folder;
            case DARK_GRAY:
                return filled ? R.drawable.dark_gray_full_folder : R.drawable.dark_gray_empty_folder;
        }
        // Unreachable with the current constants; a constant added without a case ends up here.
        throw new IllegalArgumentException("Unk. folder icon: " + this);
    }

    public String getColorName(Context context) {
        switch (this) {
            case LIGHT_BLUE:
                return context.getString(R.string.light_blue);
            case PURPLE:
                return context.getString(R.string.purple);
            case PINK:
                return context.getString(R.string.pink);
            case RED:
                return context.getString(R.string.red);
            case ORANGE:
                return context.getString(R.string.orange);
            case YELLOW:
                return context.getString(R.string.yellow);
            case GREEN:
                return context.getString(R.string.green);
            case GRAY:
                return context.getString(R.string.gray);
            case DARK_GRAY:
                return context.getString(R.string.dark_gray);
        }
        // As in getIconRes, a colour added without a case here throws instead of returning a name.
        throw new IllegalArgumentException("Unk. folder icon: " + this);
    }
}
