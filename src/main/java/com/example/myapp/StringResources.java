/*
 * Maps readable names to generated string resource ids, so code reads an id by field name. The
 * fields are public, static and not final, so each is read at run time and is not a constant
 * expression; none of them can serve as a switch case label, and any code can reassign them.
 */
package com.example.myapp;

/**
 * String resources read by name, shown as text or used as view tags.
 */
public abstract class StringResources {
    /**
     * Field names mix upper case, camel case and underscores, so look up the exact spelling before
     * use.
     */
    public static int APPLE_NAME = R.string.apple_name;
    public static int appNameRes = R.string.app_name_res;
    public static int blockedUsersListHeader = R.string.blocked_users_list_header;
    public static int blockedUsersTitle = R.string.blocked_users_title;
    public static int consentLinkText = R.string.consent_link_text;
    public static int consentText = R.string.consent_text;
    public static int contactsTitle = R.string.contacts_title;
    public static int creditsEmptyMessage = R.string.credits_empty_message;
    public static int creditsLabel = R.string.credits_label;
    public static int creditsTitle = R.string.credits_title;
    public static int deepLinkSuffixA = R.string.deep_link_suffix_a;
    public static int deepLinkSuffixB = R.string.deep_link_suffix_b;
    public static int defaultString = R.string.default_string;
    public static int errorActionTitle = R.string.error_action_title;
    public static int FACEBOOK_NAME = R.string.facebook_name;
    public static int faqTabTitle = R.string.faq_tab_title;
    public static int generalErrorMessage = R.string.general_error_message;
    public static int GOOGLE_NAME = R.string.google_name;
    public static int GREETING = R.string.greeting;
    public static int helpBotSlogan = R.string.help_bot_slogan;
    public static int legalTitle = R.string.legal_title;
    public static int likesTabTitle = R.string.likes_tab_title;
    public static int marketingConversationTitle = R.string.marketing_conversation_title;
    public static int matchesTabTitle = R.string.matches_tab_title;
    public static int NO_NETWORK_MESSAGE = R.string.no_network_message;
    public static int PROVIDER_BUTTON_FORMAT = R.string.provider_button_format;
    /**
     * The only field here named with lower-case words joined by underscores.
     */
    public static int radar_list_title = R.string.radar_list_title;
    public static int SECONDARY_PROVIDER_NAME = R.string.secondary_provider_name;
    public static int secondTabTitle = R.string.second_tab_title;
    public static int SETTINGS_TITLE = R.string.settings_title;
    public static int snackbarActionLabel = R.string.snackbar_action_label;
    public static int termsTabTitle = R.string.terms_tab_title;
    /**
     * A new string needs both its resource entry and a field in this class before code can read it
     * here by name.
     */
    public static int visitorsTabTitle = R.string.visitors_tab_title;
}
