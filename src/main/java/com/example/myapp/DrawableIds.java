/*
 * Keeps int values that other code reads by field name when it needs a drawable or a similar
 * resource. The values come in two groups: literals written straight into the source, and values
 * copied from the generated R class. Every field is public, static and not final, so the whole
 * program shares one slot per field, and any code may overwrite a field, which changes what every
 * later reader sees. The class calls nothing itself; a caller takes a field and hands it to an
 * Android resource API. All values are assigned during static initialization, which runs once, the
 * first time any field of the class is read.
 */
package com.example.myapp;

/**
 * Declared abstract and given only static fields, so callers use DrawableIds.fieldName and never
 * need an instance. Abstract stops direct construction with new but still allows a subclass, and a
 * subclass would share these same static slots rather than get copies.
 */
public abstract class DrawableIds {
    /**
     * The literal group holds plain numbers, not R references, so regenerating R leaves them
     * untouched. Down the list the values strictly rise, from 2131230851 here to 2131231584 at
     * drawableZ0, so no two literal fields share a value.
     */
    public static int drawableLowerA = 2131230851;
    public static int drawableLowerB = 2131230894;
    public static int drawableLowerC = 2131230896;
    public static int drawableLowerD = 2131230897;
    public static int drawableLowerE = 2131230898;
    public static int drawableLowerF = 2131230920;
    public static int drawableLowerG = 2131230927;
    public static int drawableLowerH = 2131230930;
    public static int drawableLowerI = 2131230931;
    public static int drawableLowerJ = 2131230932;
    public static int drawableLowerK = 2131230933;
    public static int drawableLowerL = 2131230934;
    public static int drawableLowerM = 2131230936;
    public static int drawableLowerN = 2131230937;
    public static int drawableLowerO = 2131230939;
    public static int drawableLowerP = 2131230946;
    public static int drawableLowerQ = 2131230947;
    /**
     * Gaps between neighbours vary: drawableLowerQ is 2131230947 and drawableLowerR is 2131230988,
     * a step of 41, while many neighbours differ by 1. Nothing in the class depends on the
     * spacing.
     */
    public static int drawableLowerR = 2131230988;
    public static int drawableLowerS = 2131230999;
    public static int drawableLowerT = 2131231089;
    public static int drawableLowerU = 2131231091;
    public static int drawableLowerV = 2131231111;
    public static int drawableLowerW = 2131231112;
    public static int drawableLowerX = 2131231113;
    public static int drawableLowerY = 2131231114;
    public static int drawableLowerZ = 2131231115;
    /**
     * Names move from the lowercase run to the uppercase run here, while the values keep rising
     * without a break: drawableLowerZ holds 2131231115 and drawableA holds 2131231116.
     */
    public static int drawableA = 2131231116;
    public static int drawableB = 2131231117;
    public static int drawableC = 2131231119;
    public static int drawableD = 2131231128;
    public static int drawableE = 2131231136;
    public static int drawableF = 2131231139;
    public static int drawableG = 2131231143;
    public static int drawableH = 2131231144;
    public static int drawableI = 2131231157;
    public static int drawableJ = 2131231158;
    public static int drawableK = 2131231159;
    public static int drawableL = 2131231161;
    public static int drawableM = 2131231162;
    public static int drawableN = 2131231165;
    public static int drawableO = 2131231166;
    public static int drawableP = 2131231167;
    public static int drawableQ = 2131231179;
    public static int drawableR = 2131231183;
    public static int drawableS = 2131231185;
    public static int drawableT = 2131231196;
    public static int drawableU = 2131231197;
    public static int drawableV = 2131231201;
    public static int drawableW = 2131231214;
    public static int drawableX = 2131231216;
    public static int drawableY = 2131231237;
    public static int drawableZ = 2131231238;
    /**
     * A second pass through the letters begins here, with a 0 suffix, and the values still rise:
     * drawableZ's 2131231238 is followed by 2131231243.
     */
    public static int drawableLowerA0 = 2131231243;
    public static int drawableLowerB0 = 2131231244;
    public static int drawableLowerC0 = 2131231245;
    public static int drawableLowerD0 = 2131231261;
    public static int drawableLowerE0 = 2131231264;
    public static int drawableLowerF0 = 2131231265;
    public static int drawableLowerG0 = 2131231266;
    public static int drawableLowerH0 = 2131231267;
    public static int drawableLowerI0 = 2131231268;
    public static int drawableLowerJ0 = 2131231269;
    public static int drawableLowerK0 = 2131231271;
    public static int drawableLowerL0 = 2131231276;
    public static int drawableLowerM0 = 2131231284;
    public static int drawableLowerN0 = 2131231285;
    public static int drawableLowerO0 = 2131231287;
    public static int drawableLowerP0 = 2131231288;
    public static int drawableLowerQ0 = 2131231302;
    public static int drawableLowerR0 = 2131231303;
    public static int drawableLowerS0 = 2131231304;
    public static int drawableLowerT0 = 2131231306;
    public static int drawableLowerU0 = 2131231354;
    public static int drawableLowerV0 = 2131231355;
    public static int drawableLowerW0 = 2131231357;
    public static int drawableLowerX0 = 2131231400;
    public static int drawableLowerY0 = 2131231412;
    public static int drawableLowerZ0 = 2131231435;
    /**
     * Uppercase names with the 0 suffix start here, and the order holds across the switch:
     * drawableLowerZ0 holds 2131231435 and drawableA0 holds 2131231437.
     */
    public static int drawableA0 = 2131231437;
    public static int drawableB0 = 2131231478;
    public static int drawableC0 = 2131231479;
    public static int drawableD0 = 2131231480;
    public static int drawableE0 = 2131231481;
    public static int drawableF0 = 2131231484;
    public static int drawableG0 = 2131231485;
    public static int drawableH0 = 2131231499;
    public static int drawableI0 = 2131231502;
    public static int drawableJ0 = 2131231503;
    public static int drawableK0 = 2131231504;
    public static int drawableL0 = 2131231505;
    public static int drawableM0 = 2131231520;
    public static int drawableN0 = 2131231521;
    public static int drawableO0 = 2131231564;
    public static int drawableP0 = 2131231565;
    public static int drawableQ0 = 2131231566;
    public static int drawableR0 = 2131231567;
    public static int drawableS0 = 2131231568;
    public static int drawableT0 = 2131231569;
    public static int drawableU0 = 2131231570;
    public static int drawableV0 = 2131231571;
    public static int drawableW0 = 2131231572;
    public static int drawableX0 = 2131231573;
    public static int drawableY0 = 2131231579;
    /**
     * This is the last and largest literal. Because the field is not final, code elsewhere may
     * replace it at runtime; the initializer here only sets the starting value.
     */
    public static int drawableZ0 = 2131231584;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int accentForeground = R.drawable.accent_foreground;
    /**
     * From here each initializer reads a field of the generated R class during static
     * initialization, so the stored int is an R resource id, not the resource itself. A caller
     * still has to resolve it, for example with ContextCompat.getDrawable(context,
     * DrawableIds.activityStatusActive) or ImageView.setImageResource.
     */
    public static int activityStatusActive = R.drawable.activity_status_active;
    public static int activityStatusInactive = R.drawable.activity_status_inactive;
    public static int activityStatusRecent = R.drawable.activity_status_recent;
    public static int avatar_icon = R.drawable.avatar_icon;
    /**
     * Reads R.drawable.avatar_placeholder, the same entry that avatarPlaceholder reads below, so
     * the two fields start with equal values. Because neither is final, assigning one later does
     * not change the other.
     */
    public static int avatar_placeholder = R.drawable.avatar_placeholder;
    public static int avatarBackground = R.drawable.avatar_background;
    public static int avatarFemale = R.drawable.avatar_female;
    public static int avatarForeground = R.drawable.avatar_foreground;
    public static int avatarMale = R.drawable.avatar_male;
    /**
     * Second field over R.drawable.avatar_placeholder; avatar_placeholder above holds the same
     * starting id.
     */
    public static int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static int avatarPlaceholderFemale = R.drawable.avatar_placeholder_female;
    public static int avatarShadow = R.drawable.avatar_shadow;
    public static int bubbleIncoming = R.drawable.bubble_incoming;
    public static int bubbleIncomingGrouped = R.drawable.bubble_incoming_grouped;
    public static int bubbleOutgoing = R.drawable.bubble_outgoing;
    public static int bubbleOutgoingGrouped = R.drawable.bubble_outgoing_grouped;
    public static int buttonBackgroundBottom = R.drawable.button_background_bottom;
    public static int buttonBackgroundLeft = R.drawable.button_background_left;
    public static int buttonBackgroundMiddle = R.drawable.button_background_middle;
    public static int buttonBackgroundRight = R.drawable.button_background_right;
    /**
     * Unlike its neighbours this reads R.animator, so the id names an animator resource, which
     * loads through AnimatorInflater.loadStateListAnimator or AnimatorInflater.loadAnimator.
     */
    public static int buttonStateAnimator = R.animator.button_state_animator;
    public static int cardBackground = R.drawable.card_background;
    public static int cardBackgroundDrawable = R.drawable.card_background_drawable;
    public static int cardBottomBackground = R.drawable.card_bottom_background;
    public static int cardForeground = R.drawable.card_foreground;
    public static int cardFrame = R.drawable.card_frame;
    public static int cardHeaderBackground = R.drawable.card_header_background;
    /**
     * A field already written in snake_case keeps its own name as the resource name, unchanged, as
     * chat_background_item_first does here.
     */
    public static int chat_background_item_first = R.drawable.chat_background_item_first;
    public static int chat_background_item_last = R.drawable.chat_background_item_last;
    public static int chat_background_item_middle = R.drawable.chat_background_item_middle;
    public static int chat_background_item_single = R.drawable.chat_background_item_single;
    public static int consent_image = R.drawable.consent_image;
    public static int couponInputIcon = R.drawable.coupon_input_icon;
    public static int decoPlaceholder = R.drawable.deco_placeholder;
    public static int defaultDrawable = R.drawable.default_drawable;
    public static int defaultImage = R.drawable.default_image;
    /**
     * Worked example of the camelCase rule: each capital starts a new lowercase part joined by an
     * underscore, so drawableDefaultNavIcon becomes drawable_default_nav_icon.
     */
    public static int drawableDefaultNavIcon = R.drawable.drawable_default_nav_icon;
    public static int drawableIcon = R.drawable.drawable_icon;
    public static int drawableIconOne = R.drawable.drawable_icon_one;
    public static int drawableIconOther = R.drawable.drawable_icon_other;
    public static int drawableIconZero = R.drawable.drawable_icon_zero;
    public static int drawableNotificationIcon = R.drawable.drawable_notification_icon;
    public static int drawableWebLoginIcon = R.drawable.drawable_web_login_icon;
    public static int emptyListImage = R.drawable.empty_list_image;
    public static int errorImage = R.drawable.error_image;
    public static int eyecatcherAvatarBackground = R.drawable.eyecatcher_avatar_background;
    public static int fallbackImage = R.drawable.fallback_image;
    public static int featuredCardFrame = R.drawable.featured_card_frame;
    public static int femaleDefaultAvatar = R.drawable.female_default_avatar;
    public static int fieldIcon = R.drawable.field_icon;
    public static int followNotificationIcon = R.drawable.follow_notification_icon;
    public static int gallery_icon = R.drawable.gallery_icon;
    public static int generalErrorIcon = R.drawable.general_error_icon;
    public static int headerPlaceholderDrawable = R.drawable.header_placeholder_drawable;
    public static int hidden_icon = R.drawable.hidden_icon;
    public static int ic_add_image = R.drawable.ic_add_image;
    public static int ic_avatar_active = R.drawable.ic_avatar_active;
    public static int ic_avatar_inactive = R.drawable.ic_avatar_inactive;
    /**
     * A digit run that follows letters becomes its own underscore-led part, so the field
     * ic_call2pay reads R.drawable.ic_call_2pay. ic_payment_call2pay below follows the same
     * pattern.
     */
    public static int ic_call2pay = R.drawable.ic_call_2pay;
    public static int ic_creditcard = R.drawable.ic_creditcard;
    public static int ic_credits = R.drawable.ic_credits;
    public static int ic_credits_received = R.drawable.ic_credits_received;
    public static int ic_credits_spent = R.drawable.ic_credits_spent;
    public static int ic_daily_login = R.drawable.ic_daily_login;
    public static int ic_facebook = R.drawable.ic_facebook;
    public static int ic_gallery_collapse = R.drawable.ic_gallery_collapse;
    public static int ic_gallery_expand = R.drawable.ic_gallery_expand;
    public static int ic_google = R.drawable.ic_google;
    public static int ic_handypay = R.drawable.ic_handypay;
    public static int ic_image_hidden = R.drawable.ic_image_hidden;
    public static int ic_image_visible = R.drawable.ic_image_visible;
    /**
     * The same digit rule applies inside a longer name: ic_logo_c2p_width_logo reads
     * ic_logo_c_2p_width_logo, splitting c2p into c and 2p.
     */
    public static int ic_logo_c2p_width_logo = R.drawable.ic_logo_c_2p_width_logo;
    public static int ic_logo_creditcard = R.drawable.ic_logo_creditcard;
    public static int ic_logo_google_play = R.drawable.ic_logo_google_play;
    public static int ic_logo_handypay_width_logo = R.drawable.ic_logo_handypay_width_logo;
    public static int ic_logo_paypal_width_logo = R.drawable.ic_logo_paypal_width_logo;
    public static int ic_logo_paysafecard_width_logo = R.drawable.ic_logo_paysafecard_width_logo;
    public static int ic_logo_prepay_width_logo = R.drawable.ic_logo_prepay_width_logo;
    public static int ic_logo_sofort_width_logo = R.drawable.ic_logo_sofort_width_logo;
    public static int ic_media = R.drawable.ic_media;
    public static int ic_message = R.drawable.ic_message;
    public static int ic_payment_call2pay = R.drawable.ic_payment_call_2pay;
    public static int ic_payment_creditcard = R.drawable.ic_payment_creditcard;
    public static int ic_payment_handypay = R.drawable.ic_payment_handypay;
    public static int ic_payment_paypal = R.drawable.ic_payment_paypal;
    public static int ic_payment_paysafecard = R.drawable.ic_payment_paysafecard;
    public static int ic_payment_prepay = R.drawable.ic_payment_prepay;
    public static int ic_payment_sofort = R.drawable.ic_payment_sofort;
    public static int ic_paypal = R.drawable.ic_paypal;
    public static int ic_paysafecard = R.drawable.ic_paysafecard;
    public static int ic_prepay = R.drawable.ic_prepay;
    public static int ic_profile_unlocked = R.drawable.ic_profile_unlocked;
    public static int ic_sofort = R.drawable.ic_sofort;
    public static int ic_sticker = R.drawable.ic_sticker;
    public static int ic_voucher = R.drawable.ic_voucher;
    public static int imageNotificationIcon = R.drawable.image_notification_icon;
    public static int inlineIcon = R.drawable.inline_icon;
    public static int likeMeNotificationIcon = R.drawable.like_me_notification_icon;
    public static int listModeIcon = R.drawable.list_mode_icon;
    public static int maleDefaultAvatar = R.drawable.male_default_avatar;
    public static int marketingForegroundRead = R.drawable.marketing_foreground_read;
    public static int marketingForegroundUnread = R.drawable.marketing_foreground_unread;
    public static int messageReadIcon = R.drawable.message_read_icon;
    public static int messageSentIcon = R.drawable.message_sent_icon;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int paymentCardSelectedFrame = R.drawable.payment_card_selected_frame;
    public static int paymentNotificationIcon = R.drawable.payment_notification_icon;
    public static int photoNotificationIcon = R.drawable.photo_notification_icon;
    public static int placeholderConversationsNewIcon = R.drawable.placeholder_conversations_new_icon;
    public static int placeholderConversationsSeenIcon = R.drawable.placeholder_conversations_seen_icon;
    public static int placeholderFemale = R.drawable.placeholder_female;
    public static int placeholderIntroIcon = R.drawable.placeholder_intro_icon;
    public static int placeholderMale = R.drawable.placeholder_male;
    public static int placeholderMatchGameNewIcon = R.drawable.placeholder_match_game_new_icon;
    public static int placeholderMatchGameSeenIcon = R.drawable.placeholder_match_game_seen_icon;
    public static int placeholderRadarNewIcon = R.drawable.placeholder_radar_new_icon;
    public static int placeholderRadarSeenIcon = R.drawable.placeholder_radar_seen_icon;
    public static int placeholderVisitorsNewIcon = R.drawable.placeholder_visitors_new_icon;
    public static int placeholderVisitorsSeenIcon = R.drawable.placeholder_visitors_seen_icon;
    public static int previewDefaultBackground = R.drawable.preview_default_background;
    public static int productBottomPlaceholder = R.drawable.product_bottom_placeholder;
    public static int radarLabelBackground = R.drawable.radar_label_background;
    public static int radarModeIcon = R.drawable.radar_mode_icon;
    public static int radarRing = R.drawable.radar_ring;
    public static int receivedNotificationIcon = R.drawable.received_notification_icon;
    /**
     * The resId prefix is split like any other camelCase words, so resIdDarkStatusBar becomes
     * res_id_dark_status_bar.
     */
    public static int resIdDarkStatusBar = R.drawable.res_id_dark_status_bar;
    public static int resIdVerticalDivider = R.drawable.res_id_vertical_divider;
    public static int resIdWarn = R.drawable.res_id_warn;
    public static int resIdYellowCircle = R.drawable.res_id_yellow_circle;
    public static int rounded_background_list_footer = R.drawable.rounded_background_list_footer;
    public static int rounded_background_list_header = R.drawable.rounded_background_list_header;
    public static int rounded_background_list_item = R.drawable.rounded_background_list_item;
    public static int rounded_background_list_item_rev = R.drawable.rounded_background_list_item_rev;
    public static int rounded_background_list_title = R.drawable.rounded_background_list_title;
    public static int soundOff = R.drawable.sound_off;
    public static int soundOn = R.drawable.sound_on;
    public static int statusPending = R.drawable.status_pending;
    public static int statusRead = R.drawable.status_read;
    public static int statusSent = R.drawable.status_sent;
    public static int unread_messages_image = R.drawable.unread_messages_image;
    public static int visible_icon = R.drawable.visible_icon;
    /**
     * This is the last R-backed field, and static initialization of the class ends after this
     * assignment. Each initializer runs in source order, and none of them reads another field, so
     * reordering the declarations changes no value.
     */
    public static int wheelBackground = R.drawable.wheel_background;
}
