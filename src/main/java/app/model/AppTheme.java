/*
 * Lists the app's colour themes, each pairing a stored numeric id with a style resource and three
 * colour resources for header, state bar and body. Light themes use ids 1 to 6 and dark themes 100
 * to 105, and fromId maps a stored id back to a theme with a caller-given fallback. isHidden flags
 * the last three variants of each family, and the visible and hidden lists split values() by it,
 * keeping declaration order. Labels and text colour are derived from ordinal and name rather than
 * stored.
 */
package app.model;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public enum AppTheme {
    LIGHT(1, R.style.AppTheme_Light, R.color.themeLightHeader, R.color.themeLightStateBar, R.color.themeLightBody),
    LIGHT_1(2, R.style.AppTheme_Light_1, R.color.themeLight1Header, R.color.themeLight1StateBar, R.color.themeLight1Body),
    LIGHT_2(3, R.style.AppTheme_Light_2, R.color.themeLight2Header, R.color.themeLight2StateBar, R.color.themeLight2Body),
    LIGHT_3(4, R.style.AppTheme_Light_3, R.color.themeLight3Header, R.color.themeLight3StateBar, R.color.themeLight3Body),
    LIGHT_4(5, R.style.AppTheme_Light_4, R.color.themeLight4Header, R.color.themeLight4StateBar, R.color.themeLight4Body),
    LIGHT_5(6, R.style.AppTheme_Light_5, R.color.themeLight5Header, R.color.themeLight5StateBar, R.color.themeLight5Body),
    DARK(100, R.style.AppTheme_Dark, R.color.themeDarkHeader, R.color.themeDarkStateBar, R.color.themeDarkBody),
    DARK_1(101, R.style.AppTheme_Dark_1, R.color.themeDark1Header, R.color.themeDark1StateBar, R.color.themeDark1Body),
    DARK_2(102, R.style.AppTheme_Dark_2, R.color.themeDark2Header, R.color.themeDark2StateBar, R.color.themeDark2Body),
    DARK_3(103, R.style.AppTheme_Dark_3, R.color.themeDark3Header, R.color.themeDark3StateBar, R.color.themeDark3Body),
    DARK_4(104, R.style.AppTheme_Dark_4, R.color.themeDark4Header, R.color.themeDark4StateBar, R.color.themeDark4Body),
    DARK_5(105, R.style.AppTheme_Dark_5, R.color.themeDark5Header, R.color.themeDark5StateBar, R.color.themeDark5Body);

    /**
     * Persisted number used by fromId; unlike ordinal it stays the same if constants are
     * reordered.
     */
    public final int id;
    @StyleRes
    public final int themeRes;
    /**
     * Colour resource ids, not resolved colours; the getters below return these ids as they are.
     */
    @ColorRes
    public final int headerColor, stateBarColor, bodyColor;

    AppTheme(int id, @StyleRes int themeRes, @ColorRes int headerColor,
             @ColorRes int stateBarColor, @ColorRes int bodyColor) {
        this.id = id;
        this.themeRes = themeRes;
        this.headerColor = headerColor;
        this.stateBarColor = stateBarColor;
        this.bodyColor = bodyColor;
    }

    /**
     * Keeps declaration order, so with the current constants it returns LIGHT, LIGHT_1, LIGHT_2,
     * DARK, DARK_1 and DARK_2.
     */
    public static AppTheme[] getVisibleThemes() {
        List<AppTheme> visible = new ArrayList<>();
        for (AppTheme theme : values()) {
            if (!theme.isHidden())
                visible.add(theme);
        }
        return visible.toArray(new AppTheme[0]);
    }

    /**
     * Linear search over values(); an id with no match, such as 7, returns def, so an unknown
     * stored id falls back instead of failing.
     */
    public static AppTheme fromId(int id, @NonNull AppTheme def) {
        for (AppTheme theme : values()) {
            if (theme.id == id)
                return theme;
        }
        return def;
    }

    /**
     * Complement of getVisibleThemes: the six themes isHidden flags, in declaration order.
     */
    public static AppTheme[] getHiddenThemes() {
        List<AppTheme> hidden = new ArrayList<>();
        for (AppTheme theme : values()) {
            if (theme.isHidden())
                hidden.add(theme);
        }
        return hidden.toArray(new AppTheme[0]);
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public int getStateBarColor() {
        return stateBarColor;
    }

    public String getLabel(Context context) {
        // Numbering follows declaration order, not id, and counts hidden themes: DARK has ordinal
        // 6, so its label is the style string followed by 7.
        return context.getString(R.string.style) + " " + (ordinal() + 1);
    }

    @ColorRes
    public int getTextColor() {
        // Black text on light themes and white on dark ones, as decided by isLight.
        return isLight() ? R.color.black : R.color.white;
    }

    public boolean isLight() {
        // Relies on the constant name, so a new light theme must keep the LIGHT prefix or it is
        // treated as dark.
        return name().startsWith("LIGHT");
    }

    public boolean isHidden() {
        // LIGHT_3 to LIGHT_5 and DARK_3 to DARK_5 are hidden; any other theme, including a newly
        // added one, is visible by default.
        switch (this) {
            case LIGHT_3:
            case LIGHT_4:
            case LIGHT_5:
            case DARK_3:
            case DARK_4:
            case DARK_5:
                return true;
            default:
                return false;
        }
    }
}
