/*
 * Maps stored integer codes to ad variants, and gives each variant its ad unit id and layout
 * resource by family: small, medium or unified. The family is read from the constant's name
 * prefix, and codes group families by thousands, so 2001 is MEDIUM_2.
 */
package app.model;

import app.files.AdSettings;

import com.torvazo.fsexplorer.R;

public enum AdType {

    NONE(0),
    SMALL_1(1000),
    SMALL_2(1001),
    SMALL_3(1002),
    MEDIUM_1(2000),
    MEDIUM_2(2001),
    MEDIUM_3(2002),
    UNIFIED_1(3000),
    UNIFIED_2(3001),
    UNIFIED_3(3002),
    ;

    public final int code;

    AdType(int _code) {
        this.code = _code;
    }

    /**
     * Scans every constant in turn; an unknown code such as 42 falls back to NONE, never to null.
     */
    public static AdType fromCode(int type) {

        for (AdType at : values()) {
            if (at.code == type)
                return at;
        }

        return NONE;
    }

    /**
     * Every constant except NONE has one of the three prefixes, so only NONE reaches the throw
     * here and in getLayoutId.
     */
    public String getTemplateName() {
        if (isSmall())
            return AdSettings.getSmallAdUnitId();
        if (isMedium())
            return AdSettings.getMediumAdUnitId();
        if (isUnified())
            return AdSettings.getUnifiedAdUnitId();

        throw new IllegalArgumentException("Unk. ad type: " + this);
    }

    public int getLayoutId() {
        if (isSmall())
            return R.layout.small_template_view;
        if (isMedium())
            return R.layout.medium_template_view;
        if (isUnified())
            return R.layout.ad_unified;

        throw new IllegalArgumentException("Unk. ad type: " + this);

    }

    /**
     * These family tests go by name(), so renaming a constant changes its family.
     */
    public boolean isMedium() {
        return name().startsWith("MEDIUM_");
    }

    public boolean isSmall() {
        return name().startsWith("SMALL_");
    }

    public boolean isSmallOrMedium() {
        return isSmall() || isMedium();
    }

    public boolean isUnified() {
        return name().startsWith("UNIFIED_");
    }

    public boolean hasUnifiedLayout() {
        return isUnified();
    }


}
