/*
 * Holds resource ids as public static int fields in an abstract class that has no other members.
 * The upper block gives each id as a literal. The lower block copies ids from the generated R
 * class when this class is initialized. None of the fields is final, so none is a compile-time
 * constant: none can serve as a switch case label, and any code can reassign them at runtime.
 */
package com.example.myapp;

// Resource identifiers, each named after its hexadecimal id
public abstract class ResourceIdTable {
    /**
     * Worked example: 0x7f15012c is 2132082988. Changing a value without renaming its field breaks
     * the match between name and value.
     */
    public static int id7f15012c = 2132082988;
    public static int id7f1504d6 = 2132083926;
    public static int id7f1504d9 = 2132083929;
    public static int id7f1504da = 2132083930;
    public static int id7f1504dd = 2132083933;
    public static int id7f1504de = 2132083934;
    public static int id7f1504df = 2132083935;
    public static int id7f1504e0 = 2132083936;
    public static int id7f1504e1 = 2132083937;
    public static int id7f1504e2 = 2132083938;
    public static int id7f1504e3 = 2132083939;
    public static int id7f1504e4 = 2132083940;
    public static int id7f1504e5 = 2132083941;
    public static int id7f1504e6 = 2132083942;
    public static int id7f1504ee = 2132083950;
    public static int id7f1504f3 = 2132083955;
    public static int id7f1504f6 = 2132083958;
    public static int id7f1504f7 = 2132083959;
    public static int id7f1504fe = 2132083966;
    public static int id7f1504ff = 2132083967;
    /**
     * The literal ids are not consecutive. Each value stands alone, and adding or removing one
     * does not shift the others.
     */
    public static int id7f150516 = 2132083990;
    public static int id7f150517 = 2132083991;
    public static int id7f150518 = 2132083992;
    public static int id7f150523 = 2132084003;
    public static int id7f150524 = 2132084004;
    public static int id7f150534 = 2132084020;
    public static int id7f150536 = 2132084022;
    public static int id7f150537 = 2132084023;
    public static int id7f150538 = 2132084024;
    public static int id7f150539 = 2132084025;
    public static int id7f150547 = 2132084039;
    public static int id7f150548 = 2132084040;
    public static int id7f150549 = 2132084041;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int avatarBackground = R.style.avatar_background;
    /**
     * This field and date_picker_theme keep the snake_case resource name as the field name, while
     * most fields here use camelCase. A lookup by field name must use the spelling exactly as
     * written.
     */
    public static int button_background_consent = R.style.button_background_consent;
    public static int button_background_default = R.style.button_background_default;
    public static int button_background_light = R.style.button_background_light;
    public static int buttonSelectedBackground = R.style.button_selected_background;
    public static int buttonUnselectedBackground = R.style.button_unselected_background;
    public static int conversationMessageRead = R.style.conversation_message_read;
    public static int conversationMessageUnread = R.style.conversation_message_unread;
    public static int conversationTitleRead = R.style.conversation_title_read;
    public static int conversationTitleUnread = R.style.conversation_title_unread;
    /**
     * This field and datePickerTheme both read R.style.date_picker_theme. Each is assigned on its
     * own, so reassigning one leaves the other unchanged.
     */
    public static int date_picker_theme = R.style.date_picker_theme;
    public static int datePickerTheme = R.style.date_picker_theme;
    /**
     * DISABLED_STYLE and disabledStyle are another such pair holding the same style id, as are
     * ENABLED_STYLE and enabledStyle below.
     */
    public static int DISABLED_STYLE = R.style.disabled_style;
    public static int disabledStyle = R.style.disabled_style;
    public static int ENABLED_STYLE = R.style.enabled_style;
    public static int enabledStyle = R.style.enabled_style;
    public static int femaleButtonPrimary = R.style.female_button_primary;
    public static int femaleButtonSecondary = R.style.female_button_secondary;
    public static int lightSurface = R.style.light_surface;
    public static int maleButtonPrimary = R.style.male_button_primary;
    public static int maleButtonSecondary = R.style.male_button_secondary;
    public static int marketingTextRead = R.style.marketing_text_read;
    public static int marketingTextUnread = R.style.marketing_text_unread;
    public static int marketingTextWithImage = R.style.marketing_text_with_image;
    public static int marketingTimestampRead = R.style.marketing_timestamp_read;
    public static int marketingTimestampUnread = R.style.marketing_timestamp_unread;
    public static int marketingTitleRead = R.style.marketing_title_read;
    public static int marketingTitleUnread = R.style.marketing_title_unread;
    public static int marketingTitleWithImage = R.style.marketing_title_with_image;
    public static int selectedStyle = R.style.selected_style;
    public static int shapeableImageViewStyle = R.style.shapeable_image_view_style;
    /**
     * These two come from R.string, not R.style. They hold string resource ids, so they belong
     * where a string resource is expected rather than a style.
     */
    public static int submitDisabledLabel = R.string.submit_disabled_label;
    public static int submitEnabledLabel = R.string.submit_enabled_label;
    public static int subtitleAppearanceDefault = R.style.subtitle_appearance_default;
    public static int titleAppearanceAlt = R.style.title_appearance_alt;
    public static int titleAppearanceDefault = R.style.title_appearance_default;
    /**
     * Every value in this block references a generated R field. If a listed resource is removed
     * from res, R no longer has that field and this class stops compiling.
     */
    public static int unselectedStyle = R.style.unselected_style;
}
