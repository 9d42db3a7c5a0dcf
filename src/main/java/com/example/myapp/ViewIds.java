/*
 * Keeps int values that other code reads by field name: two runs of literal numbers, then values
 * copied from the generated R class, mostly R.dimen sizes plus a set of R.id view ids. The fields
 * are public, static and not final. Each field is one shared slot, assigned in source order when
 * the class is initialized, and any code may reassign it afterwards. The class resolves nothing
 * itself; callers pass these ids to resource or view lookups.
 */
package com.example.myapp;

/**
 * Abstract with only static fields, so it is read as ViewIds.fieldName. No initializer depends on
 * another field.
 */
public abstract class ViewIds {
    /**
     * In the first literal run the values rise strictly, from 2131166378 here to 2131167212 at
     * viewQ, so none repeat. As plain numbers, they do not track R.
     */
    public static int viewA = 2131166378;
    public static int viewB = 2131166380;
    public static int viewC = 2131166382;
    public static int viewD = 2131166388;
    public static int viewE = 2131166391;
    /**
     * Spacing is irregular: viewE is 2131166391 and viewF is 2131166801, a step of 410.
     */
    public static int viewF = 2131166801;
    public static int viewG = 2131167062;
    public static int viewH = 2131167072;
    public static int viewI = 2131167073;
    public static int viewJ = 2131167074;
    public static int viewK = 2131167077;
    public static int viewL = 2131167206;
    public static int viewM = 2131167208;
    public static int viewN = 2131167209;
    public static int viewO = 2131167210;
    public static int viewP = 2131167211;
    public static int viewQ = 2131167212;

    /**
     * The second literal run is declared after the first but holds smaller numbers. It rises from
     * 2131165931 here to 2131166375 at viewLowerZ, which is still below viewA's 2131166378, so no
     * value in either run repeats.
     */
    public static int viewLowerA = 2131165931;
    public static int viewLowerB = 2131165940;
    public static int viewLowerC = 2131165942;
    public static int viewLowerD = 2131166156;
    public static int viewLowerE = 2131166184;
    public static int viewLowerF = 2131166185;
    public static int viewLowerG = 2131166193;
    public static int viewLowerH = 2131166203;
    public static int viewLowerI = 2131166222;
    public static int viewLowerJ = 2131166223;
    public static int viewLowerK = 2131166224;
    public static int viewLowerL = 2131166225;
    public static int viewLowerM = 2131166227;
    public static int viewLowerN = 2131166229;
    public static int viewLowerO = 2131166230;
    public static int viewLowerP = 2131166253;
    public static int viewLowerQ = 2131166261;
    public static int viewLowerR = 2131166319;
    public static int viewLowerS = 2131166329;
    public static int viewLowerT = 2131166330;
    public static int viewLowerU = 2131166337;
    public static int viewLowerV = 2131166339;
    public static int viewLowerW = 2131166351;
    public static int viewLowerX = 2131166355;
    public static int viewLowerY = 2131166374;
    public static int viewLowerZ = 2131166375;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int actionButtonHeight = R.dimen.action_button_height;
    /**
     * In the R-backed group each R.dimen field holds the id of a size, not the size itself.
     * getResources().getDimensionPixelSize(ViewIds.actionButtonMargin) rounds to whole pixels and
     * keeps any non-zero size at least 1, while getDimension returns the unrounded float.
     */
    public static int actionButtonMargin = R.dimen.action_button_margin;
    public static int avatarContainerMargin = R.dimen.avatar_container_margin;
    public static int bottomNavigationHeight = R.dimen.bottom_navigation_height;
    public static int bubbleCornerRadius = R.dimen.bubble_corner_radius;
    public static int bubbleCornerRadiusSmall = R.dimen.bubble_corner_radius_small;
    public static int bundleCardPadding = R.dimen.bundle_card_padding;
    public static int cardBottomMargin = R.dimen.card_bottom_margin;
    public static int cardElevation = R.dimen.card_elevation;
    public static int cardTopPadding = R.dimen.card_top_padding;
    public static int checkout_card_elevation = R.dimen.checkout_card_elevation;
    public static int checkout_card_margin = R.dimen.checkout_card_margin;
    public static int checkout_header_padding_top = R.dimen.checkout_header_padding_top;
    public static int checkout_header_top_margin = R.dimen.checkout_header_top_margin;
    public static int checkout_package_spacing = R.dimen.checkout_package_spacing;
    /**
     * A snake_case field such as checkout_packages_translation_y gives a resource name identical
     * to the field name.
     */
    public static int checkout_packages_translation_y = R.dimen.checkout_packages_translation_y;
    public static int checkout_payment_icon_size = R.dimen.checkout_payment_icon_size;
    public static int contentPadding = R.dimen.content_padding;
    public static int conversation_item_height = R.dimen.conversation_item_height;
    public static int decoBottomHeight = R.dimen.deco_bottom_height;
    /**
     * The scale fields read R.dimen too, so their numbers come back through getDimension, which
     * converts them by the unit the resource declares.
     */
    public static int featuredAmountScale = R.dimen.featured_amount_scale;
    public static int featuredIconScale = R.dimen.featured_icon_scale;
    public static int featuredTextScale = R.dimen.featured_text_scale;
    public static int fieldPaddingDimen = R.dimen.field_padding_dimen;
    public static int fixedCardWidth = R.dimen.fixed_card_width;
    public static int freeGameBadgeOffset = R.dimen.free_game_badge_offset;
    public static int gallery_footer_padding_bottom = R.dimen.gallery_footer_padding_bottom;
    public static int gridSpacing = R.dimen.grid_spacing;
    public static int header_padding_bottom = R.dimen.header_padding_bottom;
    public static int keyboardCheckHeight = R.dimen.keyboard_check_height;
    public static int listBottomPadding = R.dimen.list_bottom_padding;
    public static int listTopOffset = R.dimen.list_top_offset;
    public static int marketingImageHorizontalMargin = R.dimen.marketing_image_horizontal_margin;
    public static int marketingImageTitleTopMargin = R.dimen.marketing_image_title_top_margin;
    public static int marketingTextMarginStart = R.dimen.marketing_text_margin_start;
    /**
     * message_input_bar_height is snake_case and maps unchanged, while camelCase neighbours such
     * as keyboardCheckHeight map to keyboard_check_height.
     */
    public static int message_input_bar_height = R.dimen.message_input_bar_height;
    public static int minScrollHeightDimen = R.dimen.min_scroll_height_dimen;
    public static int option_padding = R.dimen.option_padding;
    public static int option_text_size = R.dimen.option_text_size;
    public static int options_list_padding = R.dimen.options_list_padding;
    public static int paddingDefault = R.dimen.padding_default;
    /**
     * This run reads R.id instead of R.dimen, so these are view ids for findViewById, not sizes.
     * Underscore-joined camelCase maps part by part, so photoGalleryLayout_AnimationView becomes
     * photo_gallery_layout_animation_view.
     */
    public static int photoGalleryLayout_AnimationView = R.id.photo_gallery_layout_animation_view;
    public static int photoGalleryLayout_AvatarButton = R.id.photo_gallery_layout_avatar_button;
    public static int photoGalleryLayout_BackButton = R.id.photo_gallery_layout_back_button;
    public static int photoGalleryLayout_Background = R.id.photo_gallery_layout_background;
    public static int photoGalleryLayout_HiddenToggleButton = R.id.photo_gallery_layout_hidden_toggle_button;
    public static int photoGalleryLayout_OptionsButton = R.id.photo_gallery_layout_options_button;
    public static int photoGalleryLayout_RecyclerView = R.id.photo_gallery_layout_recycler_view;
    public static int photoGalleryLayout_RemoveButton = R.id.photo_gallery_layout_remove_button;
    /**
     * This is the last field of the R.id run; the fields after it read R.dimen again.
     */
    public static int photoGalleryLayout_StatusBarPlaceholder = R.id.photo_gallery_layout_status_bar_placeholder;
    public static int productAmountTextSize = R.dimen.product_amount_text_size;
    public static int productIconSize = R.dimen.product_icon_size;
    public static int productPriceTextSize = R.dimen.product_price_text_size;
    public static int productSecondaryPriceTextSize = R.dimen.product_secondary_price_text_size;
    public static int productTitleTextSize = R.dimen.product_title_text_size;
    public static int radarBottomOffset = R.dimen.radar_bottom_offset;
    public static int saleCardTopPadding = R.dimen.sale_card_top_padding;
    public static int saleProductPadding = R.dimen.sale_product_padding;
    public static int scrollBottomPadding = R.dimen.scroll_bottom_padding;
    public static int scrollOffset = R.dimen.scroll_offset;
    public static int scrollStepDimen = R.dimen.scroll_step_dimen;
    public static int send_button_border_width = R.dimen.send_button_border_width;
    public static int send_button_corner_radius = R.dimen.send_button_corner_radius;
    public static int shadowOffset = R.dimen.shadow_offset;
    public static int shadowRadius = R.dimen.shadow_radius;
    public static int sheet_spacing = R.dimen.sheet_spacing;
    public static int sideMargin = R.dimen.side_margin;
    public static int strokeWidth = R.dimen.stroke_width;
    public static int tile_corner_radius = R.dimen.tile_corner_radius;
    public static int tile_stroke_width = R.dimen.tile_stroke_width;
    /**
     * A bias read as R.dimen: getDimension gives the number after unit conversion, so the unit the
     * resource declares decides what the caller receives.
     */
    public static int title_horizontal_bias = R.dimen.title_horizontal_bias;
    public static int title_padding_bottom = R.dimen.title_padding_bottom;
    public static int title_padding_top = R.dimen.title_padding_top;
    public static int titleTextSize = R.dimen.title_text_size;
    public static int toolbar_title_text_size = R.dimen.toolbar_title_text_size;
    public static int userListItemPadding = R.dimen.user_list_item_padding;
    /**
     * This is the last field, and static initialization ends here. No initializer reads another
     * field, so the declaration order does not affect any value.
     */
    public static int wideCardBottomMargin = R.dimen.wide_card_bottom_margin;
}
