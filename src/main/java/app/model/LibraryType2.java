/*
 * Library categories for grouping files, each with a stable id, an optional accent colour, an
 * icon, a localized title and, for four of them, a matching FileType. ALL stands for every
 * category and OTHER for files outside the rest; OTHER is left out of both lists, and ALL appears
 * only in the filter list. Colours are parsed once, when the class loads, from hex strings.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torvazo.fsexplorer.R;

import app.common.FileType;

public enum LibraryType2 {
    ALL(0, null),
    IMAGE(1, "#f1c40f"),
    VIDEO(2, "#607d8b"),
    AUDIO(3, "#e74c3c"),
    DOCUMENT(4, "#009ac6"),
    ARCHIVE(5, "#089417"),
    APP(6, "#a4c327"),
    OTHER(7, "#a5a5a5");

    public final int id;
    /**
     * Packed ARGB int from Color.parseColor, so "#f1c40f" becomes 0xFFF1C40F with full alpha; ALL
     * has no colour and stores 0.
     */
    public final int color;

    LibraryType2(int id, String color) {
        this.id = id;
        this.color = color != null ? Color.parseColor(color) : 0;
    }

    /**
     * Builds a new array on each call, so callers may change it; OTHER is excluded.
     */
    public static LibraryType2[] getFilterTypes() {
        return new LibraryType2[] {ALL, IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE, APP};
    }

    /**
     * Same as getFilterTypes but without ALL.
     */
    public static LibraryType2[] getContentTypes() {
        return new LibraryType2[] {IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE, APP};
    }

    /**
     * The analyzer's entries in the navigation drawer: a new list of getFilterTypes().
     */
    public static List<LibraryType2> getTypes() {
        // Wrapping the result in an ArrayList gives a resizable list, unlike Arrays.asList on its
        // own.
        return new ArrayList<>(Arrays.asList(getFilterTypes()));
    }

    public int getIconRes() {
        switch (this) {
            case ALL:
                return R.drawable.ic_select_all;
            case IMAGE:
                return R.drawable.ic_image;
            case VIDEO:
                return R.drawable.ic_movie;
            case AUDIO:
                return R.drawable.ic_music_note;
            case DOCUMENT:
                return R.drawable.ic_file;
            case ARCHIVE:
                return R.drawable.ic_compress;
            case APP:
                return R.drawable.ic_android;
            case OTHER:
                // OTHER has no icon and returns 0, meaning no drawable.
                return 0;
        }
        throw new IllegalArgumentException("Unk./Invalid library type: " +
                this);
    }

    public FileType getMediaType() {
        switch (this) {
            case IMAGE:
                return FileType.IMAGE;
            case VIDEO:
                return FileType.VIDEO;
            case AUDIO:
                return FileType.AUDIO;
            case DOCUMENT:
                return FileType.DOC;
        }
        // ALL, ARCHIVE, APP and OTHER have no FileType and return null.
        return null;
    }

    public String getTitle(Context context) {
        switch (this) {
            case ALL:
                return context.getString(R.string.all);
            case IMAGE:
                return context.getString(R.string.images);
            case VIDEO:
                return context.getString(R.string.videos);
            case AUDIO:
                return context.getString(R.string.audio);
            case DOCUMENT:
                return context.getString(R.string.documents);
            case ARCHIVE:
                return context.getString(R.string.compressed);
            case APP:
                return context.getString(R.string.apps);
            case OTHER:
                return context.getString(R.string.others);
        }
        // Reached only by a constant added without a title case.
        throw new IllegalArgumentException("Unk./Invalid library type: " +
                this);
    }
}
