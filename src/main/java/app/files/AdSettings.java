package app.files;

/**
 * Where the app's ads come from: the AdMob ad unit of the banner and of the native ad sizes
 * (small, medium and unified templates). The original unit ids are not part of the recovered
 * sources and none is made up, so every unit id is empty; the ad service then fills nothing.
 */
public class AdSettings {

    private static final String BANNER_AD_UNIT_ID = "";
    private static final String SMALL_AD_UNIT_ID = "";
    private static final String MEDIUM_AD_UNIT_ID = "";
    private static final String UNIFIED_AD_UNIT_ID = "";

    private static final AdSettings settings = new AdSettings(BANNER_AD_UNIT_ID, true);

    /** Ad unit of the banner at the bottom of the main view. */
    public final String bannerAdUnitId;
    /** True for an adaptive banner as wide as its container, false for the fixed 320x50 banner. */
    public final boolean adaptiveBanner;

    private AdSettings(String bannerAdUnitId, boolean adaptiveBanner) {
        this.bannerAdUnitId = bannerAdUnitId;
        this.adaptiveBanner = adaptiveBanner;
    }

    /**
     * The banner settings.
     */
    public static AdSettings getSettings() {
        return settings;
    }

    public static String getSmallAdUnitId() {
        return SMALL_AD_UNIT_ID;
    }

    public static String getMediumAdUnitId() {
        return MEDIUM_AD_UNIT_ID;
    }

    public static String getUnifiedAdUnitId() {
        return UNIFIED_AD_UNIT_ID;
    }
}
