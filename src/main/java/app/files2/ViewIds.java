/*
 * Exposes view ID resources as static int constants, each read from the R.id field of the same
 * name, so views can be looked up through this class.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * Declared abstract and holding only static fields, so the class cannot be instantiated directly.
 */
public abstract class ViewIds {

    /**
     * Each value is taken from R.id by the same name. If an ID is renamed or removed from the
     * resources, this class stops compiling instead of failing at runtime.
     */
    public static final int accessibility_action_clickable_span =
            R.id.accessibility_action_clickable_span;
    /**
     * The 32 accessibility_custom_action constants, numbered 0 to 31, are listed in text order (0,
     * 1, 10 to 19, 2, 20 to 29, 3, 30, 31, 4 to 9), not numeric order. No array exposes them by
     * index, so code needing one by number must name it.
     */
    public static final int accessibility_custom_action_0 =
            R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 =
            R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_10 =
            R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 =
            R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 =
            R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 =
            R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 =
            R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 =
            R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 =
            R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 =
            R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 =
            R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 =
            R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 =
            R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 =
            R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 =
            R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 =
            R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 =
            R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 =
            R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 =
            R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 =
            R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 =
            R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 =
            R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 =
            R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 =
            R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 =
            R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 =
            R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 =
            R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 =
            R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 =
            R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 =
            R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 =
            R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 =
            R.id.accessibility_custom_action_9;
    /**
     * Short names such as async, blocking, forever, italic, none and normal are view IDs taken
     * from R.id. They are not flags or style values, so they must not be compared with same-named
     * constants from other classes.
     */
    public static final int action0 =
            R.id.action0;
    public static final int async =
            R.id.async;
    public static final int blocking =
            R.id.blocking;
    public static final int cancel_action =
            R.id.cancel_action;
    public static final int end_padder =
            R.id.end_padder;
    public static final int forever =
            R.id.forever;
    public static final int icon =
            R.id.icon;
    public static final int icon_group =
            R.id.icon_group;
    public static final int info =
            R.id.info;
    public static final int italic =
            R.id.italic;
    public static final int media_actions =
            R.id.media_actions;
    public static final int none =
            R.id.none;
    public static final int normal =
            R.id.normal;
    /**
     * The notification_ constants name views by ID only; which layout holds them is set by the
     * layouts themselves, not here.
     */
    public static final int notification_background =
            R.id.notification_background;
    public static final int notification_main_column =
            R.id.notification_main_column;
    public static final int notification_main_column_container =
            R.id.notification_main_column_container;
    public static final int right_icon =
            R.id.right_icon;
    public static final int right_side =
            R.id.right_side;
    /**
     * The tag_ constants are R.id values, which matters when one is used as a key for
     * View.setTag(int, Object), since that method accepts only resource IDs as keys.
     */
    public static final int tag_accessibility_actions =
            R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans =
            R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading =
            R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title =
            R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable =
            R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group =
            R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager =
            R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners =
            R.id.tag_unhandled_key_listeners;
    public static final int text =
            R.id.text;
    public static final int text2 =
            R.id.text2;
    public static final int time =
            R.id.time;
    public static final int title =
            R.id.title;
    /**
     * From here the camelCase names carry a view-type prefix such as linearLayout, textView,
     * button, spinner or imageView. The prefix is only part of the name: the int does not enforce
     * the view type, so a cast after findViewById must match the layout.
     */
    public static final int relativeLayoutRoot =
            R.id.relativeLayoutRoot;
    public static final int linearLayoutBody =
            R.id.linearLayoutBody;
    public static final int scrollViewBody =
            R.id.scrollViewBody;
    public static final int checkedTextView =
            R.id.checkedTextView;
    public static final int item_touch_helper_previous_elevation =
            R.id.item_touch_helper_previous_elevation;
    public static final int add_new =
            R.id.add_new;
    public static final int description =
            R.id.description;
    public static final int imageView =
            R.id.imageView;
    public static final int reload =
            R.id.reload;
    public static final int show_extension =
            R.id.show_extension;
    public static final int show_hidden =
            R.id.show_hidden;
    public static final int textViewContent =
            R.id.textViewContent;
    public static final int linearLayoutDetails =
            R.id.linearLayoutDetails;
    public static final int textViewValue =
            R.id.textViewValue;
    public static final int linearLayoutSecondary =
            R.id.linearLayoutSecondary;
    public static final int textViewExtra =
            R.id.textViewExtra;
    public static final int textViewRightDetail =
            R.id.textViewRightDetail;
    public static final int textViewInfo =
            R.id.textViewInfo;
    public static final int textViewText =
            R.id.textViewText;
    public static final int linearLayoutContent =
            R.id.linearLayoutContent;
    /**
     * buttonRetry, buttonCancel, buttonExit and the other button-prefixed IDs are distinct values,
     * so click handlers telling them apart must compare against the specific constant.
     */
    public static final int buttonRetry =
            R.id.buttonRetry;
    public static final int textViewSelection =
            R.id.textViewSelection;
    public static final int gridViewItems =
            R.id.gridViewItems;
    public static final int linearLayout =
            R.id.linearLayout;
    public static final int buttonCancel =
            R.id.buttonCancel;
    public static final int buttonExit =
            R.id.buttonExit;
    public static final int linearLayoutPath =
            R.id.linearLayoutPath;
    /**
     * The spinnerTime, spinnerScope and spinnerSize IDs sit beside linearLayoutTime,
     * linearLayoutScope and linearLayoutSize, giving separate IDs for a container and the spinner
     * inside it.
     */
    public static final int linearLayoutTime =
            R.id.linearLayoutTime;
    public static final int spinnerTime =
            R.id.spinnerTime;
    public static final int linearLayoutSize =
            R.id.linearLayoutSize;
    public static final int textViewDone =
            R.id.textViewDone;
    public static final int linearLayoutScope =
            R.id.linearLayoutScope;
    public static final int spinnerScope =
            R.id.spinnerScope;
    public static final int checkBoxSearchInHierarchy =
            R.id.checkBoxSearchInHierarchy;
    public static final int horizontalScrollViewPath =
            R.id.horizontalScrollViewPath;
    public static final int buttonAction =
            R.id.buttonAction;
    public static final int dialog_button =
            R.id.dialog_button;
    public static final int textViewMessage =
            R.id.textViewMessage;
    /**
     * editTextTo and spinnerTo pair with editTextFrom and spinnerFrom further down; the from and
     * to fields have different IDs.
     */
    public static final int editTextTo =
            R.id.editTextTo;
    /**
     * progressBarPrimary and progressBarSecondary parallel textViewPrimary here and
     * textViewSecondary further down, with one ID per view.
     */
    public static final int progressBarPrimary =
            R.id.progressBarPrimary;
    public static final int progressBarSecondary =
            R.id.progressBarSecondary;
    public static final int textViewPrimary =
            R.id.textViewPrimary;
    public static final int imageViewMiniIcon =
            R.id.imageViewMiniIcon;
    public static final int imageViewIcon =
            R.id.imageViewIcon;
    public static final int progressBarLoading =
            R.id.progressBarLoading;
    public static final int textViewTitle =
            R.id.textViewTitle;
    public static final int listViewItems =
            R.id.listViewItems;
    public static final int linearLayoutFooter =
            R.id.linearLayoutFooter;
    public static final int linearLayoutRight =
            R.id.linearLayoutRight;
    public static final int imageViewLogo =
            R.id.imageViewLogo;
    public static final int textViewRights =
            R.id.textViewRights;
    public static final int buttonSend =
            R.id.buttonSend;
    public static final int textViewVersion =
            R.id.textViewVersion;
    public static final int textViewCompany =
            R.id.textViewCompany;
    public static final int spinnerTo =
            R.id.spinnerTo;
    public static final int progressBar =
            R.id.progressBar;
    public static final int editTextInput =
            R.id.editTextInput;
    public static final int buttonUpdate =
            R.id.buttonUpdate;
    public static final int someMoreLayout =
            R.id.someMoreLayout;
    public static final int textViewEmptyContent =
            R.id.textViewEmptyContent;
    public static final int imageViewDesign =
            R.id.imageViewDesign;
    public static final int textViewAppName =
            R.id.textViewAppName;
    public static final int imageViewMarket =
            R.id.imageViewMarket;
    public static final int imageViewOrder =
            R.id.imageViewOrder;
    public static final int rightSep =
            R.id.rightSep;
    public static final int linearLayoutSearchInHierarchy =
            R.id.linearLayoutSearchInHierarchy;
    public static final int imageViewPreview =
            R.id.imageViewPreview;
    public static final int headerLayout =
            R.id.headerLayout;
    public static final int textViewHeader =
            R.id.textViewHeader;
    public static final int textViewLeftDetail =
            R.id.textViewLeftDetail;
    /**
     * progressBarPrepare and linearLayoutPrepare further down are separate IDs, one for the bar
     * and one for its container.
     */
    public static final int progressBarPrepare =
            R.id.progressBarPrepare;
    public static final int imageViewTab =
            R.id.imageViewTab;
    public static final int editTextFrom =
            R.id.editTextFrom;
    public static final int spinnerFrom =
            R.id.spinnerFrom;
    public static final int container =
            R.id.container;
    public static final int imageViewCheckbox =
            R.id.imageViewCheckbox;
    public static final int imageViewAction =
            R.id.imageViewAction;
    public static final int textViewEmpty =
            R.id.textViewEmpty;
    public static final int linearLayoutComponent =
            R.id.linearLayoutComponent;
    public static final int leftSep =
            R.id.leftSep;
    public static final int textViewSubject =
            R.id.textViewSubject;
    public static final int linearLayoutExtra =
            R.id.linearLayoutExtra;
    public static final int linearLayoutPrepare =
            R.id.linearLayoutPrepare;
    public static final int spinnerSize =
            R.id.spinnerSize;
    public static final int linearLayoutLeft =
            R.id.linearLayoutLeft;
    public static final int textViewExtraRight =
            R.id.textViewExtraRight;
    public static final int textViewExtraLeft =
            R.id.textViewExtraLeft;
    public static final int textView =
            R.id.textView;
    public static final int linearLayoutTitle =
            R.id.linearLayoutTitle;
    public static final int linearLayoutHeader =
            R.id.linearLayoutHeader;
    /**
     * The four small-text IDs split into left and right sides, each with a primary and a secondary
     * view, so each of the four views has its own ID.
     */
    public static final int textViewPrimarySmallLeft =
            R.id.textViewPrimarySmallLeft;
    public static final int textViewSecondarySmallLeft =
            R.id.textViewSecondarySmallLeft;
    public static final int textViewPrimarySmallRight =
            R.id.textViewPrimarySmallRight;
    public static final int textViewSecondarySmallRight =
            R.id.textViewSecondarySmallRight;
    public static final int textViewLearnMore =
            R.id.textViewLearnMore;
    public static final int line1 =
            R.id.line1;
    public static final int line3 =
            R.id.line3;
    /**
     * top, start, end, bottom, left and right are view IDs from R.id, not Gravity or
     * layout-direction constants, and must not be passed where those flags are expected.
     */
    public static final int top =
            R.id.top;
    public static final int start =
            R.id.start;
    public static final int end =
            R.id.end;
    public static final int chronometer =
            R.id.chronometer;
    public static final int textViewSecondary =
            R.id.textViewSecondary;
    public static final int bottom =
            R.id.bottom;
    public static final int button =
            R.id.button;
    /**
     * action_image, action_divider, action_text, actions and action_container are five separate
     * IDs, so code that looks up one view does not reach the others.
     */
    public static final int action_image =
            R.id.action_image;
    public static final int action_divider =
            R.id.action_divider;
    public static final int action_text =
            R.id.action_text;
    public static final int actions =
            R.id.actions;
    public static final int iconContainer =
            R.id.iconContainer;
    public static final int left =
            R.id.left;
    public static final int right =
            R.id.right;
    public static final int imageViewOpposite =
            R.id.imageViewOpposite;
    public static final int status_bar_latest_event_content =
            R.id.status_bar_latest_event_content;
    public static final int textViewTitleDetail =
            R.id.textViewTitleDetail;
    public static final int imageViewOverlap =
            R.id.imageViewOverlap;
    public static final int imageViewMenu =
            R.id.imageViewMenu;
    /**
     * action_container and linearLayoutAd are ordinary R.id values like the rest; their values are
     * fixed by the resources rather than chosen in this class.
     */
    public static final int action_container =
            R.id.action_container;
    public static final int linearLayoutAd =
            R.id.linearLayoutAd;
    public static final int message =
            R.id.message;
    public static final int scrollViewContent =
            R.id.scrollViewContent;
}
