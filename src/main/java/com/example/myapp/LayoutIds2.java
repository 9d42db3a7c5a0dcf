/*
 * Keeps int values that other code reads by field name when it needs a layout: first literal
 * numbers, then values copied from the generated R class. The fields are public, static and not
 * final, so all callers share one slot per field, and any assignment elsewhere changes what later
 * readers get. Nothing here inflates a layout; a caller hands a field to an inflating API itself.
 * Each value is set once, in source order, when the class is first initialized.
 */
package com.example.myapp;

/**
 * Abstract with only static fields, so it is used as LayoutIds2.fieldName and never instantiated.
 * No initializer reads another field, so reordering the declarations changes no value.
 */
public abstract class LayoutIds2 {
    /**
     * The literal group holds fixed numbers rather than R references, so they stay as written
     * whatever R later holds. Values rise strictly down the list, from 2131623967 here to
     * 2131624269 at layoutH0, so no two literal fields are equal.
     */
    public static int layoutLowerA = 2131623967;
    public static int layoutLowerB = 2131623976;
    public static int layoutLowerC = 2131623977;
    public static int layoutLowerD = 2131623986;
    public static int layoutLowerE = 2131623987;
    /**
     * Steps between neighbours are uneven: layoutLowerE is 2131623987 and layoutLowerF is
     * 2131624021, a jump of 34, while the run that follows mostly rises by 1.
     */
    public static int layoutLowerF = 2131624021;
    public static int layoutLowerG = 2131624022;
    public static int layoutLowerH = 2131624023;
    public static int layoutLowerI = 2131624024;
    public static int layoutLowerJ = 2131624025;
    public static int layoutLowerK = 2131624026;
    public static int layoutLowerL = 2131624027;
    public static int layoutLowerM = 2131624028;
    public static int layoutLowerN = 2131624029;
    public static int layoutLowerO = 2131624031;
    public static int layoutLowerP = 2131624032;
    public static int layoutLowerQ = 2131624033;
    public static int layoutLowerR = 2131624034;
    public static int layoutLowerS = 2131624035;
    public static int layoutLowerT = 2131624036;
    public static int layoutLowerU = 2131624037;
    public static int layoutLowerV = 2131624038;
    public static int layoutLowerW = 2131624039;
    public static int layoutLowerX = 2131624040;
    public static int layoutLowerY = 2131624041;
    public static int layoutLowerZ = 2131624042;
    /**
     * Names switch from the lowercase run to uppercase here, and the values keep rising:
     * layoutLowerZ holds 2131624042 and layoutA holds 2131624043.
     */
    public static int layoutA = 2131624043;
    public static int layoutB = 2131624044;
    public static int layoutC = 2131624045;
    public static int layoutD = 2131624046;
    public static int layoutE = 2131624047;
    public static int layoutF = 2131624049;
    public static int layoutG = 2131624063;
    public static int layoutH = 2131624064;
    public static int layoutI = 2131624065;
    public static int layoutJ = 2131624066;
    public static int layoutK = 2131624067;
    public static int layoutL = 2131624069;
    public static int layoutM = 2131624070;
    public static int layoutN = 2131624071;
    public static int layoutO = 2131624072;
    public static int layoutP = 2131624073;
    public static int layoutQ = 2131624074;
    public static int layoutR = 2131624076;
    public static int layoutS = 2131624077;
    public static int layoutT = 2131624078;
    public static int layoutU = 2131624079;
    public static int layoutV = 2131624080;
    public static int layoutW = 2131624082;
    public static int layoutX = 2131624084;
    public static int layoutY = 2131624085;
    public static int layoutZ = 2131624086;
    /**
     * A second lowercase run, with a 0 suffix, starts here; layoutZ's 2131624086 is followed by
     * 2131624096.
     */
    public static int layoutLowerA0 = 2131624096;
    public static int layoutLowerB0 = 2131624097;
    public static int layoutLowerC0 = 2131624099;
    public static int layoutLowerD0 = 2131624100;
    public static int layoutLowerE0 = 2131624104;
    public static int layoutLowerF0 = 2131624105;
    public static int layoutLowerG0 = 2131624106;
    public static int layoutLowerH0 = 2131624107;
    public static int layoutLowerI0 = 2131624108;
    public static int layoutLowerJ0 = 2131624109;
    public static int layoutLowerK0 = 2131624110;
    public static int layoutLowerL0 = 2131624111;
    public static int layoutLowerM0 = 2131624113;
    public static int layoutLowerN0 = 2131624132;
    public static int layoutLowerO0 = 2131624138;
    public static int layoutLowerP0 = 2131624203;
    public static int layoutLowerQ0 = 2131624231;
    public static int layoutLowerR0 = 2131624232;
    public static int layoutLowerS0 = 2131624233;
    public static int layoutLowerT0 = 2131624241;
    public static int layoutLowerU0 = 2131624242;
    public static int layoutLowerV0 = 2131624244;
    public static int layoutLowerW0 = 2131624245;
    public static int layoutLowerX0 = 2131624246;
    public static int layoutLowerY0 = 2131624248;
    public static int layoutLowerZ0 = 2131624249;
    /**
     * Uppercase names with the 0 suffix start here and stop at layoutH0, so this run covers only
     * A0 to H0.
     */
    public static int layoutA0 = 2131624252;
    public static int layoutB0 = 2131624262;
    public static int layoutC0 = 2131624263;
    public static int layoutD0 = 2131624264;
    public static int layoutE0 = 2131624266;
    public static int layoutF0 = 2131624267;
    public static int layoutG0 = 2131624268;
    public static int layoutH0 = 2131624269;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int accountSettingsLayout = R.layout.account_settings_layout;
    /**
     * In the R-backed group each value is an R.layout id, not a View. Using one means inflating
     * it, for example LayoutInflater.from(context).inflate(LayoutIds2.actionButtonItem, parent,
     * false), or passing it to setContentView.
     */
    public static int actionButtonItem = R.layout.action_button_item;
    public static int characteristicItem = R.layout.characteristic_item;
    public static int characteristicItemAlternate = R.layout.characteristic_item_alternate;
    public static int chatConversationsFragment = R.layout.chat_conversations_fragment;
    public static int chatGalleryItem = R.layout.chat_gallery_item;
    /**
     * A snake_case field name is used as the resource name unchanged. conversation_item and
     * itemConversation below read different entries, conversation_item and item_conversation, so
     * they are not interchangeable.
     */
    public static int conversation_item = R.layout.conversation_item;
    public static int couponsRedeemFragment = R.layout.coupons_redeem_fragment;
    public static int dismissibleDialog = R.layout.dismissible_dialog;
    public static int emailVerificationLayout = R.layout.email_verification_layout;
    public static int favoritesContainerLayout = R.layout.favorites_container_layout;
    /**
     * Both naming styles sit side by side here: fragment_chatview_redesigned is snake_case and
     * maps unchanged, while fragmentMain below is camelCase and maps to fragment_main.
     */
    public static int fragment_chatview_redesigned = R.layout.fragment_chatview_redesigned;
    public static int fragment_like_list = R.layout.fragment_like_list;
    public static int fragment_like_me_list = R.layout.fragment_like_me_list;
    public static int fragment_radar_list = R.layout.fragment_radar_list;
    public static int fragment_search_users_list = R.layout.fragment_search_users_list;
    public static int fragmentMain = R.layout.fragment_main;
    public static int fragmentMarketingMessages = R.layout.fragment_marketing_messages;
    public static int fragmentVisitorsList = R.layout.fragment_visitors_list;
    public static int fragmentWebLogin = R.layout.fragment_web_login;
    public static int gallery_footer = R.layout.gallery_footer;
    public static int gallery_header = R.layout.gallery_header;
    public static int gallery_image_item = R.layout.gallery_image_item;
    public static int galleryAccessAndRequestsContainer = R.layout.gallery_access_and_requests_container;
    public static int galleryRequestsListLayout = R.layout.gallery_requests_list_layout;
    public static int headerLayout = R.layout.header_layout;
    public static int heartCard = R.layout.heart_card;
    public static int heartCardBundle = R.layout.heart_card_bundle;
    public static int helpItemLayout = R.layout.help_item_layout;
    public static int infoDialog = R.layout.info_dialog;
    public static int initialAppStartLayout = R.layout.initial_app_start_layout;
    /**
     * Reads R.layout.item_conversation, an entry separate from conversation_item above; word order
     * matters in the mapping.
     */
    public static int itemConversation = R.layout.item_conversation;
    public static int itemListFooter = R.layout.item_list_footer;
    public static int itemListHeader = R.layout.item_list_header;
    public static int itemMarketingMessage = R.layout.item_marketing_message;
    /**
     * An all-caps name with underscores maps by lowercasing each part, so LAYOUT_LOGIN reads
     * R.layout.layout_login.
     */
    public static int LAYOUT_LOGIN = R.layout.layout_login;
    /**
     * camelCase maps by splitting before each capital, so layoutId becomes layout_id. It is an
     * ordinary R.layout entry, like its neighbours.
     */
    public static int layoutId = R.layout.layout_id;
    public static int layoutLocation = R.layout.layout_location;
    public static int legalTabsLayout = R.layout.legal_tabs_layout;
    public static int legalWebLayout = R.layout.legal_web_layout;
    public static int listHeaderItem = R.layout.list_header_item;
    public static int marketingMessageItem = R.layout.marketing_message_item;
    public static int matchesListFragment = R.layout.matches_list_fragment;
    public static int matchGameCard = R.layout.match_game_card;
    public static int matchGameLayout = R.layout.match_game_layout;
    /**
     * Reads R.layout, not R.menu, so this id is inflated with LayoutInflater rather than
     * MenuInflater.
     */
    public static int menu_item_rotating_icon = R.layout.menu_item_rotating_icon;
    public static int message_layout = R.layout.message_layout;
    public static int micropaymentsBrowser = R.layout.micropayments_browser;
    public static int optionItem = R.layout.option_item;
    public static int paymentCardItem = R.layout.payment_card_item;
    public static int preferenceItem = R.layout.preference_item;
    public static int preferences_bottom_sheet = R.layout.preferences_bottom_sheet;
    public static int promo_tile_item = R.layout.promo_tile_item;
    public static int promoTileFullscreen = R.layout.promo_tile_fullscreen;
    public static int properties_bottom_sheet = R.layout.properties_bottom_sheet;
    public static int purchase_modal_micropay_fragment = R.layout.purchase_modal_micropay_fragment;
    public static int radarCircleFragment = R.layout.radar_circle_fragment;
    public static int radarFragment = R.layout.radar_fragment;
    public static int registration_card = R.layout.registration_card;
    public static int registrationAgeStep = R.layout.registration_age_step;
    public static int registrationGenderStep = R.layout.registration_gender_step;
    public static int registrationLayout = R.layout.registration_layout;
    public static int registrationLegalConsentStep = R.layout.registration_legal_consent_step;
    public static int reportUserLayout = R.layout.report_user_layout;
    public static int searchConfigItem = R.layout.search_config_item;
    public static int settingsContainerLayout = R.layout.settings_container_layout;
    public static int settingsLayout = R.layout.settings_layout;
    public static int slogan_item = R.layout.slogan_item;
    public static int sticker_group_icon_item = R.layout.sticker_group_icon_item;
    public static int sticker_item = R.layout.sticker_item;
    public static int user_profile_redesigned = R.layout.user_profile_redesigned;
    public static int userAvatarItem = R.layout.user_avatar_item;
    public static int userCardItem = R.layout.user_card_item;
    public static int usersListFragment = R.layout.users_list_fragment;
    public static int wheelItem = R.layout.wheel_item;
    /**
     * This is the last field. Once it is assigned, static initialization is done, and every field
     * holds its starting value until some code assigns it.
     */
    public static int writing_layout = R.layout.writing_layout;
}
