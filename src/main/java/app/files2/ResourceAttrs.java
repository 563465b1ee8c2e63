package app.files2;

/**
 * Holds int constants for attribute resource IDs, one field per attribute name. The values rise
 * strictly with the alphabetical order of the names, so no two fields share a value.
 */
public abstract class ResourceAttrs {

    /**
     * Fields with an initializer are compile-time constants. Java inlines them into every class
     * that reads them, so changing a value here takes effect elsewhere only after those classes
     * are recompiled.
     */
    public static final int alpha = 2_130_903_086;
    public static final int backgroundFooter = 2_130_903_106;
    public static final int backgroundHeader = 2_130_903_107;
    public static final int backgroundRoot = 2_130_903_113;
    public static final int backgroundSubHeader = 2_130_903_116;
    public static final int buttonNegative = 2_130_903_166;
    public static final int buttonNeutral = 2_130_903_167;
    public static final int buttonPositive = 2_130_903_169;
    /**
     * This field and the other finals without an initializer are blank finals assigned in the
     * static block below. They are not compile-time constants, so they are read at run time and
     * cannot serve as switch case labels.
     */
    public static final int chooserBackgroundState;
    public static final int chooserGrid = 2_130_903_215;
    public static final int chooserGridColumnWidth = 2_130_903_216;
    public static final int chooserGridItem = 2_130_903_217;
    public static final int chooserGridItemCheckBox = 2_130_903_218;
    public static final int chooserGridItemDetailsLayout = 2_130_903_219;
    public static final int chooserGridItemIcon = 2_130_903_220;
    public static final int chooserGridItemLeftDetail = 2_130_903_221;
    public static final int chooserGridItemMiniIcon = 2_130_903_222;
    public static final int chooserGridItemOverlap = 2_130_903_223;
    public static final int chooserGridItemRightDetail = 2_130_903_224;
    public static final int chooserGridItemTitle = 2_130_903_225;
    public static final int chooserList = 2_130_903_226;
    public static final int chooserListItem = 2_130_903_227;
    public static final int chooserListItemCheckBox = 2_130_903_228;
    public static final int chooserListItemDetailsLayout = 2_130_903_229;
    public static final int chooserListItemIcon = 2_130_903_230;
    public static final int chooserListItemLeftDetail = 2_130_903_231;
    public static final int chooserListItemMiniIcon = 2_130_903_232;
    public static final int chooserListItemOverlap = 2_130_903_233;
    public static final int chooserListItemRightDetail = 2_130_903_234;
    public static final int chooserListItemTitle = 2_130_903_235;
    public static final int chooserListItemTitleDetail = 2_130_903_236;
    public static final int chooserListItemTitleLayout = 2_130_903_237;
    public static final int coordinatorLayoutStyle = 2_130_903_314;
    public static final int darkDialog;
    public static final int darkDropDown;
    public static final int darkHeader;
    public static final int de_expanded = 2_130_903_351;
    public static final int de_iconStyle = 2_130_903_352;
    public static final int de_layoutStyle = 2_130_903_353;
    public static final int de_maximizedIcon = 2_130_903_354;
    public static final int de_minimizedIcon = 2_130_903_355;
    public static final int dialogButtonBackgroundState;
    public static final int dialogDescription = 2_130_903_364;
    public static final int dialogListSelector;
    public static final int dialogMessage = 2_130_903_366;
    public static final int dialogTheme;
    public static final int dividerColor = 2_130_903_371;
    public static final int dividerExpander = 2_130_903_372;
    public static final int dividerExpanderIcon = 2_130_903_373;
    public static final int dividerIconMaximized;
    public static final int dividerIconMinimized;
    public static final int dividerMargin = 2_130_903_377;
    public static final int dividerSize = 2_130_903_379;
    public static final int dividerText = 2_130_903_380;
    public static final int dividerTextColor = 2_130_903_381;
    public static final int dividerTextMargin = 2_130_903_382;
    public static final int dividerTextSize = 2_130_903_383;
    public static final int dividerTextStyle = 2_130_903_384;
    public static final int dropDownBackground;
    public static final int dropDownGridItem = 2_130_903_401;
    public static final int dropDownGridItemExtra = 2_130_903_402;
    public static final int dropDownGridItemIcon = 2_130_903_403;
    public static final int dropDownGridItemText;
    public static final int dropDownItemBackgroundState = 2_130_903_405;
    public static final int dropDownItemExtraBackground = 2_130_903_406;
    public static final int dropDownItemForegroundState = 2_130_903_407;
    public static final int dropDownListItem = 2_130_903_408;
    public static final int dropDownListItemExtra = 2_130_903_409;
    public static final int dropDownListItemIcon = 2_130_903_410;
    public static final int dropDownListItemText = 2_130_903_411;
    public static final int dropDownSectionDivider;
    public static final int exp_bodyStyle = 2_130_903_438;
    public static final int exp_contentStyle = 2_130_903_439;
    public static final int exp_emptyContentStyle = 2_130_903_440;
    public static final int exp_expanded = 2_130_903_441;
    public static final int exp_headerStyle = 2_130_903_442;
    public static final int exp_loadingProgressBarStyle = 2_130_903_443;
    public static final int exp_maximizedIcon = 2_130_903_444;
    public static final int exp_menuIcon = 2_130_903_445;
    public static final int exp_menuStyle = 2_130_903_446;
    public static final int exp_minimizedIcon = 2_130_903_447;
    public static final int exp_oppositeIcon = 2_130_903_448;
    public static final int exp_oppositeStyle = 2_130_903_449;
    public static final int exp_title = 2_130_903_450;
    public static final int expanderActionBackgroundState = 2_130_903_461;
    public static final int expanderBackgroundState = 2_130_903_462;
    public static final int expanderBody = 2_130_903_463;
    public static final int expanderBodyNoPadding = 2_130_903_464;
    public static final int expanderContent = 2_130_903_465;
    public static final int expanderEmptyContent = 2_130_903_466;
    public static final int expanderHeader = 2_130_903_467;
    public static final int expanderHeaderBackgroundState = 2_130_903_468;
    public static final int expanderHeaderForegroundState = 2_130_903_469;
    public static final int expanderIconMaximized;
    public static final int expanderIconMinimized;
    public static final int expanderLoadingProgressBar = 2_130_903_472;
    public static final int expanderMenu = 2_130_903_473;
    public static final int expanderMenuIcon;
    public static final int expanderOpposite = 2_130_903_475;
    public static final int expanderRoot = 2_130_903_476;
    public static final int fastScrollEnabled = 2_130_903_486;
    public static final int fastScrollHorizontalThumbDrawable = 2_130_903_487;
    public static final int fastScrollHorizontalTrackDrawable = 2_130_903_488;
    public static final int fastScrollVerticalThumbDrawable = 2_130_903_491;
    public static final int fastScrollVerticalTrackDrawable = 2_130_903_492;
    public static final int font = 2_130_903_514;
    public static final int fontProviderAuthority = 2_130_903_516;
    public static final int fontProviderCerts = 2_130_903_517;
    public static final int fontProviderFetchStrategy = 2_130_903_518;
    public static final int fontProviderFetchTimeout = 2_130_903_519;
    public static final int fontProviderPackage = 2_130_903_520;
    public static final int fontProviderQuery = 2_130_903_521;
    public static final int fontStyle = 2_130_903_523;
    public static final int fontVariationSettings = 2_130_903_524;
    public static final int fontWeight = 2_130_903_525;
    public static final int footerItem = 2_130_903_526;
    public static final int footerItemBackgroundState = 2_130_903_527;
    public static final int footerTitle = 2_130_903_528;
    public static final int globalBackgroundState = 2_130_903_540;
    public static final int globalDark;
    public static final int globalForegroundState = 2_130_903_542;
    public static final int hdl_leftIcon = 2_130_903_547;
    public static final int hdl_rightIcon = 2_130_903_548;
    public static final int hdl_title = 2_130_903_549;
    public static final int hdl_titleStyle = 2_130_903_550;
    public static final int headerItem = 2_130_903_551;
    public static final int headerItemBackgroundState = 2_130_903_552;
    public static final int headerTitle = 2_130_903_554;
    public static final int infoListItem = 2_130_903_592;
    public static final int infoListItemIcon = 2_130_903_593;
    public static final int itemAction = 2_130_903_601;
    public static final int itemBackgroundState;
    public static final int itemButton_1 = 2_130_903_604;
    public static final int itemButton_2 = 2_130_903_605;
    public static final int itemForegroundState = 2_130_903_609;
    public static final int itemSmallText = 2_130_903_625;
    public static final int itemText = 2_130_903_629;
    public static final int keylines = 2_130_903_636;
    public static final int layoutFooter = 2_130_903_645;
    public static final int layoutHeader = 2_130_903_646;
    public static final int layoutManager = 2_130_903_647;
    public static final int layoutRoot = 2_130_903_648;
    public static final int layoutSubHeader = 2_130_903_649;
    public static final int layout_anchor = 2_130_903_650;
    public static final int layout_anchorGravity = 2_130_903_651;
    public static final int layout_behavior = 2_130_903_652;
    public static final int layout_dodgeInsetEdges = 2_130_903_697;
    public static final int layout_insetEdge = 2_130_903_706;
    public static final int layout_keyline = 2_130_903_707;
    public static final int linkForegroundState = 2_130_903_717;
    public static final int optionGridItem = 2_130_903_819;
    public static final int optionGridItemCheck = 2_130_903_820;
    public static final int optionGridItemIcon = 2_130_903_821;
    public static final int optionListItem = 2_130_903_822;
    public static final int optionListItemCheck = 2_130_903_823;
    public static final int optionListItemIcon = 2_130_903_824;
    public static final int recyclerViewStyle = 2_130_903_889;
    public static final int reverseLayout = 2_130_903_894;
    public static final int scrollArea = 2_130_903_908;
    public static final int slidingSideBody = 2_130_903_938;
    public static final int slidingSideBodyBackground = 2_130_903_939;
    public static final int slidingSideTab = 2_130_903_940;
    public static final int slidingSideTabLeftBackgroundState = 2_130_903_941;
    public static final int slidingSideTabLeftIcon = 2_130_903_942;
    public static final int slidingSideTabRightBackgroundState = 2_130_903_943;
    public static final int slidingSideTabRightIcon = 2_130_903_944;
    public static final int sml_displayIcon = 2_130_903_946;
    public static final int sml_itemStyle = 2_130_903_947;
    public static final int sml_itemWidth = 2_130_903_948;
    public static final int sml_maxDisplay = 2_130_903_949;
    public static final int spanCount = 2_130_903_953;
    public static final int spi_chooserTitle = 2_130_903_954;
    public static final int spi_style = 2_130_903_955;
    public static final int spinnerBackgroundState = 2_130_903_957;
    public static final int spinnerForegroundState = 2_130_903_959;
    public static final int stackFromEnd = 2_130_903_971;
    public static final int statusBarBackground = 2_130_903_984;
    public static final int subHeaderSearchTagIcon;
    public static final int subHeaderSep;
    public static final int subHeaderTag;
    public static final int subHeaderTagBackgroundState = 2_130_903_992;
    public static final int subHeaderTagForegroundState = 2_130_903_993;
    /**
     * From here the values continue in the 2_130_904_xxx range and keep the same ascending order.
     */
    public static final int textColor1 = 2_130_904_068;
    public static final int textColor2 = 2_130_904_069;
    public static final int textColor3 = 2_130_904_070;
    public static final int textCommon = 2_130_904_073;
    public static final int textInput = 2_130_904_076;
    public static final int textLink = 2_130_904_079;
    public static final int textSmall = 2_130_904_082;
    public static final int textSmallLink = 2_130_904_083;
    public static final int textSpinner;
    public static final int textSubtitle = 2_130_904_086;
    public static final int tiv_tint = 2_130_904_127;
    public static final int tpb_text = 2_130_904_141;
    public static final int tpb_textColor = 2_130_904_142;
    public static final int tpb_textSize = 2_130_904_143;
    public static final int ttcIndex = 2_130_904_161;
    public static final int useHeaderLayout = 2_130_904_165;
    public static final int usePrepareLayout = 2_130_904_167;
    public static final int useSubHeaderLayout = 2_130_904_168;

    static {
        // Java requires every blank static final above to be assigned exactly once here. Dropping
        // or repeating a line fails compilation. Each value slots into the ascending sequence next
        // to its alphabetical neighbours, for example 2_130_903_214 just before chooserGrid.
        chooserBackgroundState = 2_130_903_214;
        darkDialog = 2_130_903_344;
        darkDropDown = 2_130_903_345;
        darkHeader = 2_130_903_346;
        dialogButtonBackgroundState = 2_130_903_362;
        dialogListSelector = 2_130_903_365;
        dialogTheme = 2_130_903_368;
        dividerIconMaximized = 2_130_903_375;
        dividerIconMinimized = 2_130_903_376;
        dropDownBackground = 2_130_903_400;
        dropDownGridItemText = 2_130_903_404;
        dropDownSectionDivider = 2_130_903_413;
        expanderIconMaximized = 2_130_903_470;
        expanderIconMinimized = 2_130_903_471;
        expanderMenuIcon = 2_130_903_474;
        globalDark = 2_130_903_541;
        itemBackgroundState = 2_130_903_603;
        subHeaderSearchTagIcon = 2_130_903_989;
        subHeaderSep = 2_130_903_990;
        subHeaderTag = 2_130_903_991;
        textSpinner = 2_130_904_084;
    }

}
