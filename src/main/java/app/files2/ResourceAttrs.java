/*
 * Exposes the app's theme attribute resource ids from R.attr as public static final int fields, so
 * other code can reach them through one class; each field copies the R.attr entry that has the
 * same name. Most fields are assigned in their declarations, and the rest are blank finals filled
 * in by the static block at the end. Both forms give the same value once the class is initialized.
 * The class holds no other state and no methods.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * Declared abstract and given no constructor, so it cannot be instantiated directly and serves
 * only as a holder of static constants. Fields are listed in alphabetical order of their names,
 * and each name matches the R.attr entry it reads, so renaming an attribute on the resource side
 * needs the matching change here for the code to compile.
 */
public abstract class ResourceAttrs {

    /**
     * Read during class initialization, when field initializers and the static block run in
     * textual order; no field reads another field, so that order changes no value.
     */
    public static final int alpha = R.attr.alpha;
    public static final int backgroundFooter = R.attr.backgroundFooter;
    public static final int backgroundHeader = R.attr.backgroundHeader;
    public static final int backgroundRoot = R.attr.backgroundRoot;
    public static final int backgroundSubHeader = R.attr.backgroundSubHeader;
    public static final int buttonNegative = R.attr.buttonNegative;
    public static final int buttonNeutral = R.attr.buttonNeutral;
    public static final int buttonPositive = R.attr.buttonPositive;
    /**
     * Blank final: it has no initializer here and gets its value in the static block below. Java
     * requires each such field to be assigned exactly once there, so deleting its assignment or
     * adding a second one fails compilation.
     */
    public static final int chooserBackgroundState;
    /**
     * The chooserGrid and chooserList groups mirror each other (Item, ItemCheckBox,
     * ItemDetailsLayout, ItemIcon, ItemLeftDetail, ItemMiniIcon, ItemOverlap, ItemRightDetail,
     * ItemTitle). Only the grid group has ColumnWidth, and only the list group has TitleDetail and
     * TitleLayout.
     */
    public static final int chooserGrid = R.attr.chooserGrid;
    public static final int chooserGridColumnWidth = R.attr.chooserGridColumnWidth;
    public static final int chooserGridItem = R.attr.chooserGridItem;
    public static final int chooserGridItemCheckBox = R.attr.chooserGridItemCheckBox;
    public static final int chooserGridItemDetailsLayout = R.attr.chooserGridItemDetailsLayout;
    public static final int chooserGridItemIcon = R.attr.chooserGridItemIcon;
    public static final int chooserGridItemLeftDetail = R.attr.chooserGridItemLeftDetail;
    public static final int chooserGridItemMiniIcon = R.attr.chooserGridItemMiniIcon;
    public static final int chooserGridItemOverlap = R.attr.chooserGridItemOverlap;
    public static final int chooserGridItemRightDetail = R.attr.chooserGridItemRightDetail;
    public static final int chooserGridItemTitle = R.attr.chooserGridItemTitle;
    public static final int chooserList = R.attr.chooserList;
    public static final int chooserListItem = R.attr.chooserListItem;
    public static final int chooserListItemCheckBox = R.attr.chooserListItemCheckBox;
    public static final int chooserListItemDetailsLayout = R.attr.chooserListItemDetailsLayout;
    public static final int chooserListItemIcon = R.attr.chooserListItemIcon;
    public static final int chooserListItemLeftDetail = R.attr.chooserListItemLeftDetail;
    public static final int chooserListItemMiniIcon = R.attr.chooserListItemMiniIcon;
    public static final int chooserListItemOverlap = R.attr.chooserListItemOverlap;
    public static final int chooserListItemRightDetail = R.attr.chooserListItemRightDetail;
    public static final int chooserListItemTitle = R.attr.chooserListItemTitle;
    public static final int chooserListItemTitleDetail = R.attr.chooserListItemTitleDetail;
    public static final int chooserListItemTitleLayout = R.attr.chooserListItemTitleLayout;
    /**
     * coordinatorLayoutStyle, keylines, statusBarBackground and the layout_ anchor, behavior,
     * inset and keyline entries share their names with attributes that androidx CoordinatorLayout
     * declares; they are copied here in the same way as the app's own attributes.
     */
    public static final int coordinatorLayoutStyle = R.attr.coordinatorLayoutStyle;
    /**
     * darkDialog, darkDropDown, darkHeader and the later globalDark are all blank finals, set in
     * the static block.
     */
    public static final int darkDialog;
    public static final int darkDropDown;
    public static final int darkHeader;
    /**
     * Fields prefixed de_, exp_, hdl_, sml_, spi_, tiv_ and tpb_ are copied the same way as the
     * rest. The prefix is part of the R.attr name and must be kept exactly as written for the
     * reference to compile.
     */
    public static final int de_expanded = R.attr.de_expanded;
    public static final int de_iconStyle = R.attr.de_iconStyle;
    public static final int de_layoutStyle = R.attr.de_layoutStyle;
    public static final int de_maximizedIcon = R.attr.de_maximizedIcon;
    public static final int de_minimizedIcon = R.attr.de_minimizedIcon;
    /**
     * dialogButtonBackgroundState, dialogListSelector and dialogTheme are blank finals, while
     * dialogDescription and dialogMessage between them are initialized inline.
     */
    public static final int dialogButtonBackgroundState;
    public static final int dialogDescription = R.attr.dialogDescription;
    public static final int dialogListSelector;
    public static final int dialogMessage = R.attr.dialogMessage;
    public static final int dialogTheme;
    /**
     * The divider entries mix both forms: dividerIconMaximized and dividerIconMinimized are blank
     * finals, and every other divider field is initialized inline.
     */
    public static final int dividerColor = R.attr.dividerColor;
    public static final int dividerExpander = R.attr.dividerExpander;
    public static final int dividerExpanderIcon = R.attr.dividerExpanderIcon;
    public static final int dividerIconMaximized;
    public static final int dividerIconMinimized;
    public static final int dividerMargin = R.attr.dividerMargin;
    public static final int dividerSize = R.attr.dividerSize;
    public static final int dividerText = R.attr.dividerText;
    public static final int dividerTextColor = R.attr.dividerTextColor;
    public static final int dividerTextMargin = R.attr.dividerTextMargin;
    public static final int dividerTextSize = R.attr.dividerTextSize;
    public static final int dividerTextStyle = R.attr.dividerTextStyle;
    /**
     * Among the dropDown entries, dropDownBackground, dropDownGridItemText and
     * dropDownSectionDivider are blank finals. The grid group's Extra, Icon and Text entries line
     * up with dropDownListItemExtra, dropDownListItemIcon and dropDownListItemText.
     */
    public static final int dropDownBackground;
    public static final int dropDownGridItem = R.attr.dropDownGridItem;
    public static final int dropDownGridItemExtra = R.attr.dropDownGridItemExtra;
    public static final int dropDownGridItemIcon = R.attr.dropDownGridItemIcon;
    public static final int dropDownGridItemText;
    public static final int dropDownItemBackgroundState = R.attr.dropDownItemBackgroundState;
    public static final int dropDownItemExtraBackground = R.attr.dropDownItemExtraBackground;
    public static final int dropDownItemForegroundState = R.attr.dropDownItemForegroundState;
    public static final int dropDownListItem = R.attr.dropDownListItem;
    public static final int dropDownListItemExtra = R.attr.dropDownListItemExtra;
    public static final int dropDownListItemIcon = R.attr.dropDownListItemIcon;
    public static final int dropDownListItemText = R.attr.dropDownListItemText;
    public static final int dropDownSectionDivider;
    public static final int exp_bodyStyle = R.attr.exp_bodyStyle;
    public static final int exp_contentStyle = R.attr.exp_contentStyle;
    public static final int exp_emptyContentStyle = R.attr.exp_emptyContentStyle;
    public static final int exp_expanded = R.attr.exp_expanded;
    public static final int exp_headerStyle = R.attr.exp_headerStyle;
    public static final int exp_loadingProgressBarStyle = R.attr.exp_loadingProgressBarStyle;
    public static final int exp_maximizedIcon = R.attr.exp_maximizedIcon;
    public static final int exp_menuIcon = R.attr.exp_menuIcon;
    public static final int exp_menuStyle = R.attr.exp_menuStyle;
    public static final int exp_minimizedIcon = R.attr.exp_minimizedIcon;
    public static final int exp_oppositeIcon = R.attr.exp_oppositeIcon;
    public static final int exp_oppositeStyle = R.attr.exp_oppositeStyle;
    public static final int exp_title = R.attr.exp_title;
    /**
     * The expander fields relate to the exp_ fields only by naming; nothing in this class links
     * their values, since each is read separately from R.attr.
     */
    public static final int expanderActionBackgroundState = R.attr.expanderActionBackgroundState;
    public static final int expanderBackgroundState = R.attr.expanderBackgroundState;
    public static final int expanderBody = R.attr.expanderBody;
    public static final int expanderBodyNoPadding = R.attr.expanderBodyNoPadding;
    public static final int expanderContent = R.attr.expanderContent;
    public static final int expanderEmptyContent = R.attr.expanderEmptyContent;
    public static final int expanderHeader = R.attr.expanderHeader;
    public static final int expanderHeaderBackgroundState = R.attr.expanderHeaderBackgroundState;
    public static final int expanderHeaderForegroundState = R.attr.expanderHeaderForegroundState;
    /**
     * expanderIconMaximized, expanderIconMinimized and expanderMenuIcon are blank finals, although
     * the neighbouring expander fields are initialized inline.
     */
    public static final int expanderIconMaximized;
    public static final int expanderIconMinimized;
    public static final int expanderLoadingProgressBar = R.attr.expanderLoadingProgressBar;
    public static final int expanderMenu = R.attr.expanderMenu;
    public static final int expanderMenuIcon;
    public static final int expanderOpposite = R.attr.expanderOpposite;
    public static final int expanderRoot = R.attr.expanderRoot;
    /**
     * The fastScroll entries, layoutManager, recyclerViewStyle, reverseLayout, spanCount and
     * stackFromEnd share their names with attributes that androidx RecyclerView declares.
     */
    public static final int fastScrollEnabled = R.attr.fastScrollEnabled;
    public static final int fastScrollHorizontalThumbDrawable = R.attr.fastScrollHorizontalThumbDrawable;
    public static final int fastScrollHorizontalTrackDrawable = R.attr.fastScrollHorizontalTrackDrawable;
    public static final int fastScrollVerticalThumbDrawable = R.attr.fastScrollVerticalThumbDrawable;
    public static final int fastScrollVerticalTrackDrawable = R.attr.fastScrollVerticalTrackDrawable;
    /**
     * font, fontStyle, fontWeight, fontVariationSettings, ttcIndex and the fontProvider entries
     * share their names with the font attributes that androidx core declares.
     */
    public static final int font = R.attr.font;
    public static final int fontProviderAuthority = R.attr.fontProviderAuthority;
    public static final int fontProviderCerts = R.attr.fontProviderCerts;
    public static final int fontProviderFetchStrategy = R.attr.fontProviderFetchStrategy;
    public static final int fontProviderFetchTimeout = R.attr.fontProviderFetchTimeout;
    public static final int fontProviderPackage = R.attr.fontProviderPackage;
    public static final int fontProviderQuery = R.attr.fontProviderQuery;
    public static final int fontStyle = R.attr.fontStyle;
    public static final int fontVariationSettings = R.attr.fontVariationSettings;
    public static final int fontWeight = R.attr.fontWeight;
    public static final int footerItem = R.attr.footerItem;
    public static final int footerItemBackgroundState = R.attr.footerItemBackgroundState;
    public static final int footerTitle = R.attr.footerTitle;
    /**
     * BackgroundState and ForegroundState come in pairs for the global, item, dropDownItem,
     * expanderHeader, spinner and subHeaderTag prefixes, while linkForegroundState has no
     * background partner. In the item pair, only itemBackgroundState is a blank final.
     */
    public static final int globalBackgroundState = R.attr.globalBackgroundState;
    public static final int globalDark;
    public static final int globalForegroundState = R.attr.globalForegroundState;
    public static final int hdl_leftIcon = R.attr.hdl_leftIcon;
    public static final int hdl_rightIcon = R.attr.hdl_rightIcon;
    public static final int hdl_title = R.attr.hdl_title;
    public static final int hdl_titleStyle = R.attr.hdl_titleStyle;
    public static final int headerItem = R.attr.headerItem;
    public static final int headerItemBackgroundState = R.attr.headerItemBackgroundState;
    public static final int headerTitle = R.attr.headerTitle;
    public static final int infoListItem = R.attr.infoListItem;
    public static final int infoListItemIcon = R.attr.infoListItemIcon;
    public static final int itemAction = R.attr.itemAction;
    public static final int itemBackgroundState;
    public static final int itemButton_1 = R.attr.itemButton_1;
    public static final int itemButton_2 = R.attr.itemButton_2;
    public static final int itemForegroundState = R.attr.itemForegroundState;
    public static final int itemSmallText = R.attr.itemSmallText;
    public static final int itemText = R.attr.itemText;
    public static final int keylines = R.attr.keylines;
    /**
     * layoutFooter, layoutHeader, layoutRoot and layoutSubHeader line up by name with the
     * backgroundFooter, backgroundHeader, backgroundRoot and backgroundSubHeader fields at the top
     * of the class, and with useHeaderLayout and useSubHeaderLayout further down.
     */
    public static final int layoutFooter = R.attr.layoutFooter;
    public static final int layoutHeader = R.attr.layoutHeader;
    public static final int layoutManager = R.attr.layoutManager;
    public static final int layoutRoot = R.attr.layoutRoot;
    public static final int layoutSubHeader = R.attr.layoutSubHeader;
    public static final int layout_anchor = R.attr.layout_anchor;
    public static final int layout_anchorGravity = R.attr.layout_anchorGravity;
    public static final int layout_behavior = R.attr.layout_behavior;
    public static final int layout_dodgeInsetEdges = R.attr.layout_dodgeInsetEdges;
    public static final int layout_insetEdge = R.attr.layout_insetEdge;
    public static final int layout_keyline = R.attr.layout_keyline;
    public static final int linkForegroundState = R.attr.linkForegroundState;
    public static final int optionGridItem = R.attr.optionGridItem;
    public static final int optionGridItemCheck = R.attr.optionGridItemCheck;
    public static final int optionGridItemIcon = R.attr.optionGridItemIcon;
    public static final int optionListItem = R.attr.optionListItem;
    public static final int optionListItemCheck = R.attr.optionListItemCheck;
    public static final int optionListItemIcon = R.attr.optionListItemIcon;
    public static final int recyclerViewStyle = R.attr.recyclerViewStyle;
    public static final int reverseLayout = R.attr.reverseLayout;
    public static final int scrollArea = R.attr.scrollArea;
    public static final int slidingSideBody = R.attr.slidingSideBody;
    public static final int slidingSideBodyBackground = R.attr.slidingSideBodyBackground;
    public static final int slidingSideTab = R.attr.slidingSideTab;
    public static final int slidingSideTabLeftBackgroundState = R.attr.slidingSideTabLeftBackgroundState;
    public static final int slidingSideTabLeftIcon = R.attr.slidingSideTabLeftIcon;
    public static final int slidingSideTabRightBackgroundState = R.attr.slidingSideTabRightBackgroundState;
    public static final int slidingSideTabRightIcon = R.attr.slidingSideTabRightIcon;
    public static final int sml_displayIcon = R.attr.sml_displayIcon;
    public static final int sml_itemStyle = R.attr.sml_itemStyle;
    public static final int sml_itemWidth = R.attr.sml_itemWidth;
    public static final int sml_maxDisplay = R.attr.sml_maxDisplay;
    public static final int spanCount = R.attr.spanCount;
    public static final int spi_chooserTitle = R.attr.spi_chooserTitle;
    public static final int spi_style = R.attr.spi_style;
    public static final int spinnerBackgroundState = R.attr.spinnerBackgroundState;
    public static final int spinnerForegroundState = R.attr.spinnerForegroundState;
    public static final int stackFromEnd = R.attr.stackFromEnd;
    public static final int statusBarBackground = R.attr.statusBarBackground;
    /**
     * subHeaderSearchTagIcon, subHeaderSep and subHeaderTag are blank finals, while the two
     * subHeaderTag state fields after them are initialized inline.
     */
    public static final int subHeaderSearchTagIcon;
    public static final int subHeaderSep;
    public static final int subHeaderTag;
    public static final int subHeaderTagBackgroundState = R.attr.subHeaderTagBackgroundState;
    public static final int subHeaderTagForegroundState = R.attr.subHeaderTagForegroundState;
    /**
     * The digit in textColor1, textColor2 and textColor3 is part of each attribute name; the three
     * are separate fields, not entries of an array.
     */
    public static final int textColor1 = R.attr.textColor1;
    public static final int textColor2 = R.attr.textColor2;
    public static final int textColor3 = R.attr.textColor3;
    public static final int textCommon = R.attr.textCommon;
    public static final int textInput = R.attr.textInput;
    public static final int textLink = R.attr.textLink;
    public static final int textSmall = R.attr.textSmall;
    public static final int textSmallLink = R.attr.textSmallLink;
    /**
     * textSpinner is the last blank final in declaration order, and its assignment closes the
     * static block.
     */
    public static final int textSpinner;
    public static final int textSubtitle = R.attr.textSubtitle;
    public static final int tiv_tint = R.attr.tiv_tint;
    public static final int tpb_text = R.attr.tpb_text;
    public static final int tpb_textColor = R.attr.tpb_textColor;
    public static final int tpb_textSize = R.attr.tpb_textSize;
    public static final int ttcIndex = R.attr.ttcIndex;
    public static final int useHeaderLayout = R.attr.useHeaderLayout;
    public static final int usePrepareLayout = R.attr.usePrepareLayout;
    public static final int useSubHeaderLayout = R.attr.useSubHeaderLayout;

    static {
        // Assigns each blank final declared above exactly once, in the same alphabetical order as
        // the declarations; the order carries no meaning because no assignment reads another
        // field. Any field added without an initializer must also get a line here.
        chooserBackgroundState = R.attr.chooserBackgroundState;
        darkDialog = R.attr.darkDialog;
        darkDropDown = R.attr.darkDropDown;
        darkHeader = R.attr.darkHeader;
        dialogButtonBackgroundState = R.attr.dialogButtonBackgroundState;
        dialogListSelector = R.attr.dialogListSelector;
        dialogTheme = R.attr.dialogTheme;
        dividerIconMaximized = R.attr.dividerIconMaximized;
        dividerIconMinimized = R.attr.dividerIconMinimized;
        dropDownBackground = R.attr.dropDownBackground;
        dropDownGridItemText = R.attr.dropDownGridItemText;
        dropDownSectionDivider = R.attr.dropDownSectionDivider;
        expanderIconMaximized = R.attr.expanderIconMaximized;
        expanderIconMinimized = R.attr.expanderIconMinimized;
        expanderMenuIcon = R.attr.expanderMenuIcon;
        globalDark = R.attr.globalDark;
        itemBackgroundState = R.attr.itemBackgroundState;
        subHeaderSearchTagIcon = R.attr.subHeaderSearchTagIcon;
        subHeaderSep = R.attr.subHeaderSep;
        subHeaderTag = R.attr.subHeaderTag;
        textSpinner = R.attr.textSpinner;
    }

}
