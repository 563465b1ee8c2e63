/*
 * Exposes style and theme resource ids as public int constants, each copied once during class
 * initialisation from com.torvazo.fsexplorer.R.style, so layout code can refer to styles through
 * one holder class. The constants cover three app themes, a large family of Default_ styles, and
 * several TextAppearance_Compat and Widget_ names, and the class has no methods or mutable state.
 * A value is only an id: it takes effect when passed to an Android call that accepts a style or
 * theme resource, such as the default-style argument of a view constructor or Context.setTheme.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * To get styles for user interface elements from appropriate resources of application in defined way
 *
 */
public abstract class StyleIds {
    /**
     * R turns dots in a style name into underscores, so CommonTheme_Light may refer to a style
     * declared with a dot, which Android then treats as inheriting from CommonTheme. The id alone
     * does not show which form the resource files use.
     */
    public final static int CommonTheme = R.style.CommonTheme;
    /**
     * A theme id only affects views inflated after it is applied, so for an Activity it must be
     * set before setContentView. Switching between the light and dark themes later means
     * recreating the views.
     */
    public final static int CommonTheme_Light = R.style.CommonTheme_Light;
    /**
     * If a light or dark choice is saved, store something other than these ints, because resource
     * ids are assigned by the build and can change between builds.
     */
    public final static int CommonTheme_Dark = R.style.CommonTheme_Dark;
    /**
     * Each right-hand side must follow any rename of its style in the resource files, or this
     * class stops compiling.
     */
    public static final int Default_DialogMessage = R.style.Default_DialogMessage;
    public static final int Default_ExpanderRoot = R.style.Default_ExpanderRoot;
    /**
     * If a Default_Text style is applied through TextView.setTextAppearance, only its text
     * attributes take effect, and layout attributes in the same style are ignored.
     */
    public static final int Default_TextCommon = R.style.Default_TextCommon;
    public static final int Default_TextSmall = R.style.Default_TextSmall;
    public static final int Default_TextLink = R.style.Default_TextLink;
    public static final int Default_TextSmallLink = R.style.Default_TextSmallLink;

    /**
     * Style ids are untyped ints, so nothing stops one of them from being passed where a string,
     * layout or other resource id is expected. Such a mix-up is only found at run time.
     */
    public static final int Default_ButtonNeutral = R.style.Default_ButtonNeutral;
    public static final int Default_ButtonNegative = R.style.Default_ButtonNegative;
    public static final int Default_ButtonPositive = R.style.Default_ButtonPositive;
    public static final int Default_FooterItem = R.style.Default_FooterItem;
    public static final int Default_HeaderItem = R.style.Default_HeaderItem;

    /**
     * These names fall outside the Default_ family but are still read from
     * com.torvazo.fsexplorer.R. They compile only while that R class has entries with exactly
     * these names.
     */
    public static final int Widget_Support_CoordinatorLayout = R.style.Widget_Support_CoordinatorLayout;
    public static final int TextAppearance_Compat_Notification_Info = R.style.TextAppearance_Compat_Notification_Info;
    public static final int TextAppearance_Compat_Notification_Title = R.style.TextAppearance_Compat_Notification_Title;
    public static final int TextAppearance_Compat_Notification_Time = R.style.TextAppearance_Compat_Notification_Time;
    public static final int TextAppearance_Compat_Notification = R.style.TextAppearance_Compat_Notification;
    public static final int TextAppearance_Compat_Notification_Info_Media = R.style.TextAppearance_Compat_Notification_Info_Media;
    public static final int TextAppearance_Compat_Notification_Title_Media = R.style.TextAppearance_Compat_Notification_Title_Media;
    public static final int TextAppearance_Compat_Notification_Time_Media = R.style.TextAppearance_Compat_Notification_Time_Media;
    public static final int TextAppearance_Compat_Notification_Line2 = R.style.TextAppearance_Compat_Notification_Line2;
    public static final int TextAppearance_Compat_Notification_Line2_Media = R.style.TextAppearance_Compat_Notification_Line2_Media;
    public static final int TextAppearance_Compat_Notification_Media = R.style.TextAppearance_Compat_Notification_Media;

    public static final int Widget_Compat_NotificationActionContainer = R.style.Widget_Compat_NotificationActionContainer;
    public static final int Widget_Compat_NotificationActionText = R.style.Widget_Compat_NotificationActionText;

    /**
     * The chooser styles form a grid set and a list set with matching suffixes: CheckBox,
     * DetailsLayout, Icon, LeftDetail, MiniIcon, Overlap, RightDetail and Title. The list set adds
     * TitleDetail and TitleLayout, which have no grid counterpart, so code that switches between
     * the two layouts cannot map every list style to a grid one.
     */
    public static final int Default_ChooserGrid = R.style.Default_ChooserGrid;
    public static final int Default_ChooserGridItem = R.style.Default_ChooserGridItem;
    public static final int Default_ChooserGridItemCheckBox = R.style.Default_ChooserGridItemCheckBox;
    public static final int Default_ChooserGridItemDetailsLayout = R.style.Default_ChooserGridItemDetailsLayout;
    public static final int Default_ChooserGridItemIcon = R.style.Default_ChooserGridItemIcon;
    public static final int Default_ChooserGridItemLeftDetail = R.style.Default_ChooserGridItemLeftDetail;
    public static final int Default_ChooserGridItemMiniIcon = R.style.Default_ChooserGridItemMiniIcon;
    public static final int Default_ChooserGridItemOverlap = R.style.Default_ChooserGridItemOverlap;
    public static final int Default_ChooserGridItemRightDetail = R.style.Default_ChooserGridItemRightDetail;
    public static final int Default_ChooserGridItemTitle = R.style.Default_ChooserGridItemTitle;
    public static final int Default_ChooserList = R.style.Default_ChooserList;
    public static final int Default_ChooserListItem = R.style.Default_ChooserListItem;
    public static final int Default_ChooserListItemCheckBox = R.style.Default_ChooserListItemCheckBox;
    public static final int Default_ChooserListItemDetailsLayout = R.style.Default_ChooserListItemDetailsLayout;
    public static final int Default_ChooserListItemIcon = R.style.Default_ChooserListItemIcon;
    public static final int Default_ChooserListItemLeftDetail = R.style.Default_ChooserListItemLeftDetail;
    public static final int Default_ChooserListItemMiniIcon = R.style.Default_ChooserListItemMiniIcon;
    public static final int Default_ChooserListItemOverlap = R.style.Default_ChooserListItemOverlap;
    public static final int Default_ChooserListItemRightDetail = R.style.Default_ChooserListItemRightDetail;
    public static final int Default_ChooserListItemTitle = R.style.Default_ChooserListItemTitle;
    public static final int Default_ChooserListItemTitleDetail = R.style.Default_ChooserListItemTitleDetail;
    public static final int Default_ChooserListItemTitleLayout = R.style.Default_ChooserListItemTitleLayout;
    public static final int Default_DialogDescription = R.style.Default_DialogDescription;
    public static final int Default_DividerExpander = R.style.Default_DividerExpander;
    public static final int Default_DividerExpanderIcon = R.style.Default_DividerExpanderIcon;
    /**
     * The drop-down styles pair up the same way, with Item, Extra, Icon and Text in both grid and
     * list form. The option styles further down pair Item, Check and Icon. Adding a member to one
     * side without the other breaks this symmetry.
     */
    public static final int Default_DropDownGridItem = R.style.Default_DropDownGridItem;
    public static final int Default_DropDownGridItemExtra = R.style.Default_DropDownGridItemExtra;
    public static final int Default_DropDownGridItemIcon = R.style.Default_DropDownGridItemIcon;
    public static final int Default_DropDownGridItemText = R.style.Default_DropDownGridItemText;
    public static final int Default_DropDownListItem = R.style.Default_DropDownListItem;
    public static final int Default_DropDownListItemExtra = R.style.Default_DropDownListItemExtra;
    public static final int Default_DropDownListItemIcon = R.style.Default_DropDownListItemIcon;
    public static final int Default_DropDownListItemText = R.style.Default_DropDownListItemText;
    public static final int Default_DropDownSectionDivider = R.style.Default_DropDownSectionDivider;
    public static final int Default_ExpanderBody = R.style.Default_ExpanderBody;
    public static final int Default_ExpanderBodyNoPadding = R.style.Default_ExpanderBodyNoPadding;
    public static final int Default_ExpanderContent = R.style.Default_ExpanderContent;
    public static final int Default_ExpanderEmptyContent = R.style.Default_ExpanderEmptyContent;
    public static final int Default_ExpanderHeader = R.style.Default_ExpanderHeader;
    public static final int Default_ExpanderLoadingProgressBar = R.style.Default_ExpanderLoadingProgressBar;
    public static final int Default_ExpanderMenu = R.style.Default_ExpanderMenu;
    public static final int Default_ExpanderOpposite = R.style.Default_ExpanderOpposite;
    public static final int Default_FooterTitle = R.style.Default_FooterTitle;
    public static final int Default_HeaderTitle = R.style.Default_HeaderTitle;
    public static final int Default_InfoListItem = R.style.Default_InfoListItem;
    public static final int Default_InfoListItemIcon = R.style.Default_InfoListItemIcon;
    public static final int Default_ItemAction = R.style.Default_ItemAction;
    /**
     * The numeric suffixes are part of the resource names, and nothing in this class ranks or
     * orders the two button styles.
     */
    public static final int Default_ItemButton_1 = R.style.Default_ItemButton_1;
    public static final int Default_ItemButton_2 = R.style.Default_ItemButton_2;
    public static final int Default_ItemSmallText = R.style.Default_ItemSmallText;
    public static final int Default_ItemText = R.style.Default_ItemText;
    public static final int Default_LayoutFooter = R.style.Default_LayoutFooter;
    public static final int Default_LayoutHeader = R.style.Default_LayoutHeader;
    public static final int Default_LayoutRoot = R.style.Default_LayoutRoot;
    public static final int Default_LayoutSubHeader = R.style.Default_LayoutSubHeader;
    public static final int Default_OptionGridItem = R.style.Default_OptionGridItem;
    public static final int Default_OptionGridItemCheck = R.style.Default_OptionGridItemCheck;
    public static final int Default_OptionGridItemIcon = R.style.Default_OptionGridItemIcon;
    public static final int Default_OptionListItem = R.style.Default_OptionListItem;
    public static final int Default_OptionListItemCheck = R.style.Default_OptionListItemCheck;
    public static final int Default_OptionListItemIcon = R.style.Default_OptionListItemIcon;
    public static final int Default_ScrollArea = R.style.Default_ScrollArea;
    public static final int Default_SlidingSideBody = R.style.Default_SlidingSideBody;
    public static final int Default_SlidingSideTab = R.style.Default_SlidingSideTab;
    public static final int Default_SubHeaderTag = R.style.Default_SubHeaderTag;
    public static final int Default_TextInput = R.style.Default_TextInput;
    public static final int Default_TextSpinner = R.style.Default_TextSpinner;
    /**
     * There is no registry or array of these ids, so a new style only needs its resource and one
     * more field here.
     */
    public static final int Default_TextSubtitle = R.style.Default_TextSubtitle;

}
