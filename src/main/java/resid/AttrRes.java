package resid;

/**
 * Plain int IDs; the fields with inline initializers are compile-time constants and are copied
 * into callers when they compile.
 */
public abstract class AttrRes {
    public static final int alpha = 2130903086;
    /**
     * Assigned in the static block instead of inline, so it is not a compile-time constant and is
     * read at run time.
     */
    public static final int coordinatorLayoutStyle;
    public static final int font = 2130903514;
    public static final int fontProviderAuthority = 2130903516;
    public static final int fontProviderCerts = 2130903517;
    public static final int fontProviderFetchStrategy = 2130903518;
    public static final int fontProviderFetchTimeout = 2130903519;
    public static final int fontProviderPackage = 2130903520;
    public static final int fontProviderQuery = 2130903521;
    public static final int fontStyle = 2130903523;
    public static final int fontVariationSettings = 2130903524;
    public static final int fontWeight = 2130903525;
    public static final int keylines = 2130903636;
    public static final int layout_anchor = 2130903650;
    public static final int layout_anchorGravity = 2130903651;
    public static final int layout_behavior = 2130903652;
    public static final int layout_dodgeInsetEdges = 2130903697;
    public static final int layout_insetEdge = 2130903706;
    public static final int layout_keyline = 2130903707;
    public static final int statusBarBackground = 2130903984;
    public static final int ttcIndex = 2130904161;

    static {
        coordinatorLayoutStyle = 2130903314;
    }
}
