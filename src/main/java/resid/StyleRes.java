/*
 * Holds style resource IDs as literal integers rather than as references to R.
 */
package resid;

public abstract class StyleRes {
    public static final int TextAppearance_Compat_Notification = 2131755507;
    public static final int TextAppearance_Compat_Notification_Info = 2131755508;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755510;
    public static final int TextAppearance_Compat_Notification_Time = 2131755513;
    public static final int TextAppearance_Compat_Notification_Title = 2131755515;
    public static final int Widget_Compat_NotificationActionContainer = 2131755761;
    public static final int Widget_Compat_NotificationActionText = 2131755762;
    /**
     * Set in the static block, so unlike the fields above it is not a constant variable and is
     * read at run time.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131755888;
    }
}
