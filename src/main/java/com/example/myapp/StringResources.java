package com.example.myapp;

/**
 * String resources read by name, shown as text or used as view tags.
 */
public abstract class StringResources {
    public static int APPLE_NAME = R.string._a_p_p_l_e__n_a_m_e;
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
    public static int FACEBOOK_NAME = R.string._f_a_c_e_b_o_o_k__n_a_m_e;
    public static int faqTabTitle = R.string.faq_tab_title;
    public static int generalErrorMessage = R.string.general_error_message;
    public static int GOOGLE_NAME = R.string._g_o_o_g_l_e__n_a_m_e;
    public static int GREETING = R.string._g_r_e_e_t_i_n_g;
    public static int helpBotSlogan = R.string.help_bot_slogan;
    public static int legalTitle = R.string.legal_title;
    public static int likesTabTitle = R.string.likes_tab_title;
    public static int marketingConversationTitle = R.string.marketing_conversation_title;
    public static int matchesTabTitle = R.string.matches_tab_title;
    public static int NO_NETWORK_MESSAGE = R.string._n_o__n_e_t_w_o_r_k__m_e_s_s_a_g_e;
    public static int PROVIDER_BUTTON_FORMAT = R.string._p_r_o_v_i_d_e_r__b_u_t_t_o_n__f_o_r_m_a_t;
    public static int radar_list_title = R.string.radar_list_title;
    public static int SECONDARY_PROVIDER_NAME = R.string._s_e_c_o_n_d_a_r_y__p_r_o_v_i_d_e_r__n_a_m_e;
    public static int secondTabTitle = R.string.second_tab_title;
    public static int SETTINGS_TITLE = R.string._s_e_t_t_i_n_g_s__t_i_t_l_e;
    public static int snackbarActionLabel = R.string.snackbar_action_label;
    public static int termsTabTitle = R.string.terms_tab_title;
    public static int visitorsTabTitle = R.string.visitors_tab_title;
}
